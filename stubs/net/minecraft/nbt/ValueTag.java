// Stand-in for the game's primitive tags (byte, int, long, string, byte array, int array): one
// typed value.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        if (value instanceof byte[] bytes) {
            return new ValueTag(id, bytes.clone());
        }
        if (value instanceof int[] ints) {
            return new ValueTag(id, ints.clone());
        }
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ValueTag tag && tag.id == id && Objects.deepEquals(tag.value, value);
    }

    @Override
    public int hashCode() {
        return id * 31 + Arrays.deepHashCode(new Object[] {value});
    }

    @Override
    public String toString() {
        if (value instanceof byte[] bytes) {
            // Only the length is shown; the game's byte array tag prints every value.
            return "[B; " + bytes.length + " bytes]";
        }
        if (value instanceof int[] ints) {
            return Arrays.toString(ints);
        }
        return value instanceof String ? '"' + (String) value + '"' : String.valueOf(value);
    }
}
