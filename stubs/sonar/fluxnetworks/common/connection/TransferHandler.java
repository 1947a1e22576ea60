// Stand-in for the host mod's TransferHandler: a device's energy buffer as the network loop sees it.
package sonar.fluxnetworks.common.connection;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public abstract class TransferHandler {
    protected long mBuffer;
    /** Net change of the last cycle, for display. */
    protected long mChange;
    /** Energy taken in from outside blocks since the last cycle started, and in this cycle. */
    protected long mPendingExternalInput;
    protected long mExternalInput;

    public abstract long getBuffer();

    public abstract void addToBuffer(long energy);

    public abstract long removeFromBuffer(long energy);

    /** What this handler wants from the network this cycle. */
    public abstract long getRequest();

    public abstract long getLimit();

    public long getChange() {
        return mChange;
    }

    public void onCycleStart() {
        applyPendingExternalInput();
    }

    protected void onCycleEnd() {
    }

    /** Raw-tick energy a storage accepted from a plug's buffer. */
    public void commitRawTick(long amount) {
        addToBuffer(amount);
    }

    /**
     * Moves the external input recorded since the last cycle into this cycle's count, which the
     * network reads at the cycle's end.
     */
    protected void applyPendingExternalInput() {
        mExternalInput = addSaturating(mExternalInput, mPendingExternalInput);
        mPendingExternalInput = 0;
    }

    /** a + b for b > 0, clamped at Long.MAX_VALUE; a when b is not positive. */
    public static long addSaturating(long a, long b) {
        return b <= 0 ? a : a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }

    public void writeCustomTag(CompoundTag tag, byte type) {
        if (type == 11) {
            tag.m_128356_("change", mChange);
        }
    }

    public void readCustomTag(CompoundTag tag, byte type) {
        if (type == 11) {
            mChange = tag.m_128454_("change");
        }
    }

    public void writePacketBuffer(FriendlyByteBuf buf, byte type) {
        buf.writeLong(mChange);
    }

    public void readPacketBuffer(FriendlyByteBuf buf, byte type) {
        mChange = buf.readLong();
    }
}
