/*
 * Runs energy through a flux network with an ultimate plug, point and storage in a test world, and
 * unit-tests two connection helpers: a cursor over transfer sources that shares an unavailable set
 * with its caller, and an adapter that offers raw per-tick energy to storage handlers. The fields
 * give each test a new world, a network owned by the test player and an ultimate storage at (0,
 * 64, 9), because JUnit makes a new test instance per test method by default.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;
import dev.tortevio.fluxnetworksultimateaddon.Neighbours;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxPlug;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxPoint;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.Ultimate;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.UltimateFluxConnectorHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.connection.ServerFluxNetwork;
import sonar.fluxnetworks.common.connection.TransferHandler;
import sonar.fluxnetworks.common.device.FluxStorageHandler;
import sonar.fluxnetworks.register.RegistryItems;

class NetworkLoopTest {
    private final TestWorld world = TestWorld.create();
    private final ServerFluxNetwork network = FluxNetworkData.get().createNetwork(world.player, "n", 0);
    private final TileUltimateFluxStorage storage = world.place(RegistryItems.ULTIMATE_FLUX_STORAGE, new BlockPos(0, 64, 9));

    @Test
    void pointsAreServedFirstThenStoragesTakeTheRestAndServePointsWhenPlugsRunDry() {
        BlockPos plugPos = new BlockPos(0, 64, 0);
        BlockPos pointPos = new BlockPos(5, 64, 0);
        TileUltimateFluxPlug plug = world.place(RegistryItems.ULTIMATE_FLUX_PLUGS[0], plugPos);
        TileUltimateFluxPoint point = world.place(RegistryItems.ULTIMATE_FLUX_POINTS[0], pointPos);
        plug.connect(network);
        point.connect(network);
        storage.connect(network);
        Neighbours.Neighbour generator = world.put(Neighbours.GENERATOR, plugPos.relative(Direction.DOWN));
        // The generator offers 50,000 FE per tick and the point's consumer takes 3000, so storage
        // gets whatever the point does not take.
        generator.mRate = 50_000;
        Neighbours.Neighbour consumer = world.put(Neighbours.CONSUMER, pointPos.relative(Direction.UP));
        consumer.mRate = 3000;
        world.tick(3);
        // The totals amount to two ticks that move energy, each sending 3000 FE to the point and
        // the other 47,000 of 50,000 to storage: 6000 and 94,000.
        assertEquals(6000, consumer.mTotal.getEnergyStoredLong());
        assertEquals("94000 FE", storage.getContainer().toCalculationString());
        assertEquals("3000 FE", network.getStatistics().energyOutputContainer.toCalculationString());

        // With the generator gone the plug brings nothing, so the next two ticks' 6000 FE for the
        // point come out of storage: 94,000 - 6000 = 88,000.
        world.level.removeBlock(plugPos.relative(Direction.DOWN));
        world.tick(2);
        assertEquals(12_000, consumer.mTotal.getEnergyStoredLong());
        assertEquals("88000 FE", storage.getContainer().toCalculationString());
    }

    @Test
    void cursorSkipsAndMarksSourcesInTheCallersSet() {
        TransferHandler a = new Ultimate();
        TransferHandler b = new Ultimate();
        TransferHandler c = new Ultimate();
        List<TransferHandler> sources = List.of(a, b, c);
        Set<TransferHandler> unavailable = new HashSet<>(Set.of(a));
        // The caller's set is shared rather than copied: marking through the cursor changes
        // unavailable itself, as the next assertion checks.
        TransferSourceCursor cursor = new TransferSourceCursor(sources, unavailable);
        // marks the first available source, b
        cursor.markUnavailable();
        assertEquals(Set.of(a, b), unavailable);
        assertSame(c, cursor.current());
        // another walk over the same set starts past both
        assertSame(c, new TransferSourceCursor(sources, unavailable).current());
        cursor.advance();
        assertNull(cursor.current());
        // Marking past the end adds nothing, so the set stays at two.
        cursor.markUnavailable();
        assertEquals(2, unavailable.size());
    }

    @Test
    void rawTicksGoToUltimateAndPlainStoragesButNotToBigNumberHandlers() {
        FluxStorageHandler.Ultimate ultimate = storage.getUltimateHandler();
        RawTickStorageAdapter toUltimate = new RawTickStorageAdapter(network, ultimate, storage);
        // An ultimate handler accepts any positive amount but not zero, and requests
        // Long.MAX_VALUE.
        assertTrue(toUltimate.canAccept(5));
        assertFalse(toUltimate.canAccept(0));
        assertEquals(Long.MAX_VALUE, toUltimate.request());
        toUltimate.commit(5);
        assertEquals("5 FE", storage.getContainer().toCalculationString());

        // A connector's BigNumber handler is refused even for a positive amount.
        assertFalse(new RawTickStorageAdapter(network, new UltimateFluxConnectorHandler(0), storage).canAccept(5));

        FluxStorageHandler plain = new FluxStorageHandler(100);
        RawTickStorageAdapter toPlain = new RawTickStorageAdapter(network, plain, storage);
        assertTrue(toPlain.canAccept(5));
        toPlain.commit(40);
        // The plain handler's request is its remaining room: 100 capacity - 40 committed = 60.
        assertEquals(60, toPlain.request());
    }
}
