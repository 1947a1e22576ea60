// Stand-in for the host mod's FluxPlayer: the per-player capability, whose data is the add-on's FluxPlayerData.
package sonar.fluxnetworks.common.capability;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.data.FluxPlayerData;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public class FluxPlayer extends FluxPlayerData {
    public static final Capability<FluxPlayer> FLUX_PLAYER = CapabilityManager.get(new CapabilityToken<>() {});
}
