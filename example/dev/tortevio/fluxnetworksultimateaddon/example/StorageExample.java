package dev.tortevio.fluxnetworksultimateaddon.example;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.PersonalFluxNetwork;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.data.FluxPlayerData;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TilePersonalNetworkInterface;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.UltimateFluxStorageSavedData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import sonar.fluxnetworks.FluxConfig;
import sonar.fluxnetworks.FluxNetworks;
import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.common.capability.FluxPlayer;
import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.connection.ServerFluxNetwork;
import sonar.fluxnetworks.common.device.FluxStorageHandler;
import sonar.fluxnetworks.common.util.FluxUtils;
import sonar.fluxnetworks.register.RegistryItems;

/**
 * Jobs 4, 7 and 12: ultimate storages kept through a save, a chunk unload and a drop; a personal
 * network interface; a player's super-admin state and flux data.
 */
public final class StorageExample {

    private StorageExample() {
    }

    static void run() {
        storage();
        personalNetwork();
        playerData();
    }

    private static void storage() {
        System.out.println("== Ultimate flux storage persistence");
        ExampleWorld world = ExampleWorld.create();
        BlockPos hugePos = new BlockPos(1, 64, 1);
        BlockPos exactPos = new BlockPos(3, 64, 1);
        TileUltimateFluxStorage huge = world.place(RegistryItems.ULTIMATE_FLUX_STORAGE, hugePos);
        TileUltimateFluxStorage exact = world.place(RegistryItems.ULTIMATE_FLUX_STORAGE, exactPos);
        world.tick(1);
        // An outside block pushing big-number energy into each storage.
        BigNumber hugeAmount = new BigNumber("1.5E305");
        BigNumber exactAmount = new BigNumber("123456789012345678901234567890");
        huge.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, Direction.UP).orElse(null)
                .receiveEnergy(hugeAmount, false);
        exact.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, Direction.UP).orElse(null)
                .receiveEnergy(exactAmount, false);
        System.out.println("filled: " + shown(huge) + " and " + shown(exact));

        MinecraftServer server = new MinecraftServer(world.server.saveAll());
        server.tick();
        ServerLevel level = server.overworld();
        huge = (TileUltimateFluxStorage) level.m_7702_(hugePos);
        exact = (TileUltimateFluxStorage) level.m_7702_(exactPos);
        System.out.println("after save and reload: " + shown(huge) + " and " + shown(exact) + ", equal: "
                + equal(huge, hugeAmount, exact, exactAmount));
        level.unloadChunk(0, 0);
        boolean unloaded = level.m_7702_(hugePos) == null;
        level.loadChunk(0, 0);
        server.tick();
        huge = (TileUltimateFluxStorage) level.m_7702_(hugePos);
        exact = (TileUltimateFluxStorage) level.m_7702_(exactPos);
        System.out.println("after chunk unload (gone: " + unloaded + ") and reload: equal: "
                + equal(huge, hugeAmount, exact, exactAmount));

        // Client sync: the update tag carries a summary, the GUI packet the full state.
        CompoundTag update = huge.getUpdateTag();
        FluxStorageHandler.Ultimate client = new FluxStorageHandler.Ultimate();
        client.readCustomTag(update, (byte) 11);
        System.out.println("update tag (11): summary " + update.m_128471_("ultimate_state_summary")
                + ", full state " + update.m_128441_("container_state_deflated") + ", client buffer "
                + client.getBuffer() + ", client container " + client.getUltimateHandler().getContainer().toDisplayString());
        System.out.println("GUI packets: first -> " + guiPacket(huge) + ", second -> " + guiPacket(huge));
        Player viewer = new ServerPlayer(level, UUID.randomUUID());
        level.m_8055_(hugePos).getBlock().m_6227_(level.m_8055_(hugePos), level, hugePos, viewer,
                InteractionHand.MAIN_HAND);
        System.out.println("after a player opens its menu -> " + guiPacket(huge));

        System.out.println("saved-data entries: " + entries(level));
        List<ItemStack> drops = level.destroyBlock(hugePos);
        System.out.println("broken: saved-data entries: " + entries(level) + ", drop "
                + BuiltInRegistries.ITEM.getKey(drops.get(0).getItem())
                + " carries the full state: " + drops.get(0).m_41783_().m_128469_("FluxData").m_128441_("container_state_deflated"));
        ((BlockItem) drops.get(0).getItem()).place(level, hugePos, viewer, drops.get(0));
        server.tick();
        huge = (TileUltimateFluxStorage) level.m_7702_(hugePos);
        System.out.println("drop placed again: " + shown(huge) + ", equal: "
                + (huge.getContainer().compareTo(hugeAmount) == 0) + ", saved-data entries: " + entries(level));
    }

    private static void personalNetwork() {
        System.out.println("== Personal network interface");
        ExampleWorld world = ExampleWorld.create();
        BlockPos pos = new BlockPos(0, 64, 0);
        TilePersonalNetworkInterface device = world.place(RegistryItems.PERSONAL_NETWORK_INTERFACES[0], pos);
        Neighbours.Neighbour generator = world.put(Neighbours.GENERATOR, pos.relative(Direction.WEST));
        Neighbours.Neighbour extractor = world.put(Neighbours.EXTRACTOR, pos.relative(Direction.EAST));
        generator.mRate = 5000;
        extractor.mRate = 2000;
        world.tick(10);
        PersonalFluxNetwork network = FluxNetworkData.getOrCreatePersonalNetwork(world.player.m_20148_());
        System.out.println("generator (west) gave " + generator.mTotal.toCalculationString() + ", extractor (east) took "
                + extractor.mTotal.toCalculationString() + ", stored " + network.getStoredEnergy() + " FE");
        System.out.println("totals folded each tick: in " + network.getTotalInput() + ", out " + network.getTotalOutput()
                + ", tick counters after the fold "
                + network.getLastTickInput() + "/" + network.getLastTickOutput());

        ServerPlayer other = new ServerPlayer(world.level, UUID.nameUUIDFromBytes("other".getBytes()));
        use(world.level, pos, other);
        System.out.println("other player: access " + device.canPlayerAccess(other) + ", told \""
                + other.lastMessage().getString() + "\"");
        world.player.setShiftKeyDown(true);
        use(world.level, pos, world.player);
        System.out.println("owner sneaking, empty hand: \"" + world.player.lastMessage().getString() + "\"");

        world.level.removeBlock(generator.m_58899_());
        world.level.removeBlock(extractor.m_58899_());
        MinecraftServer server = new MinecraftServer(world.server.saveAll());
        server.tick();
        ServerPlayer owner = new ServerPlayer(server.overworld(), world.player.m_20148_());
        owner.setShiftKeyDown(true);
        use(server.overworld(), pos, owner);
        network = FluxNetworkData.getOrCreatePersonalNetwork(owner.m_20148_());
        System.out.println("neighbours removed, after save and reload: \"" + owner.lastMessage().getString()
                + "\", totals in " + network.getTotalInput() + ", out " + network.getTotalOutput());
    }

    private static void playerData() {
        System.out.println("== Player flux data");
        ExampleWorld world = ExampleWorld.create();
        ServerPlayer player = world.player;
        FluxPlayer data = FluxUtils.get(player, FluxPlayer.FLUX_PLAYER);
        ServerPlayer owner = new ServerPlayer(world.level, UUID.randomUUID());
        ServerFluxNetwork network = FluxNetworkData.get().createNetwork(owner, "Owner's", 0xFF0000);
        player.setPermissionLevel(0);
        System.out.print("permission 0: can activate " + FluxPlayerData.canActivateSuperAdmin(player));
        player.setPermissionLevel(1);
        System.out.println(", permission 1: can activate " + FluxPlayerData.canActivateSuperAdmin(player));
        System.out.print("data off: super admin " + FluxPlayerData.isPlayerSuperAdmin(player) + ", uses another's network "
                + network.canPlayerAccess(player));
        data.setSuperAdmin(true);
        data.setWirelessNetwork(network.getNetworkID());
        System.out.println("; data on: " + FluxPlayerData.isPlayerSuperAdmin(player) + ", uses it "
                + network.canPlayerAccess(player));
        FluxConfig.enableSuperAdmin = false;
        System.out.println("config off: super admin " + FluxPlayerData.isPlayerSuperAdmin(player) + ", can activate "
                + FluxPlayerData.canActivateSuperAdmin(player) + ", uses it " + network.canPlayerAccess(player));
        FluxConfig.enableSuperAdmin = true;

        ServerPlayer respawned = new ServerPlayer(world.level, player.m_20148_());
        FluxNetworks.clonePlayer(player, respawned);
        CompoundTag saved = new CompoundTag();
        player.saveData(saved);
        ServerPlayer loaded = new ServerPlayer(world.level, player.m_20148_());
        loaded.loadData(saved);
        System.out.println("clone: " + describe(respawned) + "; saved " + saved.m_128469_("ForgeCaps")
                + " -> loaded: " + describe(loaded));
    }

    private static String shown(TileUltimateFluxStorage storage) {
        return storage.getContainer().toCalculationString();
    }

    private static boolean equal(TileUltimateFluxStorage a, BigNumber aAmount, TileUltimateFluxStorage b,
                                 BigNumber bAmount) {
        return a.getContainer().compareTo(aAmount) == 0 && b.getContainer().compareTo(bAmount) == 0;
    }

    /** What a newly built client storage holds after reading one GUI packet of the device. */
    private static String guiPacket(TileUltimateFluxStorage storage) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        storage.writePacketBuffer(buf, (byte) -1);
        FluxStorageHandler.Ultimate client = new FluxStorageHandler.Ultimate();
        client.readPacketBuffer(buf, (byte) -1);
        return client.getUltimateHandler().getContainer().toCalculationString();
    }

    private static int entries(Level level) {
        return UltimateFluxStorageSavedData.get((ServerLevel) level).m_7176_(new CompoundTag())
                .m_128469_("states").m_128431_().size();
    }

    private static void use(Level level, BlockPos pos, Player player) {
        level.m_8055_(pos).getBlock().m_6227_(level.m_8055_(pos), level, pos, player, InteractionHand.MAIN_HAND);
    }

    private static String describe(ServerPlayer player) {
        FluxPlayer data = FluxUtils.get(player, FluxPlayer.FLUX_PLAYER);
        return "super admin " + FluxPlayerData.isPlayerSuperAdmin(player) + ", wireless network "
                + data.getWirelessNetwork();
    }
}
