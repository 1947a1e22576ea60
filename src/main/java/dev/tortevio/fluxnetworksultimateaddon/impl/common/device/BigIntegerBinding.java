package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * 通过反射绑定的 BigInteger 接收方法，以及可选的可接收检查方法。
 */
final class BigIntegerBinding {

    private final Object storage;
    private final Method receive;
    @Nullable
    private final Method canReceive;

    private BigIntegerBinding(Object storage, Method receive, @Nullable Method canReceive) {
        this.storage = storage;
        this.receive = receive;
        this.canReceive = canReceive;
    }
}
