/*
 * Loads the mod into a test world and checks that registration works end to end. It confirms the
 * big-number capability, the Mekanism connector, the menu type and a block translation are
 * present. It then places every block item in a row along x, checking each device's class and
 * ticker, and later finds earlier devices by working back from x. Finally, it checks that only the
 * creative tab's engine stack is authorized, and which screen opens when a device is used.
 */
package dev.tortevio.fluxnetworksultimateaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.impl.client.gui.GuiUltimateFluxStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TilePersonalNetworkInterface;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileTestEngine;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxPlug;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxPoint;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.integration.energy.MekanismEnergyTarget;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.item.TestEngineItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.api.energy.EnergyConnectors;
import sonar.fluxnetworks.client.gui.GuiFluxDeviceHome;
import sonar.fluxnetworks.register.RegistryBlockEntityTypes;
import sonar.fluxnetworks.register.RegistryBlocks;
import sonar.fluxnetworks.register.RegistryItems;
import sonar.fluxnetworks.register.RegistryMenuTypes;

class FluxNetworksUltimateAddonTest {

    @Test
    void loadingTheModRegistersEverythingAndEachBlockPlacesItsDevice() {
        TestWorld world = TestWorld.create();
        assertTrue(FluxCapabilities.BIG_NUMBER_ENERGY.isRegistered());
        assertTrue(EnergyConnectors.all().contains(MekanismEnergyTarget.CONNECTOR));
        assertNotNull(RegistryMenuTypes.TEST_ENGINE_MENU.get());
        assertEquals("Test Engine", Component.translatable("block.fluxnetworks.test_engine").getString());

        // x is the next free column; each per-state device advances it by one, so with N states
        // the loop fills columns 0 to 3N-1.
        int x = 0;
        for (int state = 0; state < RegistryBlocks.ENERGY_STATES; state++) {
            assertDevice(world, RegistryItems.ULTIMATE_FLUX_PLUGS[state].get(), new BlockPos(x++, 64, 0),
                    TileUltimateFluxPlug.class);
            assertDevice(world, RegistryItems.ULTIMATE_FLUX_POINTS[state].get(), new BlockPos(x++, 64, 0),
                    TileUltimateFluxPoint.class);
            assertDevice(world, RegistryItems.PERSONAL_NETWORK_INTERFACES[state].get(), new BlockPos(x++, 64, 0),
                    TilePersonalNetworkInterface.class);
            // After three placements in a state, that state's plug sits at x - 3. In state 0, for
            // example, x is 3 and the plug is at column 0, so the check ties the placed block to
            // the type with its own index.
            assertEquals(RegistryBlockEntityTypes.ULTIMATE_FLUX_PLUGS[state].get(),
                    world.blockEntity(new BlockPos(x - 3, 64, 0)).getType());
        }
        assertDevice(world, RegistryItems.ULTIMATE_FLUX_STORAGE.get(), new BlockPos(x++, 64, 0),
                TileUltimateFluxStorage.class);

        // Only the creative tab's stack authorizes an engine; a plain engine item does not.
        TileTestEngine authorized = TestScreens.placeAuthorizedEngine(world, new BlockPos(x++, 64, 0));
        // The plain engine takes column x without advancing it, which puts the authorized engine
        // at x - 1 and the storage at x - 2 for the screen check below.
        TileTestEngine plain = world.place(RegistryItems.TEST_ENGINE, new BlockPos(x, 64, 0));
        assertTrue(authorized.isAuthorized());
        assertFalse(plain.isAuthorized());
        // A default stack of the engine item is not authorized, so authorization comes from the
        // stack itself and not from the item type.
        assertFalse(TestEngineItem.isAuthorized(new ItemStack(RegistryItems.TEST_ENGINE.get())));

        // The host's device menu opens the add-on's home tab for an ultimate storage only.
        assertInstanceOf(GuiUltimateFluxStorage.class, TestScreens.use(world, new BlockPos(x - 2, 64, 0)));
        // Column 0 holds the state-0 plug, which must open exactly the host's home screen class
        // and not a subclass.
        assertEquals(GuiFluxDeviceHome.class, TestScreens.use(world, new BlockPos(0, 64, 0)).getClass());
    }

    /**
     * Places the item, checks the block entity's class, and checks that its block gives a ticker
     * for the device's own type but null for the test engine type.
     */
    private static void assertDevice(TestWorld world, Item item, BlockPos pos,
                                     Class<? extends BlockEntity> type) {
        BlockEntity device = world.place(new ItemStack(item), pos);
        assertInstanceOf(type, device);
        EntityBlock block = (EntityBlock) device.getBlockState().getBlock();
        assertNotNull(block.m_142354_(world.level, device.getBlockState(), device.getType()));
        // A block only ticks its own state's type.
        assertNull(block.m_142354_(world.level, device.getBlockState(), RegistryBlockEntityTypes.TEST_ENGINE.get()));
    }
}
