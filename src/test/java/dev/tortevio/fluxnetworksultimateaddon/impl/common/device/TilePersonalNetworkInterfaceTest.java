/*
 * Places a personal network interface between a generator and an extractor, ticks the world, and
 * checks the owner's personal network totals. It then checks that another player is refused and
 * that energy and totals survive a server save and reload. The use helper right-clicks the block
 * with an empty hand and returns the last message the player received.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;
import dev.tortevio.fluxnetworksultimateaddon.Neighbours;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.PersonalFluxNetwork;

import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.register.RegistryItems;

class TilePersonalNetworkInterfaceTest {

    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void interfaceServesOnlyItsOwnersNetworkWhichFoldsEachTickAndIsSavedWithTheWorld() {
        TestWorld world = TestWorld.create();
        TilePersonalNetworkInterface device = world.place(RegistryItems.PERSONAL_NETWORK_INTERFACES[0], POS);
        Neighbours.Neighbour generator = world.put(Neighbours.GENERATOR, POS.relative(Direction.WEST));
        Neighbours.Neighbour extractor = world.put(Neighbours.EXTRACTOR, POS.relative(Direction.EAST));
        generator.mRate = 5000;
        extractor.mRate = 2000;
        // Ten ticks: input is 10 × 5000 = 50,000, output is 10 × 2000 = 20,000, and stored is the
        // 30,000 difference. Last-tick input reads zero because each tick's amount has been folded
        // into the totals.
        world.tick(10);
        PersonalFluxNetwork network = FluxNetworkData.getOrCreatePersonalNetwork(world.player.m_20148_());
        assertEquals(BigInteger.valueOf(30000), network.getStoredEnergy());
        assertEquals(BigInteger.valueOf(50000), network.getTotalInput());
        assertEquals(BigInteger.valueOf(20000), network.getTotalOutput());
        assertEquals(BigInteger.ZERO, network.getLastTickInput());

        // A player with a random UUID is not the owner, so both the access check and using the
        // block refuse them.
        ServerPlayer other = new ServerPlayer(world.level, UUID.randomUUID());
        assertFalse(device.canPlayerAccess(other));
        assertEquals("Access denied", use(world.level, other, false));
        world.level.removeBlock(generator.m_58899_());
        world.level.removeBlock(extractor.m_58899_());
        // A neighbour's cached capability dies with the block.
        LazyOptional<IEnergyStorage> cached = device.getCapability(ForgeCapabilities.ENERGY, Direction.WEST);

        // The snapshot is taken while the interface still stands, so the reloaded server has it.
        // Removing it afterwards from the old world only serves to invalidate the capability
        // cached just above.
        MinecraftServer server = new MinecraftServer(world.server.saveAll());
        world.level.removeBlock(POS);
        assertFalse(cached.isPresent());
        server.tick();
        ServerPlayer owner = new ServerPlayer(server.overworld(), world.player.m_20148_());
        // The owner sneaking reads the stored 30,000 from the reloaded network, and the 50,000
        // total input is still there.
        assertEquals("30000 FE", use(server.overworld(), owner, true));
        assertEquals(BigInteger.valueOf(50000),
                FluxNetworkData.getOrCreatePersonalNetwork(owner.m_20148_()).getTotalInput());
    }

    /** Uses the block with an empty hand; returns the message the player got. */
    private static String use(Level level, ServerPlayer player, boolean sneaking) {
        // The sneak flag must be set before the block is used, because the owner's stored-energy
        // reading is requested with sneaking on.
        player.setShiftKeyDown(sneaking);
        level.m_8055_(POS).getBlock().m_6227_(level.m_8055_(POS), level, POS, player, InteractionHand.MAIN_HAND);
        return player.lastMessage().getString();
    }
}
