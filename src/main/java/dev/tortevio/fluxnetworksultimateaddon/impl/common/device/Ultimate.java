/*
 * Storage handler that keeps its real energy in an UltimateFluxStorageHandler and copies a long
 * view of it into the inherited mBuffer after each change. Long and BigNumber transfers both go to
 * the ultimate handler. Per-cycle totals of long transfers feed mChange, while BigNumber transfers
 * set mChange to one of the long extremes. Saved tags and GUI packets carry either the full state
 * or a small summary, and a client that read only a summary gets the summary's energy from
 * getBuffer.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import java.math.BigInteger;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import sonar.fluxnetworks.common.device.FluxStorageHandler;

public class Ultimate extends FluxStorageHandler implements InternalBigNumberTransfer {

    private final UltimateFluxStorageHandler mUltimate = new UltimateFluxStorageHandler();
    private long mAdded;
    private long mRemoved;
    /**
     * A full GUI snapshot is owed at first and after requestFullGuiSnapshot. It is also owed after
     * 200 light syncs if the state revision has moved since the last full snapshot.
     */
    private boolean mFullGuiSnapshotPending = true;
    private int mGuiSyncsSinceFullSnapshot;
    private long mLastFullGuiRevision = Long.MIN_VALUE;

    /**
     * Set only when a summary tag is read, after which getBuffer returns the summary energy
     * instead of the container's.
     */
    private boolean mUseClientDisplayBuffer;
    private long mClientDisplayBuffer;
    /**
     * When true, type 1 tags carry only the summary instead of the full state.
     */
    private boolean mExternalizedPersistence;

    public Ultimate() {
        super(Long.MAX_VALUE);
    }

    public UltimateFluxStorageHandler getUltimateHandler() {
        return mUltimate;
    }

    public long getLimit() {
        return Long.MAX_VALUE;
    }

    public void setExternalizedPersistence(boolean externalized) {
        mExternalizedPersistence = externalized;
    }

    @Override
    public long getBuffer() {
        return mUseClientDisplayBuffer ? mClientDisplayBuffer : mUltimate.getContainer().getEnergyStoredLong();
    }

    public BigInteger getStoredEnergyBigInteger() {
        return mUltimate.getStoredEnergyBigInteger();
    }

    public int getStateLevel() {
        return mUltimate.getStateLevel();
    }

    public long getOverflowCount() {
        return mUltimate.getOverflowCount();
    }

    public boolean isInfinite() {
        return mUltimate.isInfinite();
    }

    public boolean isUncountable() {
        return mUltimate.isUncountable();
    }

    public long getSwallowedCount() {
        return mUltimate.getEnergyStorage().getSwallowedCount();
    }

    public void onCycleStart() {
        mChange = 0;
        applyPendingExternalInput();
        mRemoved = 0;
    }

    public void onCycleEnd() {
        // The net change for the finished cycle is the long energy added minus the energy removed,
        // after which both totals start again from zero.
        mChange = saturatingSubtract(mAdded, mRemoved);
        mAdded = 0;
        mRemoved = 0;
        syncProjection();
    }

    public void requestFullGuiSnapshot() {
        mFullGuiSnapshotPending = true;
        mGuiSyncsSinceFullSnapshot = 0;
    }

    public void addToBuffer(long energy) {
        if (energy <= 0) {
            return;
        }
        mUltimate.addEnergyLong(energy);
        mAdded = saturatingAdd(mAdded, energy);
        syncProjection();
    }

    public long removeFromBuffer(long energy) {
        if (energy <= 0) {
            return 0;
        }
        // extractChunk may return less than asked for, and only the amount actually taken is
        // counted and returned.
        long extracted = mUltimate.extractChunk(energy);
        mRemoved = saturatingAdd(mRemoved, extracted);
        syncProjection();
        return extracted;
    }

    public long getRequest() {
        return Long.MAX_VALUE;
    }

    @Override
    public BigNumber getBufferContainer() {
        return mUltimate.getContainer().deepCopy();
    }

    @Override
    public void addToBufferContainer(BigNumber energy) {
        if (energy == null || energy.isEmpty()) {
            return;
        }
        mUltimate.addEnergyContainer(energy.deepCopy());
        // A BigNumber amount does not fit the long change counter, so any non-empty insert marks
        // the change as Long.MAX_VALUE and a non-empty extraction marks it as Long.MIN_VALUE.
        mChange = Long.MAX_VALUE;
        syncProjection();
    }

    @Override
    public BigNumber removeFromBufferContainer(BigNumber maximum) {
        if (maximum == null || maximum.isEmpty()) {
            return new BigNumber(0L);
        }
        BigNumber extracted = mUltimate.extractContainer(maximum.deepCopy());
        if (!extracted.isEmpty()) {
            mChange = Long.MIN_VALUE;
        }
        syncProjection();
        return extracted;
    }

    @Override
    public BigNumber getBufferContainerRequest(BigNumber available) {
        // The whole positive amount on offer is requested as a copy, and a zero, negative or null
        // offer gets zero.
        if (available != null && available.signum() > 0) {
            return available.deepCopy();
        }
        return new BigNumber(0L);
    }

    public boolean canAddRawTick(long amount) {
        return amount > 0;
    }

    void fillUp() {
        mUltimate.setEnergy(BigNumber.THRESHOLD_1E300_BI);
        syncProjection();
    }

    public long getMaxEnergyStorage() {
        return Long.MAX_VALUE;
    }

    @Override
    public void writeCustomTag(@Nonnull CompoundTag nbt, byte type) {
        super.writeCustomTag(nbt, type);
        // mBuffer is always saved under "energy", so a reader without the full state can still
        // restore the long value.
        nbt.m_128356_("energy", mBuffer);

        // 完整状态只写入类型 15 以及未外置持久化的类型 1，其余只写摘要
        if (type == 15 || (type == 1 && !mExternalizedPersistence)) {
            mUltimate.writeCustomTag(nbt);
        } else if (type == 1) {
            // Large state keys already in the tag are removed so that the tag carries only the
            // summary.
            removeLargeState(nbt);
            writeSummary(nbt, mUltimate);
        } else if (type == 11) {
            removeLargeState(nbt);
            writeSummary(nbt, mUltimate);
        }
    }

    @Override
    public void readCustomTag(@Nonnull CompoundTag nbt, byte type) {
        super.readCustomTag(nbt, type);
        // A type 11 summary only affects what is displayed: the ultimate handler is left
        // untouched, and getBuffer switches to the summary energy, clamped at zero.
        if (type == 11 && nbt.m_128471_("ultimate_state_summary")) {
            mClientDisplayBuffer = Math.max(0L, nbt.m_128454_("energy"));
            mUseClientDisplayBuffer = true;
        } else if ((type == 1 || type == 15) && UltimateFluxStorageHandler.hasPersistentState(nbt)) {
            mUseClientDisplayBuffer = false;
            mUltimate.readCustomTag(nbt);
            syncProjection();
        } else if (nbt.m_128441_("energy") && (type == 1 || type == 15)) {
            // Without full state, the plain energy long is loaded with negatives treated as zero,
            // so -5 becomes 0.
            mUltimate.setEnergy(BigInteger.valueOf(Math.max(0L, nbt.m_128454_("energy"))));
            syncProjection();
        }
    }

    @Override
    public void writePacketBuffer(@Nonnull FriendlyByteBuf buf, byte type) {
        super.writePacketBuffer(buf, type);
        if (type == -1) {
            long revision = mUltimate.getStateRevision();
            // With no pending request, once 200 light syncs have been sent, the next sync sends a
            // full snapshot only if the revision has changed. Otherwise the counter keeps rising
            // and light syncs continue.
            boolean fullSnapshot = mFullGuiSnapshotPending ||
                    (mGuiSyncsSinceFullSnapshot >= 200 && revision != mLastFullGuiRevision);
            buf.writeBoolean(fullSnapshot);
            if (fullSnapshot) {
                mUltimate.writePacketState(buf);
                mFullGuiSnapshotPending = false;
                mGuiSyncsSinceFullSnapshot = 0;
                mLastFullGuiRevision = revision;
            } else {
                mGuiSyncsSinceFullSnapshot++;
            }
        }
    }

    @Override
    public void readPacketBuffer(@Nonnull FriendlyByteBuf buf, byte type) {
        super.readPacketBuffer(buf, type);
        // The flag is read back in the same order it was written, so writer and reader must agree
        // on the type -1 layout.
        if (type == -1 && buf.readBoolean()) {
            mUltimate.readPacketState(buf);
        }
    }

    private void syncProjection() {
        // mBuffer is the long projection that the parent and long readers see, and each mutation
        // above calls this method to keep it current.
        mBuffer = mUltimate.getContainer().getEnergyStoredLong();
    }

    private static long saturatingAdd(long left, long right) {
        // Example: a left of Long.MAX_VALUE - 3 plus a right of 5 returns Long.MAX_VALUE instead
        // of wrapping to a negative number.
        return right > 0 && left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    private static void removeLargeState(CompoundTag nbt) {
        nbt.m_128473_("container_state_deflated");
        nbt.m_128473_("container_state");
        nbt.m_128473_("energy_symbol");
        if (nbt.m_128441_("components")) {
            CompoundTag components = nbt.m_128469_("components");
            components.m_128473_("symbol_energy");
            nbt.m_128365_("components", components);
        }
    }

    private static void writeSummary(CompoundTag nbt, UltimateFluxStorageHandler ultimate) {
        // readCustomTag checks this flag before it uses the energy value for display.
        nbt.m_128379_("ultimate_state_summary", true);
        nbt.m_128356_("energy", ultimate.getEnergyStorage().getContainer().getEnergyStoredLong());
        nbt.m_128405_("state_level", ultimate.getStateLevel());
        nbt.m_128356_("overflow_count", ultimate.getOverflowCount());
        nbt.m_128356_("state_fingerprint", ultimate.getStateRevision());
        nbt.m_128379_("energy_infinite", ultimate.isInfinite());
    }
}
