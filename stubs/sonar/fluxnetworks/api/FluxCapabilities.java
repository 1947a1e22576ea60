// Stand-in for the host mod's FluxCapabilities: the host's long energy capability and the add-on's big-number one.
package sonar.fluxnetworks.api;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.BigNumberEnergyToken;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.IBigNumberEnergyStorage;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

import sonar.fluxnetworks.api.energy.IFNEnergyStorage;

public final class FluxCapabilities {
    public static final Capability<IFNEnergyStorage> FN_ENERGY_STORAGE =
            CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<IBigNumberEnergyStorage> BIG_NUMBER_ENERGY =
            CapabilityManager.get(new BigNumberEnergyToken());

    private FluxCapabilities() {
    }
}
