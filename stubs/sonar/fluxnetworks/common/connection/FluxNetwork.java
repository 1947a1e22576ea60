// Stand-in for the host mod's FluxNetwork: the network API; this base is the invalid placeholder returned for unknown ids.
package sonar.fluxnetworks.common.connection;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import net.minecraft.world.entity.player.Player;

public class FluxNetwork {
    public static final FluxNetwork INVALID = new FluxNetwork();

    private final NetworkStatistics mStatistics = new NetworkStatistics();

    protected FluxNetwork() {
    }

    public int getNetworkID() {
        return -1;
    }

    public String getNetworkName() {
        return "";
    }

    public int getNetworkColor() {
        return 0xB2B2B2;
    }

    public boolean isValid() {
        return false;
    }

    /** Most energy a plug may hold in its buffer. */
    public long getBufferLimiter() {
        return 0;
    }

    public NetworkStatistics getStatistics() {
        return mStatistics;
    }

    public boolean canPlayerAccess(Player player) {
        return false;
    }

    /** Takes big-number energy from outside into the network; returns what was (or would be) taken. */
    public BigNumber addEnergyContainer(BigNumber amount, boolean simulate) {
        return new BigNumber(0L);
    }
}
