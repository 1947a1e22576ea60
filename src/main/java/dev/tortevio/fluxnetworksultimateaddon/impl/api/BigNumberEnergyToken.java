package dev.tortevio.fluxnetworksultimateaddon.impl.api;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.IBigNumberEnergyStorage;

import net.minecraftforge.common.capabilities.CapabilityToken;

/**
 * Forge {@link CapabilityToken} subclass for {@link IBigNumberEnergyStorage}.
 */
public final class BigNumberEnergyToken extends CapabilityToken<IBigNumberEnergyStorage> {
}
