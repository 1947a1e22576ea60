/*
 * Declares reading a request, checking an accepted amount, and committing it.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.connection;

public interface RawTickStorage {
    long request();

    boolean canAccept(long accepted);

    void commit(long accepted);
}
