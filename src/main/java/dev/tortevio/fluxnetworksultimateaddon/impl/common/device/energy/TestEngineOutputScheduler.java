/*
 * Distributes energy from a BigNumber source across six side slots, indexed 0..5, starting at a
 * rotating side and wrapping around. Long-valued paths first turn the source into a single long
 * offer, limited by a quota or by Long.MAX_VALUE for the generated variants. They then ask each
 * non-null target to simulate and then commit, while the preview paths run only the simulation
 * chain. The BigNumber container paths do the same on a deep copy of the source. Only transfer
 * extracts from the source; the transfer-style methods also return the next start side.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

/**
 * Side-based distribution over six targets with a rotating start side.
 *
 * <p>For long-valued dispatch the start cursor advances on every evaluation,
 * including one that has nothing to offer, so the first eligible side never
 * gains a permanent priority over the remaining five.
 */
public final class TestEngineOutputScheduler {

    private TestEngineOutputScheduler() {}

    @FunctionalInterface
    public interface Target {
        /**
         * Returns how much of offered the target would take (simulate true) or did take; the
         * scheduler clamps negative replies to zero and excess replies to the offer.
         */
        long receive(long offered, boolean simulate);
    }

    @FunctionalInterface
    public interface ContainerTarget {
        BigNumber receive(BigNumber offered, boolean simulate);
    }

    /** transferred is the value actually accepted by targets. */
    public record Result(long transferred, int nextStartSide) {}

    /** transferred is the value actually accepted by targets; the source itself is not modified. */
    public record ContainerResult(BigNumber transferred, int nextStartSide) {}

    /**
     * Executes quote, ordered dispatch, and source commit in one call.
     * Empty sides are represented as null entries in {@code targets},
     * so every side always owns a cursor slot.
     */
    public static Result transfer(
            BigNumber remainingSource,
            boolean hasPower,
            boolean isActive,
            long quota,
            int startSide,
            Target[] targets) {
        // Zero when unpowered, inactive or the quota is not positive; otherwise the source's quote
        // capped at quota.
        long available = available(remainingSource, hasPower, isActive, quota);
        Result result = dispatch(available, startSide, targets);
        // Extracts only what targets accepted, not the whole quote, and skips the call when
        // nothing moved.
        if (result.transferred() > 0L) {
            remainingSource.extractChunk(result.transferred());
        }
        return result;
    }

    /**
     * 按 0..5 轮转对 6 面容器目标先模拟后提交。
     * 无权限、关闭或源为空时直接短路，既不执行分发，也不推进轮转游标。
     */
    public static ContainerResult transferToContainer(
            BigNumber remainingSource,
            boolean hasPower,
            boolean isActive,
            int startSide,
            ContainerTarget[] targets) {
        // Unlike the long path, this early return keeps startSide unchanged, so the cursor does
        // not rotate while idle or empty.
        if (!hasPower || !isActive || remainingSource == null || remainingSource.isEmpty()) {
            return new ContainerResult(new BigNumber(0L), startSide);
        }
        // floorMod keeps negative cursors in range: startSide -1 starts at side 5, and the next
        // start is 0.
        int actualStart = Math.floorMod(startSide, 6);
        int nextStart = (actualStart + 1) % 6;
        // Dispatch draws from a copy, so remainingSource is not modified here.
        BigNumber available = remainingSource.deepCopy();
        BigNumber transferred = new BigNumber(0L);
        for (int i = 0; i < 6 && !available.isEmpty(); i++) {
            ContainerTarget target = targets[(actualStart + i) % 6];
            if (target == null) {
                continue;
            }
            // The simulated amount is capped at what is still available, and that capped amount is
            // what gets committed, so a target cannot take more than it quoted.
            BigNumber simulated = clamp(target.receive(available, true), available);
            if (simulated.isEmpty()) {
                continue;
            }
            BigNumber accepted = clamp(target.receive(simulated, false), simulated);
            if (!accepted.isEmpty()) {
                transferred.addEnergy(accepted);
                available.subtract(accepted);
            }
        }
        // Once past the early return, the cursor advances by one even if every side was null or
        // refused.
        return new ContainerResult(transferred, nextStart);
    }

    /** 只执行各面 simulate 链，不消耗源，也不推进轮转游标。 */
    public static BigNumber previewContainer(
            BigNumber remainingSource,
            boolean hasPower,
            boolean isActive,
            int startSide,
            ContainerTarget[] targets) {
        if (!hasPower || !isActive || remainingSource == null || remainingSource.isEmpty()) {
            return new BigNumber(0L);
        }
        // Uses the same rotation as transferToContainer but computes no next start, so previews
        // never shift priority.
        int actualStart = Math.floorMod(startSide, 6);
        BigNumber available = remainingSource.deepCopy();
        BigNumber offered = new BigNumber(0L);
        // Each side is asked only for what earlier sides' simulated acceptance left, matching the
        // order a real transfer would use.
        for (int i = 0; i < 6 && !available.isEmpty(); i++) {
            ContainerTarget target = targets[(actualStart + i) % 6];
            if (target == null) {
                continue;
            }
            BigNumber accepted = clamp(target.receive(available, true), available);
            if (!accepted.isEmpty()) {
                offered.addEnergy(accepted);
                available.subtract(accepted);
            }
        }
        return offered;
    }

