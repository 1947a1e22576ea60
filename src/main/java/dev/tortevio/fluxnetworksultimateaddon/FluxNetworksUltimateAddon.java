/*
 * Forge mod entry point whose constructor wires everything onto the mod event bus. It first
 * attaches Flux Networks' deferred registers, then adds four listeners: capability registration,
 * common setup, creative-tab filling and client setup. The common-setup listener adds a Mekanism
 * energy connector only when Mekanism is loaded. The client-setup listener binds the test engine
 * menu type to its screen.
 */
package dev.tortevio.fluxnetworksultimateaddon;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.IBigNumberEnergyStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.client.gui.TestEngineScreen;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.integration.energy.MekanismEnergyTarget;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.item.TestEngineItem;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sonar.fluxnetworks.FluxNetworks;
import sonar.fluxnetworks.api.energy.EnergyConnectors;
import sonar.fluxnetworks.register.RegistryBlockEntityTypes;
import sonar.fluxnetworks.register.RegistryBlocks;
import sonar.fluxnetworks.register.RegistryItems;
import sonar.fluxnetworks.register.RegistryMenuTypes;

@Mod(FluxNetworksUltimateAddon.MOD_ID)
public final class FluxNetworksUltimateAddon {

    public static final String MOD_ID = "fluxnetworks_ultimate_addon";

    private static final Logger LOGGER = LogManager.getLogger("FluxNetworksUltimateAddon");

    public FluxNetworksUltimateAddon() {
        // The mod-specific bus, not the game event bus; every listener below is added here.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // These registers must be attached during construction, because registry events fire after
        // mod construction and entries attached later are missed.
        RegistryBlocks.BLOCKS.register(bus);
        RegistryItems.ITEMS.register(bus);
        RegistryBlockEntityTypes.BLOCK_ENTITY_TYPES.register(bus);
        RegistryMenuTypes.MENU_TYPES.register(bus);
        // Registering the interface lets capability tokens for IBigNumberEnergyStorage resolve to
        // a live capability.
        bus.addListener(RegisterCapabilitiesEvent.class, event -> event.register(IBigNumberEnergyStorage.class));
        bus.addListener(FMLCommonSetupEvent.class, event -> event.enqueueWork(() -> {
            // This check keeps MekanismEnergyTarget from being touched when Mekanism is absent.
            if (ModList.get().isLoaded("mekanism")) {
                EnergyConnectors.register(MekanismEnergyTarget.CONNECTOR);
            }
        }));
        bus.addListener(BuildCreativeModeTabContentsEvent.class, event -> {
            // Reference comparison, so the authorized stack is offered in the Flux Networks tab
            // and in no other.
            if (event.getTab() == FluxNetworks.CREATIVE_TAB) {
                event.accept(TestEngineItem.createAuthorizedStack());
            }
        });
        bus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(() -> {
            // The .get() call is valid here because registries are filled before client setup
            // runs.
            MenuScreens.register(RegistryMenuTypes.TEST_ENGINE_MENU.get(), TestEngineScreen::new);
        }));
        LOGGER.info("Flux Networks Ultimate Addon loaded for Flux Networks 7.2.1.15");
    }
}
