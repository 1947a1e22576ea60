/*
 * Contract for handlers whose buffer is held as a BigNumber, which callers can read, add to and
 * take from. The request and drain defaults report zero unless an implementer overrides them.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

public interface InternalBigNumberTransfer {
    BigNumber getBufferContainer();

    void addToBufferContainer(BigNumber energy);

    BigNumber removeFromBufferContainer(BigNumber maximum);

    default BigNumber getBufferContainerRequest(BigNumber available) {
        return new BigNumber(0L);
    }

    default long getBufferContainerRequestLong() {
        return 0L;
    }

    default BigNumber drainExternalOutputContainer() {
        return new BigNumber(0L);
    }
}
