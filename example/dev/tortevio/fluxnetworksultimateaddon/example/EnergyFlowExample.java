package dev.tortevio.fluxnetworksultimateaddon.example;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileTestEngine;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxPlug;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxPoint;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import sonar.fluxnetworks.FluxNetworks;
import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.connection.NetworkStatistics;
import sonar.fluxnetworks.common.connection.ServerFluxNetwork;
import sonar.fluxnetworks.register.RegistryItems;

/**
 * Jobs 2, 3, 5 and 8: energy from a generator through an ultimate plug, the network and an
 * ultimate point to its neighbours, the rest into an ultimate storage, and a test engine's output.
 */
public final class EnergyFlowExample {

    private EnergyFlowExample() {
    }

    static void run() {
        System.out.println("== Energy flow (ultimate plug, point and storage, network loop, test engine)");
        ExampleWorld world = ExampleWorld.create();
        ServerFluxNetwork network = FluxNetworkData.get().createNetwork(world.player, "Flow", 0x44AAFF);
        BlockPos plugPos = new BlockPos(0, 64, 0);
        BlockPos pointPos = new BlockPos(10, 64, 0);
        TileUltimateFluxPlug plug = world.place(RegistryItems.ULTIMATE_FLUX_PLUGS[1], plugPos);
        TileUltimateFluxPoint point = world.place(RegistryItems.ULTIMATE_FLUX_POINTS[1], pointPos);
        TileUltimateFluxStorage storage = world.place(RegistryItems.ULTIMATE_FLUX_STORAGE, new BlockPos(20, 64, 0));
        plug.connect(network);
        point.connect(network);
        storage.connect(network);
        point.getTransferHandler().setLimit(10_000L);
        Neighbours.Neighbour generator = put(world, Neighbours.GENERATOR, plugPos.relative(Direction.WEST), 50_000L);
        // Long receivers on the first sides, big-number ones on the last: the point still serves big
        // numbers first, then BigIntegers, then longs (the cube through the Mekanism connector).
        Neighbours.Neighbour forge = put(world, Neighbours.CONSUMER, pointPos.relative(Direction.DOWN), 3000L);
        Neighbours.Neighbour cube = put(world, Neighbours.ENERGY_CUBE, pointPos.relative(Direction.UP), 3000L);
        Neighbours.Neighbour bigInteger = put(world, Neighbours.BIG_INTEGER_CONSUMER,
                pointPos.relative(Direction.NORTH), 3000L);
        Neighbours.Neighbour big = put(world, Neighbours.BIG_CONSUMER, pointPos.relative(Direction.EAST), 3000L);
        world.tick(2);
        BigNumber stored = storage.getContainer().deepCopy();
        BigNumber generated = generator.mTotal.deepCopy();
        world.tick(1);
        NetworkStatistics stats = network.getStatistics();
        System.out.println("one tick: generator -> plug " + diff(generator.mTotal, generated)
                + "; point (limit 10000) -> big-number " + big.mThisTick + ", BigInteger " + bigInteger.mThisTick
                + ", Forge " + forge.mThisTick + ", Mekanism cube (connector) " + cube.mThisTick);
        System.out.println("network statistics: input " + stats.energyInputContainer.toCalculationString()
                + ", output " + stats.energyOutputContainer.toCalculationString() + "; ultimate storage took the rest: "
                + diff(storage.getContainer(), stored));

        stored = storage.getContainer().deepCopy();
        BigNumber taken = plug.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, Direction.SOUTH).orElse(null)
                .receiveEnergy(new BigNumber("1e30"), false);
        world.tick(1);
        System.out.println("plug's big-number capability took " + taken.toDisplayString() + "; storage +"
                + diff(storage.getContainer(), stored) + " (the point took 10000); network input "
                + stats.energyInputContainer.toCalculationString());

        ItemStack authorized = FluxNetworks.CREATIVE_TAB.getDisplayItems().stream()
                .filter(stack -> stack.getItem() == RegistryItems.TEST_ENGINE.get()).findFirst().orElseThrow();
        BlockPos enginePos = new BlockPos(0, 64, 20);
        TileTestEngine engine = world.place(authorized, enginePos);
        Neighbours.Neighbour engineBig = put(world, Neighbours.BIG_CONSUMER, enginePos.relative(Direction.UP), 4000L);
        Neighbours.Neighbour engineForge = put(world, Neighbours.CONSUMER, enginePos.relative(Direction.NORTH), 5000L);
        Neighbours.EnergyCube engineCube = put(world, Neighbours.ENERGY_CUBE, enginePos.relative(Direction.SOUTH), 5000L);
        engineCube.mForgeToo = true;
        engine.applyConfiguration(true, BigNumber.valueOf(12_000L).toContainerState(), 0);
        world.tick(1);
        // the engine ticks before its neighbours reset their per-tick count, so totals are shown
        System.out.println("test engine 12000/tick -> big-number " + engineBig.mTotal.toCalculationString()
                + " first, then Forge " + engineForge.mTotal.toCalculationString() + ", Mekanism cube "
                + engineCube.mTotal.toCalculationString() + " (through Forge " + engineCube.mViaForge
                + "); last output " + engine.getLastTickOutput().toCalculationString());
        long neighbours = total(engineBig) + total(engineForge) + total(engineCube);
        engine.applyConfiguration(true, BigNumber.valueOf(12_000L).toContainerState(), network.getNetworkID());
        world.tick(1);
        System.out.println("bound to network " + network.getNetworkID() + ": last output "
                + engine.getLastTickOutput().toCalculationString() + ", network input "
                + stats.energyInputContainer.toCalculationString() + " (generator 50000 + engine), neighbours took "
                + (total(engineBig) + total(engineForge) + total(engineCube) - neighbours));
    }

    private static long total(Neighbours.Neighbour neighbour) {
        return neighbour.mTotal.getEnergyStoredLong();
    }

    private static <T extends Neighbours.Neighbour> T put(ExampleWorld world, Neighbours.NeighbourBlock block,
                                                          BlockPos pos, long rate) {
        T neighbour = world.put(block, pos);
        neighbour.mRate = rate;
        return neighbour;
    }

    private static String diff(BigNumber now, BigNumber before) {
        return now.deepCopy().subtract(before).toCalculationString();
    }
}
