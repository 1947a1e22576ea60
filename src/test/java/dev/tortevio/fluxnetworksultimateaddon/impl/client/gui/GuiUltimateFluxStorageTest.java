/*
 * Opens the ultimate flux storage screen on a test world and reads back what it draws and what it
 * shows on hover. The tests cover the home tab's stored amount, level, exponent, flows and time to
 * empty, the level-up overlay, the access check on the network's devices, and the special
 * time-to-empty rows. Drawn rows are found by their offset from the "Stored" label, so the rows
 * after it must keep their order.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.client.gui;

import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.draw;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.hover;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.storageOnNetwork;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.tick;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.FluxCapabilities;

class GuiUltimateFluxStorageTest {

    @Test
    void homeTabShowsStoreAndFlowsAndTheLevelUpOverlayWhenTheLevelRises() {
        TestWorld world = TestWorld.create();
        // One billion FE stored with 1000 FE/t in and 5000 FE/t out, so the store drains by a net
        // 4000 FE each tick.
        TileUltimateFluxStorage storage = storageOnNetwork(world, new BigNumber(1_000_000_000L), 1000, 5000);
        Screen screen = use(world, storage.m_58899_());
        assertInstanceOf(GuiUltimateFluxStorage.class, screen);
        tick(world, screen, 20);
        long stored = storage.getContainer().getEnergyStoredLong();
        // Seconds to empty are the stored amount over the net 4000 FE/t, then over 20 ticks a
        // second; e.g. 999,920,000 FE gives 12,499 s, drawn as "3h 28min 19s".
        long seconds = stored / 4000 / 20;
        List<String> drawn = draw(screen, -1, -1);
        // The row after the label holds the amount; the pattern fixes only the leading digits, so
        // the exact drain after 20 ticks does not matter.
        assertTrue(drawn.get(drawn.indexOf("Stored") + 1).matches("9\\.99\\d*E8 FE"), drawn.toString());
        assertEquals(List.of("Energy level: 0", "Exponent: 0", "Network input: 1E3 FE/t", "Network output: 5E3 FE/t",
                "Time to empty: " + seconds / 3600 + "h " + seconds % 3600 / 60 + "min " + seconds % 60 + "s"),
                drawn.subList(drawn.indexOf("Stored") + 2, drawn.indexOf("Stored") + 7));
        try {
            assertEquals("tooltip:Lowest level equivalent: " + drawn.get(drawn.indexOf("Stored") + 1)
                    + " | Hold Shift for details", hover(screen, "Stored"));
            // Shift is static screen state shared by all tests, so the finally block clears it
            // even when an assertion fails.
            Screen.setShiftDown(true);
            assertTrue(hover(screen, "Stored").contains(" | Exact value: " + stored + " FE | "));
        } finally {
            Screen.setShiftDown(false);
        }

        // One FE at energy level 1, once received, lifts the storage from level 0 to level 1.
        BigNumber levelOne = new BigNumber(1L);
        levelOne.setEnergyLevel("1");
        storage.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, Direction.UP).orElse(null)
                .receiveEnergy(levelOne, false);
        // The overlay does not appear until the screen has ticked once after the rise, and it is
        // gone again 40 ticks later.
        assertFalse(draw(screen, -1, -1).contains("Energy level 1 reached!"));
        tick(world, screen, 1);
        assertTrue(draw(screen, -1, -1).containsAll(List.of("Energy level: 1", "Energy level 1 reached!")));
        tick(world, screen, 40);
        assertFalse(draw(screen, -1, -1).contains("Energy level 1 reached!"));
        // Opening a storage that already stands at a level is no rise.
        Screen reopened = use(world, storage.m_58899_());
        tick(world, reopened, 1);
        assertFalse(draw(reopened, -1, -1).contains("Energy level 1 reached!"));
    }

    @Test
    void onlyMembersOfTheNetworkMayUseItsUltimateStoragePlugAndPoint() {
        TestWorld world = TestWorld.create();
        storageOnNetwork(world, new BigNumber(1000L), 0, 0);
        ServerPlayer other = new ServerPlayer(world.level, UUID.randomUUID());
        // Each position holds one of the network's devices; a player with a random id, not a
        // member, uses it and must be told "Access denied".
        for (BlockPos pos : List.of(new BlockPos(0, 64, 0), new BlockPos(4, 64, 0), new BlockPos(-4, 64, 0))) {
            world.level.m_8055_(pos).getBlock().m_6227_(world.level.m_8055_(pos), world.level, pos, other,
                    InteractionHand.MAIN_HAND);
            assertEquals("Access denied", other.lastMessage().getString(), pos.toString());
        }
    }

    @Test
    void timeToEmptyIsNeverFullOutOfRangeOrZeroSeconds() {
        // With no output the row reads "Never full"; 1E400 is beyond what the row can show; 30,000
        // FE drained at a net 4000 FE/t is empty after 8 ticks.
        assertEquals("Never full", timeLine(new BigNumber(1000L), 1000, 0, false));
        assertEquals("Time to empty: Out of range", timeLine(new BigNumber("1E400"), 1000, 5000, false));
        assertEquals("Time to empty: 0 s", timeLine(new BigNumber(30_000L), 1000, 5000, true));
    }

    /** The time row after 20 screen ticks, the world ticked with it or, drained, until the store is empty. */
    private static String timeLine(BigNumber stored, long input, long output, boolean drained) {
        TestWorld world = TestWorld.create();
        TileUltimateFluxStorage storage = storageOnNetwork(world, stored, input, output);
        // Drained cases tick only the world, and only before the screen opens, until the container
        // is empty.
        while (drained && !storage.getContainer().isEmpty()) {
            world.tick(1);
        }
        Screen screen = use(world, storage.m_58899_());
        for (int i = 0; i < 20; i++) {
            // A drained store gets no more world ticks, so the screen sees it at zero for all 20
            // ticks.
            if (!drained) {
                world.tick(1);
            }
            screen.tick();
        }
        List<String> drawn = draw(screen, -1, -1);
        // Offset 6 is the time row: level, exponent, input and output come first at offsets 2 to
        // 5.
        return drawn.get(drawn.indexOf("Stored") + 6);
    }
}
