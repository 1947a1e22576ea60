// Stand-in for the host mod's ClientCache: the client's view of the networks; in this single-process stand-in it reads the server's data.
package sonar.fluxnetworks.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

import sonar.fluxnetworks.common.connection.FluxNetwork;
import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.connection.ServerFluxNetwork;

public final class ClientCache {
    private ClientCache() {
    }

    /** Never null: unknown ids give the invalid placeholder. */
    public static FluxNetwork getNetwork(int id) {
        return FluxNetworkData.getNetwork(id);
    }

    /** The networks the player may use, in creation order. */
    public static List<FluxNetwork> getAccessibleNetworks(Player player) {
        List<FluxNetwork> list = new ArrayList<>();
        FluxNetworkData data = FluxNetworkData.get();
        if (data != null) {
            for (ServerFluxNetwork network : data.getAllNetworks()) {
                if (network.canPlayerAccess(player)) {
                    list.add(network);
                }
            }
        }
        return list;
    }
}
