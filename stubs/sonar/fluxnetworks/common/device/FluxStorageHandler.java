// Stand-in for the host mod's FluxStorageHandler: a storage's long buffer with a capacity; its nested Ultimate is the add-on's.
package sonar.fluxnetworks.common.device;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import sonar.fluxnetworks.common.connection.TransferHandler;

public class FluxStorageHandler extends TransferHandler {
    private final long mCapacity;

    public FluxStorageHandler(long capacity) {
        mCapacity = capacity;
    }

    @Override
    public long getLimit() {
        return mCapacity;
    }

    @Override
    public long getRequest() {
        return Math.max(0, mCapacity - mBuffer);
    }

    @Override
    public long getBuffer() {
        return mBuffer;
    }

    @Override
    public void addToBuffer(long energy) {
        long added = Math.min(Math.max(0, energy), mCapacity - mBuffer);
        mBuffer += added;
        mChange += added;
    }

    @Override
    public long removeFromBuffer(long energy) {
        long removed = Math.min(Math.max(0, energy), mBuffer);
        mBuffer -= removed;
        mChange -= removed;
        return removed;
    }

    @Override
    public void onCycleStart() {
        mChange = 0;
        super.onCycleStart();
    }

    protected static long saturatingSubtract(long a, long b) {
        long r = a - b;
        // overflow when the operands have different signs and the result's sign differs from a's
        return ((a ^ b) & (a ^ r)) < 0 ? (a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE) : r;
    }

    @Override
    public void writeCustomTag(CompoundTag tag, byte type) {
        super.writeCustomTag(tag, type);
        tag.m_128356_("energy", mBuffer);
    }

    @Override
    public void readCustomTag(CompoundTag tag, byte type) {
        super.readCustomTag(tag, type);
        mBuffer = Math.max(0, Math.min(mCapacity, tag.m_128454_("energy")));
    }

    @Override
    public void writePacketBuffer(FriendlyByteBuf buf, byte type) {
        super.writePacketBuffer(buf, type);
        buf.writeLong(mBuffer);
    }

    @Override
    public void readPacketBuffer(FriendlyByteBuf buf, byte type) {
        super.readPacketBuffer(buf, type);
        mBuffer = buf.readLong();
    }

    /** The add-on's storage handler, known to the host under this name. */
    public static class Ultimate extends dev.tortevio.fluxnetworksultimateaddon.impl.common.device.Ultimate {
    }
}
