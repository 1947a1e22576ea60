/*
 * Exposes a flux network point's output to neighbouring blocks as extract-only energy
 * capabilities, one cached wrapper per side for each of three capability keys. An
 * UltimateFluxConnectorHandler built from the energy state holds the buffer, and every stored,
 * limit and extraction value is read from it. Two inner classes offer the buffer as int/long
 * values and as BigNumber values. Both refuse to receive, report nothing extracted while the
 * network is invalid, and share one flag that blocks a nested extraction. A real extraction that
 * moves energy marks the tile's energy as changed.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.device.IFluxPoint;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;
import sonar.fluxnetworks.common.device.TileFluxConnector;
import sonar.fluxnetworks.common.util.FluxGuiStack;
import sonar.fluxnetworks.register.RegistryBlockEntityTypes;

public class TileUltimateFluxPoint extends TileFluxConnector implements IFluxPoint {

    private final UltimateFluxConnectorHandler mHandler;
    /**
     * Kept so callers can read back the tier that chose the block entity type and built the
     * handler.
     */
    private final int mEnergyState;
    /**
     * Each side's long/int wrapper is built on first request and then reused, so repeated queries
     * from one side get the same LazyOptional until invalidateCaps runs.
     */
    private final Map<Direction, LazyOptional<EnergyStorage>> mEnergyStorage = new HashMap<>();
    private final Map<Direction, LazyOptional<BigNumberEnergyStorage>> mBigNumberEnergyStorage = new HashMap<>();
    /**
     * Shared by both wrapper classes and all sides. It is set for the length of one extraction, so
     * an extraction that re-enters through any capability of this tile gets 0.
     */
    private boolean mExtractingEnergy;

    public TileUltimateFluxPoint(int energyState, @Nonnull BlockPos pos, @Nonnull BlockState blockStateIn) {
        // energyState indexes the registered block entity types directly; a value outside that
        // array throws here before any field is set.
        super(RegistryBlockEntityTypes.ULTIMATE_FLUX_POINTS[energyState].get(), pos, blockStateIn);
        mEnergyState = energyState;
        mHandler = new UltimateFluxConnectorHandler(energyState);
        // The handler is tagged as a point right away, matching what getDeviceType reports.
        mHandler.setDeviceType(FluxDeviceType.POINT);
    }

    @Nonnull
    @Override
    public FluxDeviceType getDeviceType() {
        return FluxDeviceType.POINT;
    }

    @Nonnull
    @Override
    public UltimateFluxConnectorHandler getTransferHandler() {
        return mHandler;
    }

    @Nonnull
    @Override
    public ItemStack getDisplayStack() {
        return FluxGuiStack.FLUX_POINT.m_41777_();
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

    /**
     * Returns the same fixed text whatever the handler holds; it does not depend on the stored
     * amount.
     */
    public String getLimitDisplayText() {
        return "你一辈子也无法理解这个数字有多大";
    }

    @Override
    public void invalidateCaps() {
        // Invalidating first tells holders of the old optionals to drop them. Clearing the maps
        // then makes the next getCapability build fresh wrappers instead of handing back
        // invalidated ones.
        mEnergyStorage.values().forEach(LazyOptional::invalidate);
        mBigNumberEnergyStorage.values().forEach(LazyOptional::invalidate);
        mEnergyStorage.clear();
        mBigNumberEnergyStorage.clear();
        super.invalidateCaps();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (!m_58901_()) {
            // A null side is mapped onto one fixed direction, so all side-less requests share a
            // single cached wrapper.
            Direction capabilitySide = side != null ? side : Direction.m_122376_(0);
            if (cap == FluxCapabilities.BIG_NUMBER_ENERGY) {
                return mBigNumberEnergyStorage
                        .computeIfAbsent(capabilitySide, direction -> LazyOptional.of(() -> new BigNumberEnergyStorage(direction)))
                        .cast();
            }
            // Forge energy and the flux long-energy capability share one wrapper, since
            // EnergyStorage implements both interfaces.
            if (cap == ForgeCapabilities.ENERGY || cap == FluxCapabilities.FN_ENERGY_STORAGE) {
                return mEnergyStorage
                        .computeIfAbsent(capabilitySide, direction -> LazyOptional.of(() -> new EnergyStorage(direction)))
                        .cast();
            }
        }
        // Any other capability goes to the parent, and so do these three when the guard above
        // fails.
        return super.getCapability(cap, side);
    }

    @Override
    public void onPlayerOpened(Player player) {
        super.onPlayerOpened(player);
        // A newly opened GUI gets the full state; the update tag carries only the summary.
        mHandler.requestFullGuiSnapshot();
    }

    /**
     * Int and long view of the handler's buffer. Every int method clamps the long result, and
     * receiving always yields 0.
     */
    private class EnergyStorage implements IEnergyStorage, IFNEnergyStorage {

        @Nonnull
        private final Direction mSide;

        public EnergyStorage(@Nonnull Direction side) {
            mSide = side;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Clamps instead of truncating: a long result of 3,000,000,000 becomes 2,147,483,647
            // rather than a wrapped negative int.
            return (int) Math.min(extractEnergyL(maxExtract, simulate), Integer.MAX_VALUE);
        }

        @Override
        public int getEnergyStored() {
            return (int) Math.min(getEnergyStoredL(), Integer.MAX_VALUE);
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(getMaxEnergyStoredL(), Integer.MAX_VALUE);
        }

        @Override
        public boolean canExtract() {
            // Reports extraction as possible whenever the network is valid, even if the buffer is
            // empty.
            return getNetwork().isValid();
        }

        @Override
        public boolean canReceive() {
            return false;
        }

        @Override
        public long receiveEnergyL(long maxReceive, boolean simulate) {
            return 0;
        }

        @Override
        public long extractEnergyL(long maxExtract, boolean simulate) {
            // Non-positive requests are rejected before the flag is touched; the flag test turns a
            // nested call into a 0 result.
            if (!getNetwork().isValid() || maxExtract <= 0 || mExtractingEnergy) {
                return 0;
            }
            mExtractingEnergy = true;
            try {
                // The handler does the actual draw for this side, limited by the network's buffer
                // limiter; simulate is passed through so a dry run changes nothing here.
                long extracted = mHandler.extract(maxExtract, mSide, simulate, getNetwork().getBufferLimiter());
                if (!simulate && extracted > 0) {
                    markEnergyChanged();
                }
                return extracted;
            } finally {
                // Resetting in finally keeps a thrown exception from leaving every later
                // extraction stuck at 0.
                mExtractingEnergy = false;
            }
        }

        @Override
        public long getEnergyStoredL() {
            return mHandler.getBuffer();
        }

        @Override
        public long getMaxEnergyStoredL() {
            // Taking the larger value keeps stored ≤ max: with buffer 500 and limit 100 this
            // reports 500 rather than 100.
            return Math.max(mHandler.getBuffer(), mHandler.getLimit());
        }
    }

    /**
     * BigNumber view of the same buffer, for amounts too large for long.
     */
    private class BigNumberEnergyStorage implements IBigNumberEnergyStorage {

        @Nonnull
        private final Direction mSide;

        private BigNumberEnergyStorage(@Nonnull Direction side) {
            mSide = side;
        }

        @Override
        public BigNumber receiveEnergy(BigNumber maximum, boolean simulate) {
            return new BigNumber(0L);
        }

        @Override
        public BigNumber extractEnergy(BigNumber maximum, boolean simulate) {
            // A null or non-positive maximum returns a new zero BigNumber instead of null, so
            // callers can always inspect the result.
            if (!getNetwork().isValid() || maximum == null || maximum.signum() <= 0 || mExtractingEnergy) {
                return new BigNumber(0L);
            }
            mExtractingEnergy = true;
            try {
                if (simulate) {
                    // A simulated call only quotes what the container could give. It does not
                    // record statistics or mark a change.
                    return mHandler.getUltimateHandler().quoteContainer(maximum);
                }
                // The handler receives a deepCopy of maximum, and the returned amount is what is
                // recorded as network output.
                BigNumber extracted = mHandler.removeFromBufferContainer(maximum.deepCopy());
                if (!extracted.isEmpty()) {
                    getNetwork().getStatistics().recordExternalOutput(extracted);
                    markEnergyChanged();
                }
                return extracted;
            } finally {
                mExtractingEnergy = false;
            }
        }

        @Override
        public BigNumber getEnergyStored() {
            return mHandler.getBufferContainer();
        }

        @Override
        public boolean canExtract() {
            return getNetwork().isValid();
        }

        @Override
        public boolean canReceive() {
            return false;
        }
    }
}
