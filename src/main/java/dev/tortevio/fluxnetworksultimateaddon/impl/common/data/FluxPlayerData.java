package dev.tortevio.fluxnetworksultimateaddon.impl.common.data;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.INBTSerializable;

import sonar.fluxnetworks.FluxConfig;
import sonar.fluxnetworks.common.capability.FluxPlayer;
import sonar.fluxnetworks.common.util.FluxUtils;

/**
 * Per-player flux state, stored in NBT under the keys superAdmin, wirelessMode and
 * wirelessNetwork.
 */
@ParametersAreNonnullByDefault
public class FluxPlayerData implements INBTSerializable<CompoundTag> {

    /**
     * Is the player in super admin mode.
     */
    private boolean superAdmin = false;
    /**
     * The player's current wireless mode.
     */
    private int wirelessMode = 0;
    /**
     * The player's current wireless network ID, -1 by default.
     */
    private int wirelessNetwork = -1;

    public boolean isSuperAdmin() {
        return superAdmin;
    }

    // Return whether the admin state has changed.
    public boolean setSuperAdmin(boolean superAdmin) {
        if (this.superAdmin != superAdmin) {
            this.superAdmin = superAdmin;
            return true;
        }
        return false;
    }

    public int getWirelessMode() {
        return wirelessMode;
    }

    public void setWirelessMode(int wirelessMode) {
        this.wirelessMode = wirelessMode;
    }

    public int getWirelessNetwork() {
        return wirelessNetwork;
    }

    public void setWirelessNetwork(int wirelessNetwork) {
        this.wirelessNetwork = wirelessNetwork;
    }

    /**
     * Copies all three fields. A new field must be added here as well as in serializeNBT and
     * deserializeNBT.
     */
    public void copy(FluxPlayerData other) {
        this.superAdmin = other.superAdmin;
        this.wirelessMode = other.wirelessMode;
        this.wirelessNetwork = other.wirelessNetwork;
    }

    /**
     * Check if the player can activate super admin mode.
     *
     * @return true if the player can activate super admin mode.
     */
    public static boolean canActivateSuperAdmin(ServerPlayer player) {
        // Both the config switch and the required permission must hold. The stored superAdmin flag
        // is not consulted.
        return FluxConfig.enableSuperAdmin && player.m_20310_(FluxConfig.superAdminRequiredPermission);
    }

    /**
     * Check if a server player is in super admin mode.
     *
     * @param player The {@link ServerPlayer} instance.
     * @return true if the player is in super-admin mode.
     */
    public static boolean isPlayerSuperAdmin(@Nonnull ServerPlayer player) {
        // When super admin is disabled in config, this returns false even if the player's stored
        // flag is true.
        if (FluxConfig.enableSuperAdmin) {
            FluxPlayer data = FluxUtils.get(player, FluxPlayer.FLUX_PLAYER);
            return data != null && data.isSuperAdmin();
        }
        return false;
    }

    @Override
    @Nonnull
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("superAdmin", superAdmin);
        tag.m_128405_("wirelessMode", wirelessMode);
        tag.m_128405_("wirelessNetwork", wirelessNetwork);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // Keys absent from the tag are not checked, so wirelessNetwork takes whatever the tag
        // returns for a missing int rather than the -1 field default.
        superAdmin = nbt.m_128471_("superAdmin");
        wirelessMode = nbt.m_128451_("wirelessMode");
        wirelessNetwork = nbt.m_128451_("wirelessNetwork");
    }
}
