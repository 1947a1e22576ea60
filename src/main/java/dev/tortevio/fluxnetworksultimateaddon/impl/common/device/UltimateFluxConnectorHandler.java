/*
 * Buffers energy for a flux connector that can act as a plug (taking energy in) or a point
 * (pushing energy out), holding it in an UltimateFluxStorageHandler so amounts can exceed a long.
 * Each cycle runs onCycleStart, then transfers, then onCycleEnd. The start of a cycle snapshots
 * how much the point's neighbours would accept. The end pushes buffered energy to big-number
 * neighbours, then big-integer neighbours, then long-only neighbours. Every movement is recorded
 * twice: in saturating long counters used for limits and display, and in exact BigNumber counters
 * used for the per-cycle budget. NBT and packet methods choose between the full storage state and
 * a compact summary.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import java.math.BigInteger;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;

import sonar.fluxnetworks.FluxConfig;
import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.common.device.FluxConnectorHandler;
import sonar.fluxnetworks.common.device.SideTransfer;

public class UltimateFluxConnectorHandler extends FluxConnectorHandler implements InternalBigNumberTransfer {
    /**
     * Flag key written into the compact summary; readCustomTag uses it to tell a summary apart
     * from full state.
     */
    private static final String SUMMARY_MARKER = "ultimate_state_summary";

    private final UltimateFluxStorageHandler ultimateHandler = new UltimateFluxStorageHandler();
    /**
     * Fixed at construction and also pushed into the storage handler as its state level.
     */
    private final int energyState;
    private FluxDeviceType deviceType;
    /**
     * Point-only demand from the latest onCycleStart, summed over every neighbour kind including
     * long-only ones.
     */
    private long desired;
    private long received;
    /**
     * Counts only energy taken in through receive, so a plug's display change excludes internal
     * buffer additions.
     */
    private long externalReceived;
    private long removed;
    /**
     * Exact per-cycle totals behind the limit checks; the long mirrors above saturate and cannot
     * be trusted near Long.MAX_VALUE.
     */
    private BigNumber exactReceived = new BigNumber(0L);
    private BigNumber exactRemoved = new BigNumber(0L);
    /**
     * Like desired, but summed only over big-number and big-integer neighbours; it is valid only
     * while demandSnapshotReady is set.
     */
    private long highPrecisionDesired;
    private boolean demandSnapshotReady;
    /**
     * Exact energy delivered to big neighbours, accumulated until drainExternalOutputContainer
     * hands it over.
     */
    private BigNumber externalOutputContainer = new BigNumber(0L);
    /**
     * Starts true so the first type -1 packet carries the full storage state.
     */
    private boolean fullGuiSnapshotPending = true;
    private int guiSyncsSinceFullSnapshot;
    private long lastFullGuiRevision = Long.MIN_VALUE;
    /**
     * Set on the client once a summary tag is read, so getBuffer shows the summary's energy
     * instead of the local container.
     */
    private boolean useClientDisplayBuffer;
    private long clientDisplayBuffer;

    public UltimateFluxConnectorHandler(int energyState) {
        this.energyState = energyState;
        this.ultimateHandler.setStateLevel(energyState);
        this.setLimit(FluxConfig.defaultLimit);
    }

    public void setDeviceType(FluxDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public int getEnergyState() {
        return energyState;
    }

    public UltimateFluxStorageHandler getUltimateHandler() {
        return ultimateHandler;
    }

    public BigInteger getStoredEnergyBigInteger() {
        return ultimateHandler.getStoredEnergyBigInteger();
    }

    public int getStateLevel() {
        return ultimateHandler.getStateLevel();
    }

    public long getOverflowCount() {
        return ultimateHandler.getOverflowCount();
    }

    public boolean isInfinite() {
        return ultimateHandler.isInfinite();
    }

    public boolean isUncountable() {
        return ultimateHandler.isUncountable();
    }

    public void requestFullGuiSnapshot() {
        // Resetting the counter keeps the periodic resend from firing again right after this
        // forced snapshot.
        fullGuiSnapshotPending = true;
        guiSyncsSinceFullSnapshot = 0;
    }

    public long getBuffer() {
        return useClientDisplayBuffer ? clientDisplayBuffer : ultimateHandler.getContainer().getEnergyStoredLong();
    }

    @Override
    public long getRequest() {
        // A point asks for what its neighbours would take, capped by the connector limit unless
        // the limit is disabled; other devices report their buffer.
        if (deviceType == FluxDeviceType.POINT) {
            return getDisableLimit() ? desired : Math.min(desired, this.getLimit());
        }
        return getBuffer();
    }

    @Override
    public BigNumber getBufferContainer() {
        // Returns a copy so callers cannot change the stored container through it.
        return ultimateHandler.getContainer().deepCopy();
    }

    @Override
    public void addToBufferContainer(BigNumber energy) {
        if (energy == null || energy.isEmpty()) {
            return;
        }
        // The copy, not the caller's object, goes into storage and the counters, so later changes
        // to the argument have no effect here.
        BigNumber accepted = energy.deepCopy();
        ultimateHandler.addEnergyContainer(accepted);
        recordReceived(accepted);
    }

    @Override
    public BigNumber removeFromBufferContainer(BigNumber maximum) {
        if (maximum == null || maximum.isEmpty()) {
            return new BigNumber(0L);
        }
        BigNumber extracted = ultimateHandler.extractContainer(maximum.deepCopy());
        recordRemoved(extracted);
        return extracted;
    }

    @Override
    public BigNumber getBufferContainerRequest(BigNumber available) {
        // Only points request energy, and only when a positive amount is offered.
        if (deviceType != FluxDeviceType.POINT || available == null || available.signum() <= 0) {
            return new BigNumber(0L);
        }
        BigNumber buffered = ultimateHandler.getContainer().deepCopy();
        BigNumber remaining = buffered.deepCopy();
        remaining.addEnergy(available);

        if (!getDisableLimit()) {
            // The limit is not disabled here, so the budget is non-null; it is the limit minus
            // what was already received exactly this cycle.
            BigNumber budget = remainingExactCycleBudget(exactReceived);
            if (budget.isEmpty()) {
                return new BigNumber(0L);
            }
            remaining = remaining.quote(budget);
        }

        // Simulate delivery to the big-number capable neighbours, then subtract what is already buffered
        BigNumber requested = new BigNumber(0L);
        // Neighbours are tried in array order and remaining shrinks after each, so earlier sides
        // can take the whole offer.
        for (SideTransfer transfer : mTransfers) {
            if (transfer == null || remaining.isEmpty()) {
                continue;
            }
            BigNumber accepted;
            if (transfer.hasBigNumberReceiver()) {
                accepted = transfer.send(remaining, true);
            } else if (transfer.hasBigIntegerReceiver()) {
                accepted = transfer.sendBigIntegerAsBigNumber(remaining, true);
            } else {
                continue;
            }
            if (!accepted.isEmpty()) {
                requested.addEnergy(accepted);
                remaining.subtract(accepted);
            }
        }
        return requested.subtract(buffered).signum() > 0 ? requested : new BigNumber(0L);
    }

    @Override
    public long getBufferContainerRequestLong() {
        if (deviceType != FluxDeviceType.POINT) {
            return 0L;
        }
        // Fast path after onCycleStart: for example highPrecisionDesired 1000 and buffer 400 give
        // 600; with limit 2000 and 1800 already received the budget cuts it to 200.
        if (demandSnapshotReady) {
            long buffered = getBuffer();
            if (buffered >= highPrecisionDesired) {
                return 0L;
            }
            long requested = highPrecisionDesired - buffered;
            if (!getDisableLimit()) {
                requested = Math.min(requested, remainingExactCycleBudget(exactReceived).getEnergyStoredLong());
            }
            return Math.max(0L, requested);
        }
        // Without a snapshot, falls back to a full simulation that offers the limit, or
        // Long.MAX_VALUE when the limit is disabled.
        BigNumber maximum = BigNumber.valueOf(getDisableLimit() ? Long.MAX_VALUE : this.getLimit());
        return getBufferContainerRequest(maximum).getEnergyStoredLong();
    }

    @Override
    public BigNumber drainExternalOutputContainer() {
        // Swapping in a fresh zero container means each delivered amount is reported once only.
        BigNumber output = externalOutputContainer;
        externalOutputContainer = new BigNumber(0L);
        return output;
    }

    protected boolean supportsBigNumberTransfers() {
        return true;
    }

    public void onCycleStart() {
        mChange = 0L;
        // Received counters are not cleared here; onCycleEnd clears them, so anything recorded
        // between one cycle's end and the next start counts towards the new cycle.
        applyPendingExternalInput();
        removed = 0L;
        exactRemoved = new BigNumber(0L);
        for (SideTransfer transfer : mTransfers) {
            if (transfer != null) {
                transfer.onCycleStart();
            }
        }

        // Demand is rebuilt from scratch by simulating a send of each neighbour's target limit.
        // demandSnapshotReady is set only after every side has been summed.
        if (deviceType == FluxDeviceType.POINT) {
            desired = 0;
            highPrecisionDesired = 0L;
            demandSnapshotReady = false;
            for (SideTransfer transfer : mTransfers) {
                if (transfer == null) {
                    continue;
                }
                long targetLimit = getTransferLimitForTarget(transfer.getTarget());
                if (transfer.hasBigNumberReceiver()) {
                    BigNumber canSend = transfer.send(BigNumber.valueOf(targetLimit), true);
                    desired = saturatingAdd(desired, canSend.getEnergyStoredLong());
                    highPrecisionDesired = saturatingAdd(highPrecisionDesired, canSend.getEnergyStoredLong());
                } else if (transfer.hasBigIntegerReceiver()) {
                    BigNumber canSend = transfer.sendBigIntegerAsBigNumber(BigNumber.valueOf(targetLimit), true);
                    desired = saturatingAdd(desired, canSend.getEnergyStoredLong());
                    highPrecisionDesired = saturatingAdd(highPrecisionDesired, canSend.getEnergyStoredLong());
                } else {
                    // Long-only neighbours add to desired but not to highPrecisionDesired, so the
                    // long request path ignores them.
                    desired = saturatingAdd(desired, transfer.send(targetLimit, true));
                }
            }
            demandSnapshotReady = true;
        }
    }

    public void onCycleEnd() {
        if (deviceType == FluxDeviceType.POINT) {
            // Big-number neighbours are served first, then big-integer, then long-only; all draw
            // from the same container and the same exactRemoved budget.
            sendToBigNumberConsumers();
            sendToBigIntegerConsumers();
            sendToLongConsumers();
        }
        // Computed before the counters below are cleared, since it reads them.
        mChange = getDisplayChange();
        received = 0;
        externalReceived = 0;
        removed = 0;
        exactReceived = new BigNumber(0L);
        exactRemoved = new BigNumber(0L);
    }

    private long getDisplayChange() {
        if (deviceType == FluxDeviceType.PLUG) {
            return externalReceived;
        }
        if (deviceType == FluxDeviceType.POINT) {
            // A point shows its output as a negative change; for example 500 removed shows -500,
            // and nothing removed shows 0.
            return removed <= 0L ? 0L : -removed;
        }
        // Other devices show net flow; for example 5 received and 10 removed give -5, clamped at
        // Long.MIN_VALUE rather than wrapping.
        return saturatingDifference(received, removed);
    }

    private void sendToBigNumberConsumers() {
        for (SideTransfer transfer : mTransfers) {
            if (transfer == null || !transfer.hasBigNumberReceiver()) {
                continue;
            }
            // The container is re-read for every neighbour because earlier sends have drained it.
            BigNumber available = ultimateHandler.getContainer().deepCopy();
            if (available.isEmpty()) {
                // An empty container or a spent budget ends the whole loop, since no later
                // neighbour could get anything.
                return;
            }
            if (!getDisableLimit()) {
                BigNumber budget = remainingExactCycleBudget(exactRemoved);
                if (budget.isEmpty()) {
                    return;
                }
                available = available.quote(budget);
            }
            // Energy is taken out before the real send and the unsent part is put back, so the
            // container never reports energy that is already on its way.
            BigNumber reserved = ultimateHandler.extractContainer(available);
            if (reserved.isEmpty()) {
                continue;
            }
            BigNumber sent = transfer.send(reserved, false);
            if (sent != null && sent.signum() > 0) {
                // A neighbour claiming more than it was offered is clamped to the reserved amount,
                // so the counters never exceed what left storage.
                if (sent.compareTo(reserved) > 0) {
                    sent = reserved.deepCopy();
                }
                if (sent.compareTo(reserved) < 0) {
                    BigNumber refund = reserved.deepCopy();
                    refund.subtract(sent);
                    ultimateHandler.addEnergyContainer(refund);
                }
                if (!sent.isEmpty()) {
                    recordRemoved(sent);
                    externalOutputContainer.addEnergy(sent);
                }
            } else {
                // A null or non-positive result refunds the whole reservation.
                ultimateHandler.addEnergyContainer(reserved);
            }
        }
    }

    private void sendToBigIntegerConsumers() {
        for (SideTransfer transfer : mTransfers) {
            // Skips neighbours that also take big numbers, since sendToBigNumberConsumers has
            // already served them.
            if (transfer == null || transfer.hasBigNumberReceiver() || !transfer.hasBigIntegerReceiver()) {
                continue;
            }
            BigNumber available = ultimateHandler.getContainer().deepCopy();
            if (available.isEmpty()) {
                return;
            }
            if (!getDisableLimit()) {
                BigNumber budget = remainingExactCycleBudget(exactRemoved);
                if (budget.isEmpty()) {
                    return;
                }
                available = available.quote(budget);
            }
            // Same reserve, send and refund pattern as the big-number pass, but through the
            // big-integer bridge.
            BigNumber reserved = ultimateHandler.extractContainer(available);
            if (reserved.isEmpty()) {
                continue;
            }
            BigNumber sent = transfer.sendBigIntegerAsBigNumber(reserved, false);
            if (sent != null && sent.signum() > 0) {
                if (sent.compareTo(reserved) > 0) {
                    sent = reserved.deepCopy();
                }
                if (sent.compareTo(reserved) < 0) {
                    BigNumber refund = reserved.deepCopy();
                    refund.subtract(sent);
                    ultimateHandler.addEnergyContainer(refund);
                }
                if (!sent.isEmpty()) {
                    recordRemoved(sent);
                    externalOutputContainer.addEnergy(sent);
                }
            } else {
                ultimateHandler.addEnergyContainer(reserved);
            }
        }
    }

    private void sendToLongConsumers() {
        for (SideTransfer transfer : mTransfers) {
            if (transfer == null || transfer.hasBigNumberReceiver() || transfer.hasBigIntegerReceiver()) {
                continue;
            }
            BigNumber available = ultimateHandler.getContainer().deepCopy();
            if (available.isEmpty()) {
                return;
            }
            if (!getDisableLimit()) {
                BigNumber budget = remainingExactCycleBudget(exactRemoved);
                if (budget.isEmpty()) {
                    return;
                }
                available = available.quote(budget);
            }
            // Long-only neighbours are also capped by their per-target transfer limit, which the
            // big passes do not apply.
            long targetLimit = getTransferLimitForTarget(transfer.getTarget());
            if (targetLimit <= 0L) {
                continue;
            }
            long offered = available.quote(BigNumber.valueOf(targetLimit)).getEnergyStoredLong();
            if (offered <= 0L) {
                continue;
            }
            // The reservation may come back smaller than offered, so the refund below is based on
            // reserved, not offered.
            long reserved = ultimateHandler.extractChunk(offered);
            if (reserved <= 0L) {
                continue;
            }
            long sent = transfer.send(reserved, false);
            // Return whatever the neighbour did not accept
            if (sent < reserved) {
                ultimateHandler.addEnergyLong(reserved - sent);
            }
            // recordExternalOutput is used here instead of externalOutputContainer, because long
            // amounts go through the long reporting path.
            recordRemoved(sent);
            recordExternalOutput(sent);
        }
    }

    public long receive(long maxReceive, @Nonnull Direction side, boolean simulate, long bufferLimiter) {
        // Points never accept incoming energy.
        if (deviceType == FluxDeviceType.POINT || maxReceive <= 0L) {
            return 0;
        }
        long bufferValue = this.getBuffer();
        // bufferLimiter is a ceiling on the buffer; a buffer already at or above it accepts
        // nothing.
        if (bufferLimiter <= bufferValue) {
            return 0;
        }
        long availableBuffer = bufferLimiter - bufferValue;
        SideTransfer transfer = mTransfers[side.m_122411_()];
        long targetLimit = getTransferLimitForTarget(transfer == null ? null : transfer.getTarget());
        // For example limit 1000 with 800 received and a target limit of 5000 gives a budget of
        // 200; buffer 300 under a limiter of 1000 leaves room for 700; a request of 500 is then
        // cut to 200.
        long amount = Math.min(maxReceive, Math.min(availableBuffer, remainingCycleBudget(received, targetLimit)));
        if (amount <= 0L) {
            return 0;
        }
        // Simulation returns the same amount but changes no storage and no counters.
        if (!simulate) {
            ultimateHandler.addEnergyLong(amount);
            recordReceived(amount);
            externalReceived = saturatingAdd(externalReceived, amount);
            recordExternalInput(amount);
            if (transfer != null) {
                transfer.receive(amount);
            }
        }
        return amount;
    }

    public long extract(long maxExtract, @Nonnull Direction side, boolean simulate, long bufferLimiter) {
        // Plugs never give energy out.
        if (deviceType == FluxDeviceType.PLUG || maxExtract <= 0L) {
            return 0;
        }
        SideTransfer transfer = mTransfers[side.m_122411_()];
        long amount = Math.min(maxExtract, remainingCycleBudget(removed, getTransferLimitForTarget(transfer == null ? null : transfer.getTarget())));
        // A simulated extract only quotes the chunk and records nothing.
        long result = simulate ? ultimateHandler.quoteChunk(amount) : ultimateHandler.extractChunk(amount);
        if (!simulate && result > 0L) {
            recordRemoved(result);
            recordExternalOutput(result);
        }
        return result;
    }

    public void addToBuffer(long energy) {
        if (energy <= 0L) {
            return;
        }
        ultimateHandler.addEnergyLong(energy);
        recordReceived(energy);
    }

    public long removeFromBuffer(long energy) {
        if (energy <= 0L) {
            return 0;
        }
        long result = ultimateHandler.extractChunk(energy);
        recordRemoved(result);
        return result;
    }

    @Override
    public void writeCustomTag(@Nonnull CompoundTag tag, byte type) {
        super.writeCustomTag(tag, type);
        tag.m_128356_("energy", getBuffer());
        // Full storage state is written only for types 1 and 15; type 11 instead gets a compact
        // summary.
        if (type == 1 || type == 15) {
            ultimateHandler.writeCustomTag(tag);
        }
        if (type == 11) {
            // Strips keys that could hold the full state, so a type 11 tag carries only the
            // summary fields.
            removeLargeState(tag);
            writeSummary(tag);
        }
    }

    @Override
    public void readCustomTag(@Nonnull CompoundTag tag, byte type) {
        super.readCustomTag(tag, type);
        // A summary only sets the client display buffer and returns early, leaving the storage
        // handler untouched.
        if (type == 11 && tag.m_128471_(SUMMARY_MARKER)) {
            clientDisplayBuffer = Math.max(0L, tag.m_128454_("energy"));
            useClientDisplayBuffer = true;
            return;
        }
        // Types other than 1, 11 and 15 carry no container, so storage is left as is.
        if (!hasPersistentContainer(type)) {
            return;
        }
        if (UltimateFluxStorageHandler.hasPersistentState(tag)) {
            useClientDisplayBuffer = false;
            ultimateHandler.readCustomTag(tag);
        } else if (tag.m_128441_("energy")) {
            ultimateHandler.setEnergy(BigInteger.valueOf(Math.max(0L, tag.m_128454_("energy"))));
        }
    }

    @Override
    public void writePacketBuffer(@Nonnull FriendlyByteBuf buf, byte type) {
        super.writePacketBuffer(buf, type);
        if (type == -1) {
            // Send the full state when requested, or periodically once it has changed
            long revision = ultimateHandler.getStateRevision();
            // Because && binds tighter than ||, a full snapshot is sent when one was requested, or
            // when at least 200 partial syncs have passed and the revision has changed since the
            // last full snapshot.
            boolean fullSnapshot = fullGuiSnapshotPending || guiSyncsSinceFullSnapshot >= 200 && revision != lastFullGuiRevision;
            // The flag goes before the state; readPacketBuffer reads it first to know whether
            // state follows.
            buf.writeBoolean(fullSnapshot);
            if (fullSnapshot) {
                ultimateHandler.writePacketState(buf);
                fullGuiSnapshotPending = false;
                guiSyncsSinceFullSnapshot = 0;
                lastFullGuiRevision = revision;
            } else {
                // Unchanged state keeps counting, so a later revision change sends a full snapshot
                // at once.
                guiSyncsSinceFullSnapshot++;
            }
        }
    }

    @Override
    public void readPacketBuffer(@Nonnull FriendlyByteBuf buf, byte type) {
        super.readPacketBuffer(buf, type);
        // Must mirror writePacketBuffer: read the flag, then the state only when the flag is true.
        if (type == -1 && buf.readBoolean()) {
            ultimateHandler.readPacketState(buf);
        }
    }

    private static boolean hasPersistentContainer(byte type) {
        return type == 1 || type == 11 || type == 15;
    }

    private static void removeLargeState(CompoundTag tag) {
        tag.m_128473_("container_state_deflated");
        tag.m_128473_("container_state");
        tag.m_128473_("energy_symbol");
        if (!tag.m_128441_("components")) {
            return;
        }
        CompoundTag components = tag.m_128469_("components");
        components.m_128473_("symbol_energy");
        // Written back so that the edited components tag is the one kept in the outer tag.
        tag.m_128365_("components", components);
    }

    private void writeSummary(CompoundTag tag) {
        tag.m_128379_(SUMMARY_MARKER, true);
        tag.m_128405_("state_level", getStateLevel());
        tag.m_128356_("overflow_count", getOverflowCount());
        // The state revision goes in as a fingerprint so the client can detect changes without the
        // full state.
        tag.m_128356_("state_fingerprint", ultimateHandler.getStateRevision());
        tag.m_128379_("energy_infinite", isInfinite());
    }

    private static long getTransferLimitForTarget(@Nullable BlockEntity target) {
        if (target == null) {
            return FluxConfig.defaultTransferLimit;
        }
        // Matching is a case-insensitive substring test on the target's class name, and the first
        // match in the map's iteration order wins.
        String className = target.getClass().getName().toLowerCase();
        for (Map.Entry<String, Long> entry : FluxConfig.modTransferLimits.entrySet()) {
            if (className.contains(entry.getKey().toLowerCase())) {
                // A configured value of -2 means unlimited
                return entry.getValue() == -2L ? Long.MAX_VALUE : entry.getValue();
            }
        }
        return FluxConfig.defaultTransferLimit;
    }

    private long remainingCycleBudget(long transferred, long targetLimit) {
        // For example limit 1000, target limit 400 and 150 already moved leave 250; once the moved
        // amount reaches the cap the budget is 0.
        long cycleLimit = getDisableLimit() ? targetLimit : Math.min(this.getLimit(), targetLimit);
        return transferred >= cycleLimit ? 0L : cycleLimit - transferred;
    }

    private BigNumber remainingExactCycleBudget(BigNumber transferred) {
        if (getDisableLimit()) {
            // Returns null when the limit is disabled; every caller checks getDisableLimit first,
            // so null never reaches quote or isEmpty.
            return null;
        }
        // A fresh value each call, so the subtraction below never changes the connector's limit.
        BigNumber limit = BigNumber.valueOf(this.getLimit());
        if (transferred != null && transferred.compareTo(limit) >= 0) {
            return new BigNumber(0L);
        }
        if (transferred == null || transferred.isEmpty()) {
            return limit;
        }
        // For example limit 1000 and 300 transferred leave 700.
        limit.subtract(transferred);
        return limit;
    }

    private void recordReceived(long amount) {
        if (amount <= 0L) {
            return;
        }
        received = saturatingAdd(received, amount);
        exactReceived.addEnergy(amount);
    }

    private void recordReceived(BigNumber amount) {
        if (amount == null || amount.isEmpty()) {
            return;
        }
        // The long mirror saturates, while the exact counter keeps the full amount for budget
        // checks.
        received = saturatingAdd(received, amount.getEnergyStoredLong());
        exactReceived.addEnergy(amount);
    }

    private void recordRemoved(long amount) {
        if (amount <= 0L) {
            return;
        }
        removed = saturatingAdd(removed, amount);
        exactRemoved.addEnergy(amount);
    }

    private void recordRemoved(BigNumber amount) {
        if (amount == null || amount.isEmpty()) {
            return;
        }
        removed = saturatingAdd(removed, amount.getEnergyStoredLong());
        exactRemoved.addEnergy(amount);
    }

    private static long saturatingAdd(long current, long amount) {
        // Caps at Long.MAX_VALUE instead of wrapping; for example Long.MAX_VALUE - 10 plus 20
        // gives Long.MAX_VALUE.
        return amount > 0L && current > Long.MAX_VALUE - amount ? Long.MAX_VALUE : current + amount;
    }

    private static long saturatingDifference(long positive, long negative) {
        // Clamps to Long.MIN_VALUE when positive - negative would wrap below it.
        if (negative > 0L && positive < Long.MIN_VALUE + negative) {
            return Long.MIN_VALUE;
        }
        return positive - negative;
    }
}
