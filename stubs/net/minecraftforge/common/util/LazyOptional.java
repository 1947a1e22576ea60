// Stand-in for the loader's LazyOptional: a capability value resolved on first use that its owner
// can invalidate.
package net.minecraftforge.common.util;

import java.util.Objects;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T resolved;
    private boolean valid = true;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public boolean isPresent() {
        return supplier != null && valid;
    }

    public T orElse(T other) {
        if (!isPresent()) {
            return other;
        }
        if (resolved == null) {
            resolved = Objects.requireNonNull(supplier.get(), "LazyOptional supplier returned null");
        }
        return resolved;
    }

    /**
     * Only clears the valid flag; the loader's version also runs its invalidation listeners, which
     * this stub lacks.
     */
    public void invalidate() {
        valid = false;
    }
}
