/*
 * Lets Flux Networks move energy into and out of any block entity that exposes Mekanism's
 * IStrictEnergyHandler capability on a given side. Each connector call looks the handler up again
 * through getHandler. getHandler returns null when target.m_58901_() is true, when the capability
 * is absent, or when the lookup throws, and the callers then report no capability or zero energy.
 * Insertion turns Mekanism's leftover into an accepted amount through RemainderEnergyAdapter, and
 * extraction clamps the result to the request. find exposes the same insertion path as a
 * TestEngineOutputScheduler.Target tied to one handler.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.integration.energy;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.RemainderEnergyAdapter;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.TestEngineOutputScheduler;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import mekanism.api.Action;
import mekanism.api.energy.IStrictEnergyHandler;
import mekanism.api.math.FloatingLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

import sonar.fluxnetworks.api.energy.IBlockEnergyConnector;

/**
 * Energy connector for blocks exposing Mekanism's {@link IStrictEnergyHandler} capability.
 */
public final class MekanismEnergyTarget implements IBlockEnergyConnector {

    private static final Capability<IStrictEnergyHandler> STRICT_ENERGY =
            CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * This is a stateless shared instance, and the private constructor prevents any others.
     */
    public static final IBlockEnergyConnector CONNECTOR = new MekanismEnergyTarget();

    private MekanismEnergyTarget() { }

    @Nullable
    private static IStrictEnergyHandler getHandler(@Nonnull BlockEntity target, @Nonnull Direction side) {
        // When m_58901_() is true, the capability is not queried at all.
        if (target.m_58901_()) {
            return null;
        }
        try {
            return target.getCapability(STRICT_ENERGY, side).orElse(null);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    @Override
    public boolean hasCapability(@Nonnull BlockEntity target, @Nonnull Direction side) {
        return getHandler(target, side) != null;
    }

    @Override
    public boolean canSendTo(@Nonnull BlockEntity target, @Nonnull Direction side) {
        // Any side with a handler is accepted in both directions. Whether the block really takes
        // or gives energy shows up only as a zero result from sendTo or receiveFrom.
        return getHandler(target, side) != null;
    }

    @Override
    public boolean canReceiveFrom(@Nonnull BlockEntity target, @Nonnull Direction side) {
        return getHandler(target, side) != null;
    }

    @Override
    public long sendTo(long amount, @Nonnull BlockEntity target, @Nonnull Direction side, boolean simulate) {
        // A zero or negative amount returns 0 before the lookup, so the handler never sees it.
        if (amount <= 0L) {
            return 0L;
        }
        IStrictEnergyHandler handler = getHandler(target, side);
        if (handler == null) {
            return 0L;
        }
        try {
            FloatingLong remainder = handler.insertEnergy(FloatingLong.create(amount),
                    simulate ? Action.SIMULATE : Action.EXECUTE);
            // insertEnergy returns the energy that did not fit. That leftover is passed, with the
            // offered amount, to RemainderEnergyAdapter.accepted.
            return RemainderEnergyAdapter.accepted(amount, remainder.longValue());
        } catch (RuntimeException ignored) {
            return 0L;
        }
    }

    @Override
    public long receiveFrom(long amount, @Nonnull BlockEntity target, @Nonnull Direction side, boolean simulate) {
        if (amount <= 0L) {
            return 0L;
        }
        IStrictEnergyHandler handler = getHandler(target, side);
        if (handler == null) {
            return 0L;
        }
        try {
            FloatingLong extracted = handler.extractEnergy(FloatingLong.create(amount),
                    simulate ? Action.SIMULATE : Action.EXECUTE);
            // The result is clamped to between 0 and amount, so a handler reporting 1200 extracted
            // for a request of 1000 yields 1000.
            return Math.max(0L, Math.min(amount, extracted.longValue()));
        } catch (RuntimeException ignored) {
            return 0L;
        }
    }

    @Nullable
    public static TestEngineOutputScheduler.Target find(Level level, BlockPos pos, Direction side) {
        if (level == null || level.m_7702_(pos) == null) {
            return null;
        }
        // Unlike getHandler, this skips the m_58901_() check and catches no exceptions. The
        // handler is captured once here, and the returned lambda reuses it on every later call.
        IStrictEnergyHandler handler = level.m_7702_(pos).getCapability(STRICT_ENERGY, side).orElse(null);
        if (handler == null) {
            return null;
        }
        return (amount, simulate) -> {
            if (amount <= 0L) {
                return 0L;
            }
            FloatingLong remainder = handler.insertEnergy(FloatingLong.create(amount),
                    simulate ? Action.SIMULATE : Action.EXECUTE);
            return RemainderEnergyAdapter.accepted(amount, remainder.longValue());
        };
    }
}
