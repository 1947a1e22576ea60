// Stand-in for the loader's ForgeCapabilities: the loader's own energy capability.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;

public final class ForgeCapabilities {
    public static final Capability<IEnergyStorage> ENERGY = CapabilityManager.get(new CapabilityToken<>() {});

    private ForgeCapabilities() {
    }
}
