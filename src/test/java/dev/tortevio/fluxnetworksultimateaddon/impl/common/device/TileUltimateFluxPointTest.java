/*
 * Tests the ultimate flux point handing network energy to neighbours. It serves receivers by kind,
 * big-number first, then big-integer, then long. It stays within its own limit, within the config
 * default limit unless that is disabled, and within per-mod transfer limits matched to the
 * neighbour. It also shows that what a receiver does not take stays in the point, so a second
 * point sharing the neighbours asks the network for nothing. Helpers connect a placed device to
 * the test network, put a neighbour with a rate, charge a plug and read a neighbour's total. Tests
 * that change the static FluxConfig values restore them in finally blocks.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;
import dev.tortevio.fluxnetworksultimateaddon.Neighbours;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.FluxConfig;
import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.connection.ServerFluxNetwork;
import sonar.fluxnetworks.common.device.TileFluxDevice;
import sonar.fluxnetworks.register.RegistryItems;

class TileUltimateFluxPointTest {
    private static final BlockPos PLUG = new BlockPos(0, 64, 0);
    private static final BlockPos POINT = new BlockPos(10, 64, 0);

    private final TestWorld world = TestWorld.create();
    private final ServerFluxNetwork network = FluxNetworkData.get().createNetwork(world.player, "n", 0);

    /**
     * Connects the device to the test network and returns the same instance, so placement and
     * connection fit in one expression.
     */
    private <T extends TileFluxDevice> T device(T device) {
        device.connect(network);
        return device;
    }

    private Neighbours.Neighbour put(Neighbours.NeighbourBlock block, BlockPos pos, long rate) {
        Neighbours.Neighbour neighbour = world.put(block, pos);
        neighbour.mRate = rate;
        return neighbour;
    }

    /** A plug holding the amount, offered through its big-number capability as an outside block would. */
    private TileUltimateFluxPlug chargedPlug(String amount) {
        TileUltimateFluxPlug plug = device(world.place(RegistryItems.ULTIMATE_FLUX_PLUGS[0], PLUG));
        plug.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, Direction.UP).orElse(null)
                .receiveEnergy(new BigNumber(amount), false);
        return plug;
    }

    private static long total(Neighbours.Neighbour neighbour) {
        return neighbour.mTotal.getEnergyStoredLong();
    }

    @Test
    void pointServesBigNumbersThenBigIntegersThenLongsWithinItsLimit() {
        device(world.place(RegistryItems.ULTIMATE_FLUX_PLUGS[1], PLUG));
        TileUltimateFluxPoint point = device(world.place(RegistryItems.ULTIMATE_FLUX_POINTS[1], POINT));
        // Four receivers want 3000 each, 12,000 in all, but the point passes only 10,000 a tick.
        point.getTransferHandler().setLimit(10_000);
        put(Neighbours.GENERATOR, PLUG.relative(Direction.WEST), 50_000);
        // long receivers on the first sides, big-number ones on the last
        Neighbours.Neighbour forge = put(Neighbours.CONSUMER, POINT.relative(Direction.DOWN), 3000);
        Neighbours.Neighbour cube = put(Neighbours.ENERGY_CUBE, POINT.relative(Direction.UP), 3000);
        Neighbours.Neighbour bigInteger = put(Neighbours.BIG_INTEGER_CONSUMER, POINT.relative(Direction.NORTH), 3000);
        Neighbours.Neighbour big = put(Neighbours.BIG_CONSUMER, POINT.relative(Direction.EAST), 3000);
        world.tick(3);
        // the first tick only learns the demand; then 10000 a tick, the cube (last long side) gets the rest
        assertEquals(6000, total(big));
        assertEquals(6000, total(bigInteger));
        assertEquals(6000, total(forge));
        assertEquals(2000, total(cube));
        assertEquals("10000 FE", network.getStatistics().energyOutputContainer.toCalculationString());
        assertEquals("10000 FE", network.getStatistics().energyInputContainer.toCalculationString());
    }

    @Test
    void configLimitCapsThePointUntilDisabledForLongAndBigNumberReceivers() {
        long defaultLimit = FluxConfig.defaultLimit;
        // The static default is saved so the finally block can put it back for other tests.
        FluxConfig.defaultLimit = 4000;
        try {
            chargedPlug("1e30");
            TileUltimateFluxPoint point = device(world.place(RegistryItems.ULTIMATE_FLUX_POINTS[0], POINT));
            Neighbours.Neighbour forge = put(Neighbours.CONSUMER, POINT.relative(Direction.DOWN), 3000);
            Neighbours.Neighbour cube = put(Neighbours.ENERGY_CUBE, POINT.relative(Direction.UP), 3000);
            // Under the 4000 default limit the Forge consumer takes 3000 and the cube gets the
            // remaining 1000.
            world.tick(1);
            assertEquals(3000, total(forge));
            assertEquals(1000, total(cube));

            point.getTransferHandler().setDisableLimit(true);
            // With the limit disabled both get their full 3000, ending at 6000 and 4000.
            world.tick(1);
            assertEquals(6000, total(forge));
            assertEquals(4000, total(cube));

            Neighbours.BigConsumer big = world.put(Neighbours.BIG_CONSUMER, POINT.relative(Direction.NORTH));
            big.mUnbounded = true;
            world.tick(1);
            // everything the plug still held, far beyond the long range, went through the point
            assertEquals("999999999999999999999999990000 FE", big.mTotal.toCalculationString());
            assertTrue(network.getStatistics().energyOutputContainer.compareTo(BigNumber.valueOf(Long.MAX_VALUE)) > 0);
        } finally {
            FluxConfig.defaultLimit = defaultLimit;
        }
    }

    @Test
    void perModLimitsMatchTheNeighbourClassAndMinusTwoIsUnlimited() {
        long defaultTransferLimit = FluxConfig.defaultTransferLimit;
        FluxConfig.defaultTransferLimit = 700;
        // The "$Consumer" entry is matched against the Forge consumer, giving it 500, while the
        // cube falls back to the default of 700.
        FluxConfig.modTransferLimits.put("$Consumer", 500L);
        try {
            chargedPlug("1e9");
            device(world.place(RegistryItems.ULTIMATE_FLUX_POINTS[0], POINT));
            Neighbours.Neighbour forge = put(Neighbours.CONSUMER, POINT.relative(Direction.DOWN), 3000);
            Neighbours.Neighbour cube = put(Neighbours.ENERGY_CUBE, POINT.relative(Direction.UP), 3000);
            world.tick(1);
            assertEquals(500, total(forge));
            assertEquals(700, total(cube));

            // An entry of -2 lifts the cube's limit entirely, so it takes its full 3000 and
            // reaches 3700, while the Forge consumer adds another 500 to reach 1000.
            FluxConfig.modTransferLimits.put("energycube", -2L);
            world.tick(1);
            assertEquals(1000, total(forge));
            assertEquals(3700, total(cube));
        } finally {
            FluxConfig.defaultTransferLimit = defaultTransferLimit;
            // The per-mod map is static, so it is cleared to keep these entries out of later
            // tests.
            FluxConfig.modTransferLimits.clear();
        }
    }

    @Test
    void whatAReceiverDoesNotTakeGoesBackIntoThePoint() {
        TileUltimateFluxPlug plug = chargedPlug("100000");
        // both points ask for what the shared neighbours want; the first one served leaves nothing
        BlockPos second = POINT.relative(Direction.UP).relative(Direction.EAST);
        TileUltimateFluxPoint first = device(world.place(RegistryItems.ULTIMATE_FLUX_POINTS[0], POINT));
        TileUltimateFluxPoint late = device(world.place(RegistryItems.ULTIMATE_FLUX_POINTS[0], second));
        Neighbours.Neighbour forge = put(Neighbours.CONSUMER, POINT.relative(Direction.EAST), 3000);
        Neighbours.Neighbour big = put(Neighbours.BIG_CONSUMER, POINT.relative(Direction.UP), 3000);
        world.tick(1);
        assertEquals(3000, total(forge));
        assertEquals(3000, total(big));
        // The first point delivered 3000 to each shared neighbour and holds nothing. The late
        // point received the same 6000 but found the neighbours full, so it keeps all of it. The
        // plug gave 2 × 6000 and is left with 100,000 − 12,000 = 88,000.
        assertEquals(0, first.getTransferHandler().getBuffer());
        assertEquals(6000, late.getTransferHandler().getBuffer());
        assertEquals(88_000, plug.getTransferHandler().getBuffer());
        // Holding more than its neighbours take, the late point asks the network for nothing.
        assertTrue(late.getTransferHandler().getBufferContainerRequest(BigNumber.valueOf(1)).isZero());
    }
}
