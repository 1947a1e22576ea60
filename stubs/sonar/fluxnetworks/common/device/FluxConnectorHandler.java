// Stand-in for the host mod's FluxConnectorHandler: a connector's buffer, limits, side transfers and external I/O counters.
package sonar.fluxnetworks.common.device;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.Level;

import sonar.fluxnetworks.FluxConfig;
import sonar.fluxnetworks.common.connection.TransferHandler;
import sonar.fluxnetworks.common.util.FluxUtils;

public class FluxConnectorHandler extends TransferHandler {
    /** One transfer per side, indexed by 3D data value; filled by updateTransfers. */
    protected final SideTransfer[] mTransfers = new SideTransfer[6];
    private long mLimit = FluxConfig.defaultLimit;
    private boolean mDisableLimit;
    private long mExternalOutput;

    @Override
    public long getLimit() {
        return mLimit;
    }

    public void setLimit(long limit) {
        mLimit = Math.max(0, limit);
    }

    public boolean getDisableLimit() {
        return mDisableLimit;
    }

    public void setDisableLimit(boolean disableLimit) {
        mDisableLimit = disableLimit;
    }

    /** Energy taken in from neighbouring blocks; it counts from the next cycle start. */
    public void recordExternalInput(long amount) {
        mPendingExternalInput = addSaturating(mPendingExternalInput, amount);
    }

    /** Energy handed out to neighbouring blocks this cycle. */
    public void recordExternalOutput(long amount) {
        mExternalOutput = addSaturating(mExternalOutput, amount);
    }

    /** Returns this cycle's external input and resets it (read by the network at the cycle's end). */
    public long drainExternalInput() {
        long v = mExternalInput;
        mExternalInput = 0;
        return v;
    }

    public long drainExternalOutput() {
        long v = mExternalOutput;
        mExternalOutput = 0;
        return v;
    }

    /** Creates one transfer per side towards the neighbours of pos. */
    public void updateTransfers(Level level, BlockPos pos) {
        for (Direction side : FluxUtils.DIRECTIONS) {
            mTransfers[side.m_122411_()] = new SideTransfer(side, level, pos);
        }
    }

    @Override
    public void onCycleStart() {
        super.onCycleStart();
        for (SideTransfer transfer : mTransfers) {
            if (transfer != null) {
                transfer.onCycleStart();
            }
        }
    }

    @Override
    public long getRequest() {
        return 0;
    }

    @Override
    public long getBuffer() {
        return mBuffer;
    }

    @Override
    public void addToBuffer(long energy) {
        mBuffer = addSaturating(mBuffer, energy);
    }

    @Override
    public long removeFromBuffer(long energy) {
        long removed = Math.min(Math.max(0, energy), mBuffer);
        mBuffer -= removed;
        return removed;
    }

    @Override
    public void writeCustomTag(CompoundTag tag, byte type) {
        super.writeCustomTag(tag, type);
        tag.m_128356_("limit", mLimit);
        tag.m_128379_("disableLimit", mDisableLimit);
    }

    @Override
    public void readCustomTag(CompoundTag tag, byte type) {
        super.readCustomTag(tag, type);
        if (tag.m_128441_("limit")) {
            setLimit(tag.m_128454_("limit"));
        }
        mDisableLimit = tag.m_128471_("disableLimit");
    }

    @Override
    public void writePacketBuffer(FriendlyByteBuf buf, byte type) {
        super.writePacketBuffer(buf, type);
        buf.writeLong(mLimit);
        buf.writeBoolean(mDisableLimit);
    }

    @Override
    public void readPacketBuffer(FriendlyByteBuf buf, byte type) {
        super.readPacketBuffer(buf, type);
        mLimit = buf.readLong();
        mDisableLimit = buf.readBoolean();
    }
}
