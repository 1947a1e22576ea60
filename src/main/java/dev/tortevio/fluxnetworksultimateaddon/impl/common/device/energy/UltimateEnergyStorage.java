/*
 * Holds one BigNumber container as a controller's energy and hands arithmetic, quoting and
 * extraction to it. Every positive add funnels into addEnergy(BigNumber), which also counts
 * additions that are small and far below the current total as swallowed, while still storing them.
 * setEnergy and setStateLevel swap in a new container, whereas replaceState and readNBT change the
 * existing one in place, so a reference from getContainer only tracks the latter. NBT holds the
 * container state, a version and the swallow count, and readNBT also accepts a legacy text energy
 * key.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import java.math.BigInteger;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * Flux Network Ultimate 能量存储，基于 BigNumber 容器。
 */
public class UltimateEnergyStorage {

    public static final int MAX_LEVEL = 9;

    /**
     * Replaced by setEnergy and setStateLevel, so do not cache this reference across those calls.
     */
    private BigNumber mContainer;
    /**
     * Only set from NBT in this class; writeNBT writes it back.
     */
    private long mVersion;
    /** 累计吞噬次数。 */
    private long mSwallowedCount;

    public UltimateEnergyStorage() {
        mContainer = new BigNumber(0L);
        mVersion = 0;
        mSwallowedCount = 0;
    }

    public UltimateEnergyStorage(BigInteger initialEnergy) {
        // A null or non-positive initialEnergy leaves the container empty.
        this();
        if (initialEnergy != null && initialEnergy.signum() > 0) {
            addEnergy(initialEnergy);
        }
    }

    // ==================== 核心能量接口（BigNumber 精确） ====================

    /** 向控制器注入能量。 */
    public void addEnergy(BigInteger amount) {
        if (amount == null || amount.signum() <= 0) return;
        addEnergy(BigNumber.valueOf(amount));
    }

    public void addEnergy(long amount) {
        if (amount <= 0L) {
            return;
        }
        addEnergy(BigNumber.valueOf(amount));
    }

    /** 向控制器注入精确能量；被判定为吞噬时只计数，能量仍照常写入。 */
    public void addEnergy(BigNumber amount) {
        if (amount == null || amount.signum() <= 0) {
            return;
        }
        // The check runs before the add, so it compares against the total as it was before this
        // amount; the energy is stored either way.
        if (isSwallowed(amount)) {
            incrementSwallowedCount();
        }
        mContainer.addEnergy(amount);
    }

    /** 吞噬判定：控制器非空、新值小、且两者差距超出吞噬阈值。 */
    private boolean isSwallowed(BigNumber amount) {
        // Needs a non-zero store strictly greater than amount, with BigNumber's threshold test
        // deciding whether the gap counts as swallowing.
        return !mContainer.isZero()
            && mContainer.compareTo(amount) > 0
            && !BigNumber.isWithinSwallowThreshold(mContainer, amount);
    }

    private void incrementSwallowedCount() {
        // Saturates at Long.MAX_VALUE instead of wrapping negative.
        if (mSwallowedCount < Long.MAX_VALUE) {
            mSwallowedCount++;
        }
    }

    public boolean canAddEnergy(BigInteger amount) {
        if (amount == null || amount.signum() <= 0) return false;
        // 容量不受限，任何正值都可注入
        return true;
    }

    /** 从控制器提取能量，返回实际提取量。 */
    public BigInteger removeEnergy(BigInteger amount) {
        if (amount == null || amount.signum() <= 0) return BigInteger.ZERO;
        return mContainer.extractBigInteger(amount);
    }

    /** 设置控制器能量值。 */
    public void setEnergy(BigInteger energy) {
        // Builds a new container instead of clearing the old one; a null, zero or negative value
        // leaves the energy at zero.
        mContainer = new BigNumber(0L);
        if (energy != null && energy.signum() > 0) {
            mContainer.addEnergy(energy);
        }
    }

    public void replaceState(ContainerState state) {
        // Mutates the current container in place, unlike setEnergy.
        mContainer.fromContainerState(state);
    }

