/*
 * Tests the creative test engine, which pushes a configured amount every tick. Unbound, it fills
 * big-number neighbours first and gives the shortfall to ordinary ones, starting each tick on the
 * next side. Bound to an existing network, it gives everything to that network, and an id with no
 * network behind it falls back to the neighbours. It also checks that only authorized, enabled
 * engines run, and that configuration, last output and next start side survive a save and reload.
 * The helpers place an authorized engine with a per-tick amount and network id, put a neighbour
 * with a rate, and read a neighbour's received total.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.TestScreens;
import dev.tortevio.fluxnetworksultimateaddon.TestWorld;
import dev.tortevio.fluxnetworksultimateaddon.Neighbours;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.connection.ServerFluxNetwork;
import sonar.fluxnetworks.register.RegistryBlocks;
import sonar.fluxnetworks.register.RegistryItems;

class TileTestEngineTest {
    private static final BlockPos ENGINE = new BlockPos(0, 64, 0);

    /**
     * Each test gets its own world, because JUnit creates a fresh instance for every test method
     * by default.
     */
    private final TestWorld world = TestWorld.create();

    private TileTestEngine authorizedEngine(String perTick, int networkId) {
        TileTestEngine engine = TestScreens.placeAuthorizedEngine(world, ENGINE);
        // Enables the engine with the per-tick amount and network id; the tests pass 0 or 7 where
        // no network was created and a real id where one was.
        engine.applyConfiguration(true, new BigNumber(perTick).toContainerState(), networkId);
        return engine;
    }

    private <T extends Neighbours.Neighbour> T put(Neighbours.NeighbourBlock block, Direction side, long rate) {
        T neighbour = world.put(block, ENGINE.relative(side));
        neighbour.mRate = rate;
        return neighbour;
    }

    private static long total(Neighbours.Neighbour neighbour) {
        // The running total the neighbour has received, read as a long.
        return neighbour.mTotal.getEnergyStoredLong();
    }

    @Test
    void creativeEngineFeedsBigNumberNeighboursFirstAndTheShortfallToOrdinaryOnes() {
        TileTestEngine engine = authorizedEngine("6000", 0);
        Neighbours.Neighbour forge = put(Neighbours.CONSUMER, Direction.DOWN, 5000);
        Neighbours.Neighbour big = put(Neighbours.BIG_CONSUMER, Direction.EAST, 4000);
        // Of 6000 this tick, the big consumer takes its full rate of 4000 first, and the Forge
        // consumer gets only the 2000 left over despite its rate of 5000.
        world.tick(1);
        assertEquals(4000, total(big));
        assertEquals(2000, total(forge));
        assertEquals("6000 FE", engine.getLastTickOutput().toCalculationString());
    }

    @Test
    void ordinaryNeighboursTakeTurnsAndMekanismBlocksGoThroughMekanism() {
        TileTestEngine engine = authorizedEngine("5000", 0);
        Neighbours.Neighbour down = put(Neighbours.CONSUMER, Direction.DOWN, 5000);
        Neighbours.Neighbour up = put(Neighbours.CONSUMER, Direction.UP, 5000);
        // The 5000 a tick covers only one consumer, so each gets one whole tick and ends at 5000.
        // The start side advances once per tick, reaching 2 after two ticks.
        world.tick(2);
        assertEquals(5000, total(down));
        assertEquals(5000, total(up));
        assertEquals(2, engine.getNextStartSide());

        world.level.removeBlock(ENGINE.relative(Direction.DOWN));
        world.level.removeBlock(ENGINE.relative(Direction.UP));
        Neighbours.EnergyCube cube = put(Neighbours.ENERGY_CUBE, Direction.NORTH, 3000);
        // The cube also accepts Forge energy, yet its 3000 all arrives through the Mekanism path
        // and none through Forge.
        cube.mForgeToo = true;
        world.tick(1);
        assertEquals(3000, total(cube));
        assertEquals(0, cube.mViaForge);
    }

    @Test
    void boundEngineGivesEverythingToItsNetworkAndNothingToNeighbours() {
        ServerFluxNetwork network = FluxNetworkData.get().createNetwork(world.player, "n", 0);
        // Bound with 1e25 a tick, but nothing on the network can store it yet.
        TileTestEngine engine = authorizedEngine("1e25", network.getNetworkID());
        Neighbours.Neighbour forge = put(Neighbours.CONSUMER, Direction.NORTH, 5000);
        Neighbours.Neighbour big = put(Neighbours.BIG_CONSUMER, Direction.UP, 5000);
        world.tick(1);
        // a network that takes nothing leaves no shortfall for the neighbours
        assertEquals("0 FE", engine.getLastTickOutput().toCalculationString());

        TileUltimateFluxStorage storage = world.place(RegistryItems.ULTIMATE_FLUX_STORAGE, new BlockPos(9, 64, 9));
        storage.connect(network);
        // Two ticks of 1e25 leave 2e25 in the storage, while the network's input statistic shows a
        // single tick's 1e25; neighbours still receive nothing.
        world.tick(2);
        assertEquals("20000000000000000000000000 FE", storage.getContainer().toCalculationString());
        assertEquals("10000000000000000000000000 FE", network.getStatistics().energyInputContainer.toCalculationString());
        assertEquals(0, total(forge) + total(big));

        // an id with no network behind it falls back to the neighbours
        engine.applyConfiguration(true, BigNumber.valueOf(6000).toContainerState(), 42);
        // With 6000 and no network behind id 42, the big consumer takes its 5000 and the Forge
        // consumer gets the remaining 1000.
        world.tick(1);
        assertEquals(5000, total(big));
        assertEquals(1000, total(forge));
    }

    @Test
    void unauthorizedOrDisabledEnginesDoNotRun() {
        Neighbours.Neighbour forge = put(Neighbours.CONSUMER, Direction.DOWN, 5000);
        TileTestEngine disabled = authorizedEngine("5000", 0);
        disabled.applyConfiguration(false, BigNumber.valueOf(5000).toContainerState(), 0);
        // A disabled engine never runs, so its start side stays at 0 across two ticks.
        world.tick(2);
        assertEquals(0, disabled.getNextStartSide());

        // neither a plain engine item nor a block set without the creative stack authorizes one
        world.level.removeBlock(ENGINE);
        TileTestEngine plain = world.place(RegistryItems.TEST_ENGINE, ENGINE);
        plain.applyConfiguration(true, BigNumber.valueOf(5000).toContainerState(), 0);
        world.tick(1);
        world.level.removeBlock(ENGINE);
        TileTestEngine put = world.put(RegistryBlocks.TEST_ENGINE.get(), ENGINE);
        put.applyConfiguration(true, BigNumber.valueOf(5000).toContainerState(), 0);
        world.tick(1);
        // The Forge consumer got nothing from any of the three engines, and the unauthorized one
        // reports no output.
        assertEquals(0, total(forge));
        assertEquals("0 FE", put.getLastTickOutput().toCalculationString());
    }

    @Test
    void engineStateSurvivesSaveAndReload() {
        authorizedEngine("6000", 7);
        put(Neighbours.CONSUMER, Direction.DOWN, 5000);
        // One tick with id 7 and no such network: the consumer takes its 5000 of the 6000, and the
        // start side moves to 1.
        world.tick(1);
        MinecraftServer reloaded = new MinecraftServer(world.server.saveAll());
        TileTestEngine loaded = (TileTestEngine) reloaded.overworld().m_7702_(ENGINE);
        assertTrue(loaded.isAuthorized());
        assertTrue(loaded.isEnabled());
        assertEquals("6000 FE", loaded.getOutputPerTick().toCalculationString());
        assertEquals("5000 FE", loaded.getLastTickOutput().toCalculationString());
        assertEquals(1, loaded.getNextStartSide());
        assertEquals(7, loaded.getNetworkId());
        Neighbours.Neighbour forge = (Neighbours.Neighbour) reloaded.overworld().m_7702_(ENGINE.relative(Direction.DOWN));
        // After one tick on the reloaded server the engine has run again, so its start side moves
        // on to 2.
        reloaded.tick();
        // the reloaded neighbour is back at its default rate of 1000
        assertEquals(1000, total(forge));
        assertEquals(2, loaded.getNextStartSide());
    }
}
