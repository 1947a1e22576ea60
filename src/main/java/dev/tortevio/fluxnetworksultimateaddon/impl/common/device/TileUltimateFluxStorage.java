/*
 * Makes the ultimate flux storage keep its unbounded energy container in level-wide saved data,
 * keyed by a UUID, and not only in the block's own tag. readCustomTag records the id, whether the
 * tag held embedded state and a long fallback energy. On the first tick, or on a type-1 write on a
 * server level, ensureSavedDataAttached attaches the handler to the saved data once. Chunk unload
 * detaches the entry, and removal detaches or deletes it. Side-keyed capability wrappers expose
 * the container as long/int energy, which can only be extracted, and as BigNumber energy, which
 * accepts and gives any positive amount.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.IBigNumberEnergyStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;
import sonar.fluxnetworks.common.device.FluxStorageHandler;
import sonar.fluxnetworks.common.device.TileFluxStorage;
import sonar.fluxnetworks.register.RegistryBlockEntityTypes;
import sonar.fluxnetworks.register.RegistryBlocks;
import sonar.fluxnetworks.register.RegistryItems;

public class TileUltimateFluxStorage extends TileFluxStorage {

    /**
     * Tag key under which the saved-data UUID is written with a type-1 write and read back with a
     * type-1 read.
     */
    private static final String SAVED_DATA_ID_KEY = "ultimate_saved_data_id";

    private UUID savedDataId;
    /**
     * Keeps attach from running more than once per load and keeps detach from running without a
     * prior attach.
     */
    private boolean savedDataAttached;
    /**
     * Set from the last type-1 read; while true, the fallback energy is not used to seed the
     * container.
     */
    private boolean loadedEmbeddedState;
    /**
     * The long "energy" value from the last type-1 read, clamped to at least 0; it is used only
     * when no other state was found.
     */
    private long missingStateFallbackEnergy;

    public TileUltimateFluxStorage(@Nonnull BlockPos pos, @Nonnull BlockState blockState) {
        super(RegistryBlockEntityTypes.ULTIMATE_FLUX_STORAGE.get(), pos, blockState, new FluxStorageHandler.Ultimate());
        // Persistence is switched to externalized mode at construction, before any tag is read.
        getUltimateHandler().setExternalizedPersistence(true);
    }

    @Override
    protected void onFirstTick() {
        // Attaching before the parent's first tick means the handler already has its durable state
        // when the base logic first runs.
        ensureSavedDataAttached();
        super.onFirstTick();
    }

    @Override
    public void writeCustomTag(@Nonnull CompoundTag tag, byte type) {
        if (type == 1 && this.f_58857_ instanceof ServerLevel) {
            // Attaching first guarantees there is an id to write; savedDataId may be null until
            // attach assigns one.
            ensureSavedDataAttached();
        }
        super.writeCustomTag(tag, type);
        if (type == 1 && savedDataId != null && this.f_58857_ instanceof ServerLevel) {
            tag.m_128362_(SAVED_DATA_ID_KEY, savedDataId);
        }
    }

    @Override
    public void readCustomTag(@Nonnull CompoundTag tag, byte type) {
        if (type == 1) {
            // A missing key leaves the id null, so attach later decides which id to use.
            savedDataId = tag.m_128403_(SAVED_DATA_ID_KEY) ? tag.m_128342_(SAVED_DATA_ID_KEY) : null;
            loadedEmbeddedState = UltimateFluxStorageHandler.hasPersistentState(tag);
            // A negative stored energy becomes 0 and so never triggers the fallback.
            missingStateFallbackEnergy = Math.max(0, tag.m_128454_("energy"));
        }
        super.readCustomTag(tag, type);
    }

    @Override
    public void onChunkUnloaded() {
        // false detaches without deleting, so the saved entry can be found again by id when the
        // chunk loads.
        detachSavedData(false);
        super.onChunkUnloaded();
    }

    @Override
    public void m_7651_() {
        // True only when the level exists, the position check passes, and the state there no
        // longer matches the ultimate flux storage block. Only then is the saved entry deleted and
        // not just detached.
        boolean blockWasBroken = f_58857_ != null
                && f_58857_.m_46749_(f_58858_)
                && !f_58857_.m_8055_(f_58858_).m_60713_(RegistryBlocks.ULTIMATE_FLUX_STORAGE.get());
        detachSavedData(blockWasBroken);
        super.m_7651_();
    }

    private void ensureSavedDataAttached() {
        if (savedDataAttached || !(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }
        UltimateFluxStorageSavedData data = UltimateFluxStorageSavedData.get(serverLevel);
        boolean durableStateExists = data.contains(savedDataId);
        UltimateFluxStorageHandler handler = getUltimateHandler().getUltimateHandler();
        // Seeds the container only when neither saved data nor the tag held state, the tag had
        // positive energy, and the container is still empty. For example, a tag with energy 5000
        // and no other state starts the container at 5000.
        if (!durableStateExists
                && !loadedEmbeddedState
                && missingStateFallbackEnergy > 0
                && handler.getContainer().isEmpty()) {
            handler.setEnergy(BigInteger.valueOf(missingStateFallbackEnergy));
        }
        // attach may return a different id than the one passed, and later writes store that
        // returned id.
        savedDataId = data.attach(savedDataId, savedDataOwner(), handler);
        savedDataAttached = true;
        // Both are cleared so the fallback can apply only on the first attach after a read.
        loadedEmbeddedState = false;
        missingStateFallbackEnergy = 0;
    }

    private void detachSavedData(boolean remove) {
        // Returns without doing anything on a non-server level, before any attach, or with no id,
        // so no saved-data entry is touched in those cases.
        if (!savedDataAttached || savedDataId == null || !(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }
        UltimateFluxStorageSavedData data = UltimateFluxStorageSavedData.get(serverLevel);
        UltimateFluxStorageHandler handler = getUltimateHandler().getUltimateHandler();
        if (remove) {
            data.remove(savedDataId, handler);
        } else {
            data.detach(savedDataId, handler);
        }
        savedDataAttached = false;
    }

    private String savedDataOwner() {
        // The owner label joins a level identifier and a position value with "@", so each storage
        // gets its own label per level and place.
        return this.f_58857_.m_46472_().m_135782_() + "@" + this.f_58858_.m_121878_();
    }

    @Override
    public long getMaxTransferLimit() {
        // No cap is imposed on transfer; the parent receives Long.MAX_VALUE whenever it asks.
        return Long.MAX_VALUE;
    }

    @Nonnull
    @Override
    public ItemStack getDisplayStack() {
        ItemStack stack = new ItemStack(RegistryItems.ULTIMATE_FLUX_STORAGE.get());
        var data = stack.m_41698_("FluxData");
        // Besides the long buffer, the stack carries the encoded container state, so amounts
        // beyond long range still show up in the item's data.
        data.m_128356_("energy", getTransferHandler().getBuffer());
        data.m_128382_("container_state_deflated",
                getUltimateHandler().getUltimateHandler().snapshotEncodedState());
        // The network colour is only added when the level passes the same side check used in
        // markUltimateEnergyChanged.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            data.m_128405_("clientColor", getNetwork().getNetworkColor());
        }
        return stack;
    }

    public FluxStorageHandler.Ultimate getUltimateHandler() {
        // The cast holds because the constructor always passes a FluxStorageHandler.Ultimate to
        // the parent.
        return (FluxStorageHandler.Ultimate) getTransferHandler();
    }

    public BigInteger getStoredEnergyBigInteger() {
        return getUltimateHandler().getStoredEnergyBigInteger();
    }

    public int getEnergyStateLevel() {
        return getUltimateHandler().getStateLevel();
    }

    public long getEnergyOverflowCount() {
        return getUltimateHandler().getOverflowCount();
    }

    public BigNumber getContainer() {
        return getUltimateHandler().getUltimateHandler().getContainer();
    }

    public ContainerState getContainerState() {
        return getUltimateHandler().getUltimateHandler().getContainerState();
    }

    public boolean isInfinite() {
        return getUltimateHandler().isInfinite();
    }

    public boolean isUncountable() {
        return getUltimateHandler().isUncountable();
    }

    public long getSwallowedCount() {
        return getUltimateHandler().getSwallowedCount();
    }

    /**
     * Per-side wrapper caches built lazily by getCapability and rebuilt after invalidateCaps
     * clears them.
     */
    private final Map<Direction, LazyOptional<EnergyStorage>> mEnergyStorage = new HashMap<>();
    private final Map<Direction, LazyOptional<BigNumberEnergyStorage>> mBigNumberEnergyStorage = new HashMap<>();

    @Override
    public void invalidateCaps() {
        mEnergyStorage.values().forEach(LazyOptional::invalidate);
        mBigNumberEnergyStorage.values().forEach(LazyOptional::invalidate);
        mEnergyStorage.clear();
        mBigNumberEnergyStorage.clear();
        super.invalidateCaps();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (!m_58901_()) {
            // All side-less requests share the wrapper cached under one fixed direction.
            Direction capabilitySide = side != null ? side : Direction.m_122376_(0);
            if (cap == FluxCapabilities.BIG_NUMBER_ENERGY) {
                return mBigNumberEnergyStorage
                        .computeIfAbsent(capabilitySide, direction -> LazyOptional.of(() -> new BigNumberEnergyStorage(direction)))
                        .cast();
            }
            if (cap == ForgeCapabilities.ENERGY || cap == FluxCapabilities.FN_ENERGY_STORAGE) {
                return mEnergyStorage
                        .computeIfAbsent(capabilitySide, direction -> LazyOptional.of(() -> new EnergyStorage(direction)))
                        .cast();
            }
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void onPlayerOpened(Player player) {
        super.onPlayerOpened(player);
        // A newly opened GUI gets the full state; the update tag carries only the summary.
        getUltimateHandler().requestFullGuiSnapshot();
    }

    /**
     * Long/int view of the container. Receiving yields 0, and extraction is limited by the
     * container's chunk quote.
     */
    private class EnergyStorage implements IFNEnergyStorage, IEnergyStorage {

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
            return (int) Math.min(extractEnergyL(maxExtract, simulate), Integer.MAX_VALUE);
        }

        @Override
        public int getEnergyStored() {
            return (int) Math.min(getEnergyStoredL(), Integer.MAX_VALUE);
        }

        @Override
        public int getMaxEnergyStored() {
            // Fixed at Integer.MAX_VALUE whatever is stored, so int callers never see a full
            // storage.
            return Integer.MAX_VALUE;
        }

        @Override
        public long receiveEnergyL(long maxReceive, boolean simulate) {
            return 0;
        }

        @Override
        public long extractEnergyL(long maxExtract, boolean simulate) {
            if (!getNetwork().isValid()) {
                return 0;
            }
            // A zero or negative request yields 0 through the check below. For example, maxExtract
            // 1000 with a quote of 400 extracts 400.
            long toExtract = Math.min(maxExtract,
                    getUltimateHandler().getUltimateHandler().quoteChunk(maxExtract));
            if (toExtract <= 0) {
                return 0;
            }
            if (!simulate) {
                // Only a real call removes energy and records it as external output; a simulated
                // call returns the same figure but changes nothing.
                getUltimateHandler().getUltimateHandler().extractChunk(toExtract);
                getNetwork().getStatistics().recordExternalOutput(BigNumber.valueOf(toExtract));
                markUltimateEnergyChanged();
            }
            return toExtract;
        }

        @Override
        public long getEnergyStoredL() {
            return getUltimateHandler().getBuffer();
        }

        @Override
        public long getMaxEnergyStoredL() {
            // Long.MAX_VALUE whatever is stored, matching the unbounded transfer limit.
            return Long.MAX_VALUE;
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

    /**
     * BigNumber view that takes and gives amounts of any size. Unlike the point's wrapper, its
     * extraction does not require a valid network.
     */
    private class BigNumberEnergyStorage implements IBigNumberEnergyStorage {

        private final Direction mSide;

        private BigNumberEnergyStorage(Direction side) {
            mSide = side;
        }

        @Override
        public BigNumber receiveEnergy(BigNumber maximum, boolean simulate) {
            if (maximum == null || maximum.signum() <= 0) {
                return new BigNumber(0L);
            }
            // The whole positive request is accepted. The container gets its own deepCopy, and
            // accepted is what is recorded and returned.
            BigNumber accepted = maximum.deepCopy();
            if (!simulate) {
                getUltimateHandler().getUltimateHandler().addEnergyContainer(accepted.deepCopy());
                // Energy is stored even without a valid network; only the statistics entry is
                // skipped in that case.
                if (getNetwork().isValid()) {
                    getNetwork().getStatistics().recordExternalInput(accepted);
                }
                markUltimateEnergyChanged();
            }
            return accepted;
        }

        @Override
        public BigNumber extractEnergy(BigNumber maximum, boolean simulate) {
            if (maximum == null || maximum.signum() <= 0) {
                return new BigNumber(0L);
            }
            if (simulate) {
                // Simulation only quotes the container and neither records nor marks a change.
                return getUltimateHandler().getUltimateHandler().quoteContainer(maximum);
            }
            BigNumber extracted = getUltimateHandler().getUltimateHandler().extractContainer(maximum.deepCopy());
            if (!extracted.isEmpty()) {
                // Output is recorded only on a valid network, yet the change is marked in both
                // cases.
                if (getNetwork().isValid()) {
                    getNetwork().getStatistics().recordExternalOutput(extracted);
                }
                markUltimateEnergyChanged();
            }
            return extracted;
        }

        @Override
        public BigNumber getEnergyStored() {
            // Returns a deepCopy of the container rather than the container itself.
            return getContainer().deepCopy();
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    private void markUltimateEnergyChanged() {
        // The change is marked only when the level exists and passes this side check; otherwise
        // the call does nothing.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            markEnergyChanged();
        }
    }
}