    public ContainerState getContainerState() {
        return mContainer.toContainerState();
    }

    /** 获取当前能量。 */
    public BigInteger getEnergy() {
        return mContainer.getEnergy();
    }

    /** 精确能量值。 */
    public Optional<BigInteger> getExactEnergy() {
        return mContainer.getExactEnergy();
    }
    public boolean hasExactEnergy() {
        return getExactEnergy().isPresent();
    }

    /** 用于显示的能量值。 */
    public BigInteger getDisplayEnergy() {
        return mContainer.getDisplayEnergy();
    }

    public BigNumber getContainer() {
        // Returns the live container, so energy added through it skips swallow counting.
        return mContainer;
    }

    public int getStateLevel() {
        return mContainer.getStateLevel();
    }

    public long getOverflowCount() {
        return mContainer.getOverflowCount();
    }

    public BigInteger getFinalOverflowCount() {
        // Always zero, whatever the container holds.
        return BigInteger.ZERO;
    }

    public boolean isInfinite() {
        // Any non-zero exponent counts as infinite, and isUncountable reports the same value.
        return !mContainer.isExponentZero();
    }

    public boolean isUncountable() {
        return isInfinite();
    }

    public long getVersion() {
        return mVersion;
    }

    /** 累计吞噬次数。 */
    public long getSwallowedCount() {
        return mSwallowedCount;
    }

    /** 设置吞噬计数，负值按 0 处理。 */
    public void setSwallowedCount(long count) {
        // For example, -5 becomes 0.
        mSwallowedCount = Math.max(0, count);
    }

    /** 忽略 level，将控制器重置为空容器。 */
    public void setStateLevel(int level) {
        mContainer = new BigNumber(0L);
    }

    // ==================== NBT 序列化 ====================

    public void writeNBT(CompoundTag tag) {
        // 提取 ContainerState 序列化
        // Only container_state is written, so the legacy energy_symbol key is only ever read.
        tag.m_128365_("container_state", mContainer.toContainerState().toTag());
        // The key names written here must match the ones readNBT checks.
        tag.m_128356_("version", mVersion);
        tag.m_128356_("swallowedCount", mSwallowedCount);
    }

    public void readNBT(CompoundTag tag) {
        // container_state wins when both keys exist; the legacy value is added on top of the
        // current energy rather than set.
        if (tag.m_128441_("container_state")) {
            // 提取 ContainerState 序列化
            mContainer.fromContainerState(ContainerState.fromTag(tag.m_128469_("container_state")));
        } else if (tag.m_128441_("energy_symbol")) {
            // 旧存档兼容：energy_symbol 为 BigInteger 文本
            String symbolString = tag.m_128461_("energy_symbol");
            if (symbolString != null && !symbolString.isBlank()) {
                try {
                    // Non-numeric text throws NumberFormatException, which is caught so that
                    // version and swallowedCount still load.
                    mContainer.addEnergy(new BigInteger(symbolString));
                } catch (Exception ignored) {
                    // 损坏数据不阻断其它字段加载
                }
            }
        }
        // Absent keys keep the current values instead of resetting them.
        if (tag.m_128441_("version")) {
            mVersion = tag.m_128454_("version");
        }
        if (tag.m_128441_("swallowedCount")) {
            mSwallowedCount = tag.m_128454_("swallowedCount");
        }
    }

    // ==================== 容器委托 ====================

    public long quoteChunk(long max) { return mContainer.quoteChunk(max); }
    /**
     * These forward to whichever container is current at call time.
     */
    public BigNumber quoteContainer(BigNumber max) { return mContainer.quoteContainer(max); }
    public BigNumber extractContainer(BigNumber max) { return mContainer.extractContainer(max); }
    public long extractChunk(long max) { return mContainer.extractChunk(max); }
    public BigInteger extractBigInteger(BigInteger max) { return mContainer.extractBigInteger(max); }
    public BigInteger quoteBigInteger(BigInteger max) { return mContainer.quoteBigInteger(max); }
}
