/*
 * Checks the super admin rules, and checks that a player's flux data (super admin flag, wireless
 * mode and network) is copied when the player is cloned and kept through save and load. A second
 * test uses a detached data object to check change reporting and the defaults for missing keys.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.FluxConfig;
import sonar.fluxnetworks.FluxNetworks;
import sonar.fluxnetworks.common.capability.FluxPlayer;
import sonar.fluxnetworks.common.util.FluxUtils;

class FluxPlayerDataTest {

    @Test
    void superAdminFollowsConfigPermissionAndPlayerDataWhichClonesAndSaves() {
        TestWorld world = TestWorld.create();
        ServerPlayer player = world.player;
        FluxPlayer data = FluxUtils.get(player, FluxPlayer.FLUX_PLAYER);
        // One below the configured permission level is refused; the level itself is enough.
        player.setPermissionLevel(FluxConfig.superAdminRequiredPermission - 1);
        assertFalse(FluxPlayerData.canActivateSuperAdmin(player));
        player.setPermissionLevel(FluxConfig.superAdminRequiredPermission);
        assertTrue(FluxPlayerData.canActivateSuperAdmin(player));
        assertFalse(FluxPlayerData.isPlayerSuperAdmin(player));
        data.setSuperAdmin(true);
        data.setWirelessMode(2);
        data.setWirelessNetwork(7);
        assertTrue(FluxPlayerData.isPlayerSuperAdmin(player));
        // The config flag is static and shared by all tests, so the finally block sets it back
        // even if an assertion fails.
        FluxConfig.enableSuperAdmin = false;
        try {
            assertFalse(FluxPlayerData.isPlayerSuperAdmin(player));
            assertFalse(FluxPlayerData.canActivateSuperAdmin(player));
        } finally {
            FluxConfig.enableSuperAdmin = true;
        }

        // Both copies use the same UUID: one is filled by the clone hook, the other from saved
        // NBT, and both must read the same values.
        ServerPlayer respawned = new ServerPlayer(world.level, player.m_20148_());
        FluxNetworks.clonePlayer(player, respawned);
        CompoundTag saved = new CompoundTag();
        player.saveData(saved);
        ServerPlayer loaded = new ServerPlayer(world.level, player.m_20148_());
        loaded.loadData(saved);
        for (ServerPlayer copy : new ServerPlayer[] {respawned, loaded}) {
            FluxPlayer copied = FluxUtils.get(copy, FluxPlayer.FLUX_PLAYER);
            assertTrue(FluxPlayerData.isPlayerSuperAdmin(copy));
            assertEquals(2, copied.getWirelessMode());
            assertEquals(7, copied.getWirelessNetwork());
        }
    }

    @Test
    void setSuperAdminReportsOnlyChangesAndMissingKeysReadAsFalseAndZero() {
        FluxPlayerData data = new FluxPlayerData();
        // A second call with the same value reports no change.
        assertTrue(data.setSuperAdmin(true));
        assertFalse(data.setSuperAdmin(true));
        data.setWirelessMode(3);
        // An empty tag resets every field to super admin false and wireless values 0, dropping the
        // mode 3 set before.
        data.deserializeNBT(new CompoundTag());
        assertFalse(data.isSuperAdmin());
        assertEquals(0, data.getWirelessMode());
        assertEquals(0, data.getWirelessNetwork());
    }
}
