// Stand-in for the host mod's FluxNetworks: its id, device menu type, creative tab and game-event hooks (network ticks, player data).
package sonar.fluxnetworks;

import dev.tortevio.fluxnetworksultimateaddon.impl.client.gui.GuiUltimateFluxStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;

import sonar.fluxnetworks.client.gui.GuiFluxDeviceHome;
import sonar.fluxnetworks.common.capability.FluxPlayer;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.device.TileFluxDevice;
import sonar.fluxnetworks.common.util.FluxUtils;

public final class FluxNetworks {
    public static final String MODID = "fluxnetworks";

    /** The device menu; the client builds it from the device position written by TileFluxDevice.onPlayerInteract. */
    public static final MenuType<FluxMenu> FLUX_MENU = IForgeMenuType.create((containerId, inventory, buf) ->
            new FluxMenu(FluxNetworks.FLUX_MENU, containerId, inventory,
                    (TileFluxDevice) inventory.f_35978_.m_9236_().m_7702_(buf.readBlockPos())));

    public static final CreativeModeTab CREATIVE_TAB = new CreativeModeTab();

    private FluxNetworks() {
    }

    /** Registers the host's menu, its screen and its game-event listeners. */
    public static void bootstrap() {
        BuiltInRegistries.MENU.register(new ResourceLocation(MODID, "flux_menu"), FLUX_MENU);
        // An ultimate storage's device menu opens on the add-on's home tab; other devices on the host's.
        MenuScreens.register(FLUX_MENU, (menu, inventory, title) -> menu.mProvider instanceof TileUltimateFluxStorage
                ? new GuiUltimateFluxStorage(menu, inventory.f_35978_) : new GuiFluxDeviceHome(menu, inventory.f_35978_));
        MinecraftForge.EVENT_BUS.addListener(TickEvent.ServerTickEvent.class, event -> {
            FluxNetworkData data = event.phase == TickEvent.Phase.END ? FluxNetworkData.get() : null;
            if (data != null) {
                data.onEndServerTick();
            }
        });
        MinecraftForge.EVENT_BUS.addListener(AttachCapabilitiesEvent.class, event -> {
            if (event.getObject() instanceof Player) {
                event.attach(FluxPlayer.FLUX_PLAYER, new FluxPlayer());
            }
        });
    }

    /** Copies the flux data of a player to its respawned (or reloaded) copy. */
    public static void clonePlayer(Player original, Player clone) {
        FluxPlayer from = FluxUtils.get(original, FluxPlayer.FLUX_PLAYER);
        FluxPlayer to = FluxUtils.get(clone, FluxPlayer.FLUX_PLAYER);
        if (from != null && to != null) {
            to.copy(from);
        }
    }
}
