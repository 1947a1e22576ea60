/*
 * A Flux plug block entity that takes energy offered by neighbours and hands it to an
 * UltimateFluxConnectorHandler, which keeps the buffer and transfer state. Neighbours reach it
 * through capabilities built lazily and cached per side. A long-based storage serves Forge energy
 * and Flux energy requests, and a big-number storage serves big-number requests. Both refuse
 * extraction and accept only while the plug's network is valid. A shared mReceivingEnergy flag
 * makes any receive nested inside another return zero.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.IBigNumberEnergyStorage;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.device.IFluxPlug;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;
import sonar.fluxnetworks.common.device.TileFluxConnector;
import sonar.fluxnetworks.common.util.FluxGuiStack;
import sonar.fluxnetworks.register.RegistryBlockEntityTypes;

public class TileUltimateFluxPlug extends TileFluxConnector implements IFluxPlug {
    private final UltimateFluxConnectorHandler mHandler;
    /**
     * Indexes ULTIMATE_FLUX_PLUGS for the block entity type and is also given to the handler.
     */
    private final int mEnergyState;
    /**
     * Cached per side so repeated queries return the same LazyOptional, which invalidateCaps can
     * later invalidate.
     */
    private final Map<Direction, LazyOptional<EnergyStorage>> mEnergyStorage = new HashMap<>();
    private final Map<Direction, LazyOptional<BigNumberEnergyStorage>> mBigNumberEnergyStorage = new HashMap<>();
    /**
     * Shared by both storage classes across all sides, so a nested receive on any side is refused.
     */
    private boolean mReceivingEnergy;

    public TileUltimateFluxPlug(int energyState, @Nonnull BlockPos pos, @Nonnull BlockState blockState) {
        super(RegistryBlockEntityTypes.ULTIMATE_FLUX_PLUGS[energyState].get(), pos, blockState);
        mEnergyState = energyState;
        mHandler = new UltimateFluxConnectorHandler(energyState);
        // Keeps the handler's device type in line with getDeviceType.
        mHandler.setDeviceType(FluxDeviceType.PLUG);
    }

    @Nonnull
    @Override
    public FluxDeviceType getDeviceType() {
        return FluxDeviceType.PLUG;
    }

    @Nonnull
    @Override
    public UltimateFluxConnectorHandler getTransferHandler() {
        return mHandler;
    }

    @Nonnull
    @Override
    public ItemStack getDisplayStack() {
        return FluxGuiStack.FLUX_PLUG.copy();
    }

    public int getEnergyState() {
        return mEnergyState;
    }

    public BigInteger getStoredEnergyBigInteger() {
        return mHandler.getStoredEnergyBigInteger();
    }

    public int getStateLevel() {
        return mHandler.getStateLevel();
    }

    public boolean isInfinite() {
        return mHandler.isInfinite();
    }

    public boolean isUncountable() {
        return mHandler.isUncountable();
    }

    public boolean isUltimateConnector() {
        return true;
    }

    public String getLimitDisplayText() {
        // Fixed text, independent of the plug's state.
        return "你一辈子也无法理解这个数字有多大";
    }

    @Override
    public void invalidateCaps() {
        // Invalidating before clearing tells holders of the old optionals they are dead; the next
        // getCapability builds new ones.
        mEnergyStorage.values().forEach(LazyOptional::invalidate);
        mBigNumberEnergyStorage.values().forEach(LazyOptional::invalidate);
        mEnergyStorage.clear();
        mBigNumberEnergyStorage.clear();
        super.invalidateCaps();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        if (!isRemoved()) {
            // A null side is mapped to the first Direction value, so side-less queries share that
            // side's storage.
            Direction handlerSide = side != null ? side : Direction.values()[0];
            if (capability == FluxCapabilities.BIG_NUMBER_ENERGY) {
                return mBigNumberEnergyStorage
                        .computeIfAbsent(handlerSide, direction -> LazyOptional.of(() -> new BigNumberEnergyStorage(direction)))
                        .cast();
            }
            // One EnergyStorage object implements both interfaces, so Forge and Flux requests hit
            // the same per-side instance.
            if (capability == ForgeCapabilities.ENERGY || capability == FluxCapabilities.FN_ENERGY_STORAGE) {
                return mEnergyStorage
                        .computeIfAbsent(handlerSide, direction -> LazyOptional.of(() -> new EnergyStorage(direction)))
                        .cast();
            }
        }
        // Removed tiles and all other capabilities fall through to the connector's default
        // handling.
        return super.getCapability(capability, side);
    }

    @Override
    public void onPlayerOpened(Player player) {
        super.onPlayerOpened(player);
        // A newly opened GUI gets the full state; the update tag carries only the summary.
        mHandler.requestFullGuiSnapshot();
    }

    private class EnergyStorage implements IEnergyStorage, IFNEnergyStorage {
        @Nonnull
        private final Direction mSide;

        public EnergyStorage(@Nonnull Direction side) {
            mSide = side;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Routed through the long path so both interfaces share the guard and change marking.
            return (int) receiveEnergyL(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            // Clamped for the int API; for example, a buffer of 3,000,000,000 reports
            // 2,147,483,647.
            return (int) Math.min(getEnergyStoredL(), Integer.MAX_VALUE);
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(getMaxEnergyStoredL(), Integer.MAX_VALUE);
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return getNetwork().isValid();
        }

        @Override
        public long receiveEnergyL(long maxReceive, boolean simulate) {
            // A call made while another receive is running returns 0, as does any call on an
            // invalid network.
            if (getNetwork().isValid() && !mReceivingEnergy) {
                mReceivingEnergy = true;
                try {
                    // The network's buffer limiter is passed into the handler, which decides how
                    // much is accepted.
                    long accepted = mHandler.receive(maxReceive, mSide, simulate, getNetwork().getBufferLimiter());
                    // Only a real, non-zero transfer marks the energy as changed.
                    if (!simulate && accepted > 0L) {
                        markEnergyChanged();
                    }
                    return accepted;
                } finally {
                    mReceivingEnergy = false;
                }
            }
            return 0L;
        }

        @Override
        public long extractEnergyL(long maxExtract, boolean simulate) {
            return 0L;
        }

        @Override
        public long getEnergyStoredL() {
            return mHandler.getBuffer();
        }

        @Override
        public long getMaxEnergyStoredL() {
            // The reported maximum is never below the buffer, so stored never exceeds max.
            return Math.max(mHandler.getBuffer(), mHandler.getLimit());
        }
    }

    private class BigNumberEnergyStorage implements IBigNumberEnergyStorage {
        @Nonnull
        private final Direction mSide;

        private BigNumberEnergyStorage(@Nonnull Direction side) {
            mSide = side;
        }

        @Override
        public BigNumber receiveEnergy(BigNumber maximum, boolean simulate) {
            // A null, zero or negative maximum returns zero. Otherwise the whole amount is
            // accepted with no limit check.
            if (getNetwork().isValid() && maximum != null && maximum.signum() > 0 && !mReceivingEnergy) {
                mReceivingEnergy = true;
                try {
                    // The buffer receives its own deepCopy, separate from the BigNumber returned
                    // to the caller.
                    BigNumber accepted = maximum.deepCopy();
                    if (!simulate) {
                        mHandler.addToBufferContainer(accepted.deepCopy());
                        // Statistics and change marking happen only when not simulating.
                        getNetwork().getStatistics().recordExternalInput(accepted);
                        markEnergyChanged();
                    }
                    return accepted;
                } finally {
                    mReceivingEnergy = false;
                }
            }
            return new BigNumber(0L);
        }

        @Override
        public BigNumber extractEnergy(BigNumber maximum, boolean simulate) {
            return new BigNumber(0L);
        }

        @Override
        public BigNumber getEnergyStored() {
            return mHandler.getBufferContainer();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return getNetwork().isValid();
        }
    }
}
