/*
 * Sends the test engine's apply and state-request messages the way a client would and checks that
 * the server side acts on them only for the open menu's container id and engine, a player allowed
 * to use the engine, and a menu that is still valid. The engine is first given 9 FE while
 * disabled, so a refused apply leaves it disabled and a refused state request leaves the menu at
 * zero.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;
import dev.tortevio.fluxnetworksultimateaddon.TestScreens;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileTestEngine;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import java.util.UUID;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.register.ClientMessages;

class TestEngineMessagesTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final ContainerState FIVE = new BigNumber(5L).toContainerState();

    @Test
    void applyAndStateRequestAreRefusedUnlessTheOpenMenuIsAnEngineThePlayerMayUse() {
        TestWorld world = TestWorld.create();
        TileTestEngine engine = TestScreens.placeAuthorizedEngine(world, POS);
        TileTestEngine second = TestScreens.placeAuthorizedEngine(world, new BlockPos(1, 64, 0));
        TestEngineMenu menu = (TestEngineMenu) ((AbstractContainerScreen<?>) TestScreens.use(world, POS)).getMenu();
        int id = menu.f_38840_;
        engine.applyConfiguration(false, new BigNumber(9L).toContainerState(), 0);
        ServerPlayer other = new ServerPlayer(world.level, UUID.randomUUID());
        int theirs = FluxNetworkData.get().createNetwork(other, "Theirs", 0).getNetworkID();

        // A wrong container id, and the right id with the second engine's position, both count as
        // a menu mismatch.
        ClientMessages.applyTestEngine(id + 1, POS, true, FIVE, menu.getEnergyState(), 0);
        ClientMessages.requestTestEngineState(id + 1, POS);
        ClientMessages.applyTestEngine(id, second.m_58899_(), true, FIVE, menu.getEnergyState(), 0);
        assertFalse(engine.isEnabled() || second.isEnabled(), "another container id or engine");

        // Moving the engine to a network owned by another player leaves the test player unable to
        // use it; network id 0 then restores it.
        engine.setNetworkId(theirs);
        ClientMessages.applyTestEngine(id, POS, true, FIVE, menu.getEnergyState(), 0);
        ClientMessages.requestTestEngineState(id, POS);
        assertFalse(engine.isEnabled(), "a player who may not use the engine");
        engine.setNetworkId(0);

        // Moving the player 20 blocks away makes the menu no longer valid.
        world.player.setPos(20, 64, 0);
        ClientMessages.applyTestEngine(id, POS, true, FIVE, menu.getEnergyState(), 0);
        ClientMessages.requestTestEngineState(id, POS);
        assertFalse(engine.isEnabled(), "a menu no longer valid");
        assertTrue(menu.getOutputPerTick().isZero(), "no refused request updates the menu");

        // Back beside the engine, a state request copies the engine's 9 FE into the menu, and an
        // apply then goes through.
        world.player.setPos(0, 65, 2);
        ClientMessages.requestTestEngineState(id, POS);
        assertEquals("9 FE", menu.getOutputPerTick().toCalculationString());
        ClientMessages.applyTestEngine(id, POS, true, FIVE, menu.getEnergyState(), 0);
        assertTrue(engine.isEnabled());
        assertEquals("5 FE", engine.getOutputPerTick().toCalculationString());
    }
}
