package dev.tortevio.fluxnetworksultimateaddon.impl.api.energy;

import java.util.Map;
import java.util.NavigableMap;

import net.minecraft.nbt.CompoundTag;

/**
 * Non-negative integer held as base-2^63 digits. Layer L holds the flat positions L * 65536 + i,
 * so the value is the sum of layers[L][i] * 2^(63 * (65536 * L + i)).
 *
 * <p>BigNumberStateCodec reads and writes the three fields by name, and BigNumber reads them
 * directly (package access). A decoded value may hold any longs; a negative long is read as its
 * unsigned value.</p>
 */
public final class AbsoluteInteger {

    static final int LAYER_LENGTH = 65536;
    /** Highest flat position the codec can hold: 32768 layers of 65536 digits. */
    static final long MAX_POSITION = 32768L * LAYER_LENGTH - 1;

    /** A layer may be null. */
    long[][] layers = new long[0][];
    /** One per layer, 0 for a null layer. */
    int[] nonZeroCounts = new int[0];
    /** Top non-zero flat position, or -1 for zero. */
    int highestPosition = -1;

    public AbsoluteInteger() {
    }

    /**
     * Builds the value from digits in [1, 2^63) keyed by position; a digit at key p lands at flat
     * position p - offset.
     */
    static AbsoluteInteger of(NavigableMap<Long, Long> digits, long offset) {
        AbsoluteInteger result = new AbsoluteInteger();
        if (digits.isEmpty()) {
            return result;
        }
        long top = digits.lastKey() - offset;
        if (top > MAX_POSITION) {
            throw new ArithmeticException("Energy level is too large");
        }
        int layerCount = (int) (top / LAYER_LENGTH) + 1;
        result.layers = new long[layerCount][];
        result.nonZeroCounts = new int[layerCount];
        for (Map.Entry<Long, Long> entry : digits.entrySet()) {
            int position = (int) (entry.getKey() - offset);
            int layer = position / LAYER_LENGTH;
            if (result.layers[layer] == null) {
                // Each layer is only as long as its top digit needs.
                long layerTop = digits.headMap(offset + (layer + 1L) * LAYER_LENGTH, false).lastKey() - offset;
                result.layers[layer] = new long[(int) (layerTop - (long) layer * LAYER_LENGTH) + 1];
            }
            result.layers[layer][position % LAYER_LENGTH] = entry.getValue();
            result.nonZeroCounts[layer]++;
        }
        result.highestPosition = (int) top;
        return result;
    }

    public boolean isZero() {
        return highestPosition < 0;
    }

    /** The value clamped to [0, Long.MAX_VALUE]. */
    long toLongSaturated() {
        if (highestPosition < 0) {
            return 0L;
        }
        long low = layers[0] == null || layers[0].length == 0 ? 0L : layers[0][0];
        return highestPosition > 0 || low < 0L ? Long.MAX_VALUE : low;
    }

    AbsoluteInteger copy() {
        AbsoluteInteger copy = new AbsoluteInteger();
        copy.layers = new long[layers.length][];
        for (int i = 0; i < layers.length; i++) {
            copy.layers[i] = layers[i] == null ? null : layers[i].clone();
        }
        copy.nonZeroCounts = nonZeroCounts.clone();
        copy.highestPosition = highestPosition;
        return copy;
    }

    /**
     * {"layer<N>": {"<index>": digit}} with the non-zero digits only; zero gives an empty tag.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        for (int layer = 0; layer < layers.length; layer++) {
            if (layers[layer] == null || nonZeroCounts[layer] == 0) {
                continue;
            }
            CompoundTag digits = new CompoundTag();
            for (int index = 0; index < layers[layer].length; index++) {
                if (layers[layer][index] != 0L) {
                    digits.m_128356_(Integer.toString(index), layers[layer][index]);
                }
            }
            tag.m_128365_("layer" + layer, digits);
        }
        return tag;
    }
}
