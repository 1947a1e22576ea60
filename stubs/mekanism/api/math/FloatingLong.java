// Stand-in for Mekanism's FloatingLong: an energy amount (here a whole, non-negative long).
package mekanism.api.math;

public final class FloatingLong {
    private final long value;

    private FloatingLong(long value) {
        this.value = value;
    }

    public static FloatingLong create(long value) {
        return new FloatingLong(Math.max(0L, value));
    }

    public long longValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