    /** Computes a quota-limited total offer without mutating the source. */
    public static long preview(
            BigNumber remainingSource,
            boolean hasPower,
            boolean isActive,
            long quota,
            int startSide,
            Target[] targets) {
        long available = available(remainingSource, hasPower, isActive, quota);
        return previewDispatch(available, startSide, targets);
    }

    private static long available(
            BigNumber remainingSource,
            boolean hasPower,
            boolean isActive,
            long quota) {
        // remainingSource is consulted only when all three conditions hold.
        return hasPower && isActive && quota > 0L
                ? remainingSource.quoteChunk(quota)
                : 0L;
    }

    /**
     * 以 BigNumber 上限作为初始可供给值做两段分发；
     * 不修改该上限，正式扣除由调用方完成。
     */
    public static Result transferGenerated(
            boolean hasPower,
            boolean isActive,
            BigNumber initialSource,
            int startSide,
            Target[] targets) {
        long available = quoteAvailable(initialSource, hasPower, isActive);
        return dispatch(available, startSide, targets);
    }

    /** 与 transferGenerated 使用相同的可供给值，但只做模拟，不修改源或真实能量。 */
    public static long previewGenerated(
            boolean hasPower,
            boolean isActive,
            BigNumber initialSource,
            int startSide,
            Target[] targets) {
        long available = quoteAvailable(initialSource, hasPower, isActive);
        return previewDispatch(available, startSide, targets);
    }

    /**
     * Caps the quote at Long.MAX_VALUE, the largest offer a long dispatch can carry.
     */
    private static long quoteAvailable(BigNumber initialSource, boolean hasPower, boolean isActive) {
        if (!hasPower || !isActive || initialSource == null || initialSource.isEmpty()) {
            return 0L;
        }
        return initialSource.quoteChunk(Long.MAX_VALUE);
    }

    private static Result dispatch(long available, int startSide, Target[] targets) {
        int actualStart = Math.floorMod(startSide, 6);
        // nextStart is fixed before the empty check, so an evaluation with nothing to offer still
        // rotates the cursor.
        int nextStart = (actualStart + 1) % 6;
        if (available <= 0L) {
            return new Result(0L, nextStart);
        }

        long transferred = 0L;
        // Stops once transferred reaches available, and each later side is offered only the
        // remainder; for example, with 100 available, side 2 accepts 60 and side 3 is then offered
        // 40.
        for (int i = 0; i < 6 && transferred < available; i++) {
            Target target = targets[(actualStart + i) % 6];
            if (target == null) {
                continue;
            }
            long offered = available - transferred;
            long preview = clamp(target.receive(offered, true), offered);
            if (preview <= 0L) {
                continue;
            }
            // The commit is capped at the simulated amount, so a target cannot take more than it
            // previewed.
            long result = clamp(target.receive(preview, false), preview);
            // saturatingAdd keeps the running total at or below available.
            transferred = saturatingAdd(transferred, result, available);
        }
        return new Result(transferred, nextStart);
    }

    private static long previewDispatch(long available, int startSide, Target[] targets) {
        if (available <= 0L) return 0L;
        int actualStart = Math.floorMod(startSide, 6);
        long offered = 0L;
        for (int i = 0; i < 6 && offered < available; i++) {
            Target target = targets[(actualStart + i) % 6];
            if (target == null) continue;
            long request = available - offered;
            long preview = clamp(target.receive(request, true), request);
            // Sums previews without committing, so each side is asked on the assumption that
            // earlier sides took their previewed share.
            offered = saturatingAdd(offered, preview, available);
        }
        return offered;
    }

    private static BigNumber clamp(BigNumber value, BigNumber cap) {
        // Null or non-positive replies become a fresh zero, and replies above cap return a copy of
        // cap; otherwise the target's own object is returned.
        if (value == null || value.signum() <= 0) return new BigNumber(0L);
        return value.compareTo(cap) > 0 ? cap.deepCopy() : value;
    }

    private static long clamp(long accepted, long offered) {
        if (accepted <= 0L) return 0L;
        return Math.min(accepted, offered);
    }

    private static long saturatingAdd(long left, long right, long cap) {
        // Comparing against cap - left avoids overflowing left + right; with left 70, right 50 and
        // cap 100 it returns 100. This relies on 0 <= left <= cap, which the dispatch loops keep.
        if (right >= cap - left) return cap;
        return left + right;
    }
}
