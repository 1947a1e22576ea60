/*
 * Wraps an UltimateEnergyStorage and keeps a revision counter that goes up by one on each call to
 * markStateChanged. The add and extract methods skip that call when nothing changed: a
 * non-positive amount in, or an empty or zero result out. The set, restore and read methods always
 * make the call. The revision controls a cached packet encoding, so writePacketState reuses its
 * bytes until the next change. markStateChanged also runs an optional listener, so an owner can
 * react to each change. State is persisted through the custom tag methods and through snapshot and
 * restore of the BigNumberStateCodec byte form.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.UltimateEnergyStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.BigNumberStateCodec;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import java.math.BigInteger;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public class UltimateFluxStorageHandler {

    public static final String PERSISTENT_STATE_KEY = "container_state_deflated";

    private final UltimateEnergyStorage mEnergyStorage;
    /**
     * Starts at 0 and only grows. The packet cache and outside callers compare against it to
     * detect changes.
     */
    private long stateRevision;
    /**
     * Counts getContainerState calls plus packet re-encodes; this class only exposes it through
     * its getter.
     */
    private long containerStateBuildCount;
    /**
     * Long.MIN_VALUE means no cached packet, since a real revision starts at 0 and counts up.
     */
    private long cachedPacketRevision = Long.MIN_VALUE;
    private byte[] cachedPacketState;
    private Runnable stateChangeListener;

    public UltimateFluxStorageHandler() {
        mEnergyStorage = new UltimateEnergyStorage();
    }

    public UltimateFluxStorageHandler(BigInteger initialEnergy) {
        mEnergyStorage = new UltimateEnergyStorage(initialEnergy);
        // No listener can be set yet inside the constructor, so this only moves the revision from
        // 0 to 1.
        if (initialEnergy != null && initialEnergy.signum() > 0) {
            markStateChanged();
        }
    }

    public void addEnergyLong(long energy) {
        // Zero and negative amounts return before touching storage, so there is no revision bump
        // and no listener call.
        if (energy <= 0) {
            return;
        }
        mEnergyStorage.addEnergy(energy);
        markStateChanged();
    }

    public void addEnergyContainer(BigNumber energy) {
        if (energy == null || energy.signum() <= 0) {
            return;
        }
        mEnergyStorage.addEnergy(energy);
        markStateChanged();
    }

    /**
     * The quote methods never call markStateChanged, unlike the matching extract methods.
     */
    public long quoteChunk(long max) {
        return mEnergyStorage.quoteChunk(max);
    }

    public BigNumber quoteContainer(BigNumber amount) {
        return mEnergyStorage.quoteContainer(amount);
    }

    public BigNumber extractContainer(BigNumber amount) {
        BigNumber extracted = mEnergyStorage.extractContainer(amount);
        // Only a non-empty result counts as a change, so a failed extraction keeps the cached
        // packet bytes valid.
        if (extracted != null && !extracted.isEmpty()) {
            markStateChanged();
        }
        return extracted;
    }

    public BigInteger quoteBigInteger(BigInteger max) {
        return mEnergyStorage.quoteBigInteger(max);
    }

    public long extractChunk(long max) {
        long extracted = mEnergyStorage.extractChunk(max);
        if (extracted > 0L) {
            markStateChanged();
        }
        return extracted;
    }

    public BigInteger extractBigInteger(BigInteger max) {
        BigInteger extracted = mEnergyStorage.extractBigInteger(max);
        if (extracted != null && extracted.signum() > 0) {
            markStateChanged();
        }
        return extracted;
    }

    public Optional<BigInteger> getExactStoredEnergy() {
        return mEnergyStorage.getExactEnergy();
    }

    public UltimateEnergyStorage getEnergyStorage() {
        return mEnergyStorage;
    }

    public BigInteger getStoredEnergyBigInteger() {
        return mEnergyStorage.getEnergy();
    }

    public BigInteger getMaxEnergyBigInteger() {
        // The maximum is a fixed constant and does not depend on what is stored.
        return BigNumber.THRESHOLD_1E300_BI;
    }

    public BigInteger getDisplayEnergyBigInteger() {
        return mEnergyStorage.getDisplayEnergy();
    }

    public int getStateLevel() {
        return mEnergyStorage.getStateLevel();
    }

    public long getOverflowCount() {
        return mEnergyStorage.getOverflowCount();
    }

    public BigInteger getFinalOverflowCount() {
        return mEnergyStorage.getFinalOverflowCount();
    }

    public BigNumber getContainer() {
        return mEnergyStorage.getContainer();
    }

    public ContainerState getContainerState() {
        // Counted on every call, because this handler does not cache the returned state.
        containerStateBuildCount++;
        return mEnergyStorage.getContainerState();
    }

    public void writePacketState(@Nonnull FriendlyByteBuf buffer) {
        // Re-encodes only when no bytes are cached or the revision has moved. For example, two
        // writes with no change between them share one encoding, but an extractChunk returning 5
        // between them bumps the revision and forces a fresh encode.
        if (cachedPacketState == null || cachedPacketRevision != stateRevision) {
            cachedPacketState = BigNumberStateCodec.encode(mEnergyStorage.getContainer());
            cachedPacketRevision = stateRevision;
            containerStateBuildCount++;
        }
        ContainerState.encodeEncodedBigNumber(buffer, cachedPacketState);
        // The swallowed count follows the container bytes; readPacketState reads them back in this
        // same order.
        buffer.writeLong(mEnergyStorage.getSwallowedCount());
    }

    public void readPacketState(@Nonnull FriendlyByteBuf buffer) {
        // Decodes into the existing container object in place, then marks a change so the stale
        // cache is dropped and the listener runs.
        ContainerState.decodeBigNumber(buffer, mEnergyStorage.getContainer());
        mEnergyStorage.setSwallowedCount(buffer.readLong());
        markStateChanged();
    }

    public long getStateRevision() {
        return stateRevision;
    }

    public long getContainerStateBuildCount() {
        return containerStateBuildCount;
    }

    public void markStateChanged() {
        stateRevision++;
        // Both cache fields are reset, so writePacketState must rebuild regardless of how the
        // revisions compare.
        cachedPacketRevision = Long.MIN_VALUE;
        cachedPacketState = null;
        // The listener runs synchronously on every change, including restores and tag reads.
        if (stateChangeListener != null) {
            stateChangeListener.run();
        }
    }

    public void setStateChangeListener(Runnable listener) {
        stateChangeListener = listener;
    }

    public byte[] snapshotEncodedState() {
        // Always encodes afresh and ignores the packet cache.
        return BigNumberStateCodec.encode(mEnergyStorage.getContainer());
    }

    public void restoreEncodedState(byte[] encoded) {
        BigNumberStateCodec.decodeInto(encoded, mEnergyStorage.getContainer());
        markStateChanged();
    }

    public void setContainerState(ContainerState state) {
        if (state == null) {
            return;
        }
        mEnergyStorage.replaceState(state);
        markStateChanged();
    }

    public void setEnergy(BigInteger energy) {
        mEnergyStorage.setEnergy(energy);
        markStateChanged();
    }

    public void setStateLevel(int level) {
        mEnergyStorage.setStateLevel(level);
        markStateChanged();
    }

    public void writeCustomTag(@Nonnull CompoundTag tag) {
        tag.m_128473_("container_state");
        // The container is written only in codec byte form, with version and swallowedCount stored
        // as separate entries beside it.
        tag.m_128382_(PERSISTENT_STATE_KEY, BigNumberStateCodec.encode(mEnergyStorage.getContainer()));
        tag.m_128356_("version", mEnergyStorage.getVersion());
        tag.m_128356_("swallowedCount", mEnergyStorage.getSwallowedCount());
    }

    public void readCustomTag(@Nonnull CompoundTag tag) {
        if (tag.m_128441_(PERSISTENT_STATE_KEY)) {
            byte[] persistentState = tag.m_128463_(PERSISTENT_STATE_KEY);
            // Bytes stored under PERSISTENT_STATE_KEY may be in the codec format or the
            // ContainerState byte format; isEncoded picks the decoder.
            if (BigNumberStateCodec.isEncoded(persistentState)) {
                BigNumberStateCodec.decodeInto(persistentState, mEnergyStorage.getContainer());
            } else {
                mEnergyStorage.replaceState(ContainerState.fromPersistentBytes(persistentState));
            }
            // The metadata tag carries only version and swallowedCount, so in this branch readNBT
            // sees nothing else from the incoming tag.
            CompoundTag metadata = new CompoundTag();
            if (tag.m_128441_("version")) {
                metadata.m_128356_("version", tag.m_128454_("version"));
            }
            if (tag.m_128441_("swallowedCount")) {
                metadata.m_128356_("swallowedCount", tag.m_128454_("swallowedCount"));
            }
            mEnergyStorage.readNBT(metadata);
        } else {
            // Otherwise the whole tag is handed to readNBT unchanged.
            mEnergyStorage.readNBT(tag);
        }
        markStateChanged();
    }

    public static boolean hasPersistentState(@Nonnull CompoundTag tag) {
        // Any one of the three keys is enough for a true result.
        return tag.m_128441_(PERSISTENT_STATE_KEY)
                || tag.m_128441_("container_state")
                || tag.m_128441_("energy_symbol");
    }

    public boolean isInfinite() {
        return mEnergyStorage.isInfinite();
    }

    public boolean isUncountable() {
        return mEnergyStorage.isUncountable();
    }
}
