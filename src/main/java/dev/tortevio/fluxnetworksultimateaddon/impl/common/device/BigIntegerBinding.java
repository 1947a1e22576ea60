/*
 * Wraps an object found to have a public receiveEnergy(BigInteger, boolean) returning BigInteger,
 * so callers can push big amounts into it without knowing its type at compile time. bind checks
 * the methods once and keeps the Method handles together with the target. canReceive and receive
 * then invoke those handles, and any reflective failure becomes a refusal or a zero result instead
 * of an exception.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import java.lang.reflect.Method;
import java.math.BigInteger;

import javax.annotation.Nullable;

/**
 * 通过反射绑定的 BigInteger 接收方法，以及可选的可接收检查方法。
 */
public final class BigIntegerBinding {

    private final Object storage;
    private final Method receive;
    @Nullable
    private final Method canReceive;

    private BigIntegerBinding(Object storage, Method receive, @Nullable Method canReceive) {
        this.storage = storage;
        this.receive = receive;
        this.canReceive = canReceive;
    }

    /**
     * Binds a public receiveEnergy(BigInteger, boolean) returning BigInteger and, when the storage
     * has one, its public canReceive(). Null when there is no such receive method.
     */
    @Nullable
    public static BigIntegerBinding bind(@Nullable Object storage) {
        if (storage == null) {
            return null;
        }
        try {
            Method receive = storage.getClass().getMethod("receiveEnergy", BigInteger.class, boolean.class);
            if (receive.getReturnType() != BigInteger.class) {
                return null;
            }
            Method canReceive;
            try {
                canReceive = storage.getClass().getMethod("canReceive");
            } catch (NoSuchMethodException e) {
                canReceive = null;
            }
            // A canReceive() whose return type is not primitive boolean is dropped, and the
            // binding's own canReceive() then answers true.
            return new BigIntegerBinding(storage, receive,
                    canReceive != null && canReceive.getReturnType() == boolean.class ? canReceive : null);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public boolean canReceive() {
        try {
            // A missing check counts as permission, but a check that fails when called counts as a
            // refusal.
            return canReceive == null || (boolean) canReceive.invoke(storage);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public BigInteger receive(BigInteger amount, boolean simulate) {
        try {
            return (BigInteger) receive.invoke(storage, amount, simulate);
        } catch (ReflectiveOperationException e) {
            // A failed invocation is reported as nothing accepted.
            return BigInteger.ZERO;
        }
    }
}
