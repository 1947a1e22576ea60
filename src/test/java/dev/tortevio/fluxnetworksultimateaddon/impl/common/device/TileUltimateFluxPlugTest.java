/*
 * Tests the ultimate flux plug. It hands Forge energy from a generator, and big-number energy
 * pushed through its capability, to its network, where a connected storage collects it. Per tick
 * it takes no more than the network's buffer limiter and its own limit. Off the network it refuses
 * both kinds of energy. The fields build a fresh network, a plug from index 2 of the plug items,
 * and a generator to its west for each test.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;
import dev.tortevio.fluxnetworksultimateaddon.Neighbours;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.common.connection.FluxNetwork;
import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.connection.ServerFluxNetwork;
import sonar.fluxnetworks.register.RegistryItems;

class TileUltimateFluxPlugTest {
    private static final BlockPos PLUG = new BlockPos(0, 64, 0);

    private final TestWorld world = TestWorld.create();
    /**
     * Field initializers run in order, so the world exists before the network that needs its
     * player and before the plug and generator placed in it.
     */
    private final ServerFluxNetwork network = FluxNetworkData.get().createNetwork(world.player, "n", 0);
    private final TileUltimateFluxPlug plug = world.place(RegistryItems.ULTIMATE_FLUX_PLUGS[2], PLUG);
    private final Neighbours.Neighbour generator = world.put(Neighbours.GENERATOR, PLUG.relative(Direction.WEST));

    @Test
    void plugHandsForgeAndBigNumberEnergyToTheNetwork() {
        TileUltimateFluxStorage storage = world.place(RegistryItems.ULTIMATE_FLUX_STORAGE, new BlockPos(0, 64, 9));
        plug.connect(network);
        storage.connect(network);
        generator.mRate = 50_000;
        // Three ticks at 50,000 leave 100,000 in the storage, one tick's worth behind, and the
        // input statistic shows the 50,000 of a single tick.
        world.tick(3);
        assertEquals("100000 FE", storage.getContainer().toCalculationString());
        assertEquals("50000 FE", network.getStatistics().energyInputContainer.toCalculationString());

        BigNumber huge = new BigNumber("1e40");
        // The whole 1e40 is accepted in one call; a compareTo of 0 means the amounts are equal.
        BigNumber taken = plug.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, Direction.UP).orElse(null)
                .receiveEnergy(huge, false);
        assertEquals(0, taken.compareTo(huge));
        world.tick(1);
        // the full plug buffer stops the generator for that tick; the big amount reaches the storage
        assertEquals("10000000000000000000000000000000000100000 FE", storage.getContainer().toCalculationString());
        assertEquals(0, network.getStatistics().energyInputContainer.compareTo(huge));
    }

    @Test
    void plugTakesNoMoreThanTheBufferLimiterAndItsLimitAndNothingOffNetwork() {
        BlockPos pointPos = new BlockPos(5, 64, 0);
        TileUltimateFluxPoint point = world.place(RegistryItems.ULTIMATE_FLUX_POINTS[2], pointPos);
        Neighbours.Neighbour consumer = world.put(Neighbours.CONSUMER, pointPos.relative(Direction.EAST));
        plug.connect(network);
        point.connect(network);
        generator.mRate = 50_000;
        consumer.mRate = 3000;
        // The point's consumer wants 3000 a tick, so over three ticks two serving ticks move 6000
        // through the plug and into the consumer.
        world.tick(3);
        // the limiter is what the point asked for: the plug takes 3000 a tick, not the generator's 50000
        assertEquals(3000, network.getBufferLimiter());
        assertEquals(6000, generator.mTotal.getEnergyStoredLong());
        assertEquals(6000, consumer.mTotal.getEnergyStoredLong());

        plug.getTransferHandler().setLimit(1000);
        // A plug limit of 1000 lets the next tick take only 1000, bringing the generator's total
        // to 7000.
        world.tick(1);
        assertEquals(7000, generator.mTotal.getEnergyStoredLong());

        plug.connect(FluxNetwork.INVALID);
        // Once off the network, the Forge capability reports it cannot receive and accepts 0 of
        // 100. The big-number capability, taken here with a null side, also accepts nothing.
        IEnergyStorage forge = plug.getCapability(ForgeCapabilities.ENERGY, Direction.WEST).orElse(null);
        assertFalse(forge.canReceive());
        assertEquals(0, forge.receiveEnergy(100, false));
        assertEquals(0, plug.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, null).orElse(null)
                .receiveEnergy(BigNumber.valueOf(100), false).signum());
    }
}
