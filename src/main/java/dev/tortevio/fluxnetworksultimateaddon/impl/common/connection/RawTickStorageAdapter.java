/*
 * Adapts a transfer handler and its device to ServerFluxNetwork.RawTickStorage, not the same-named
 * interface in this package. request reads the handler's request, canAccept routes acceptance
 * through the handler's kind, and commit records the amount on the handler and then flags the
 * device's energy as changed.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.connection;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.InternalBigNumberTransfer;

import sonar.fluxnetworks.common.connection.ServerFluxNetwork;
import sonar.fluxnetworks.common.connection.TransferHandler;
import sonar.fluxnetworks.common.device.FluxStorageHandler;
import sonar.fluxnetworks.common.device.TileFluxDevice;

public class RawTickStorageAdapter implements ServerFluxNetwork.RawTickStorage {
    public final TransferHandler handler;
    public final TileFluxDevice storage;
    public final ServerFluxNetwork network;

    public RawTickStorageAdapter(ServerFluxNetwork network, TransferHandler handler, TileFluxDevice storage) {
        this.network = network;
        this.handler = handler;
        this.storage = storage;
    }

    public long request() {
        return this.handler.getRequest();
    }

    public boolean canAccept(long accepted) {
        // ultimate storages decide for themselves; big-number transfers never take raw ticks
        if (this.handler instanceof FluxStorageHandler.Ultimate ultimate) {
            return ultimate.canAddRawTick(accepted);
        }
        // Every other handler kind accepts any amount here.
        return !(this.handler instanceof InternalBigNumberTransfer);
    }

    public void commit(long accepted) {
        this.handler.commitRawTick(accepted);
        // Follows every commit, so each committed amount also marks the device's energy as
        // changed.
        this.storage.markEnergyChanged();
    }
}
