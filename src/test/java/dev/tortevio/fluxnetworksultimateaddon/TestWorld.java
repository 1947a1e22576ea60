package dev.tortevio.fluxnetworksultimateaddon;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.ModLoader;

/**
 * The host's part of the tests: the mod loaded as the loader loads it (with the
 * Mekanism API's mod present), a server with its overworld, and a player who is logged in on the
 * client.
 */
public final class TestWorld {

    private static boolean sModLoaded;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    private TestWorld(MinecraftServer server) {
        this.server = server;
        this.level = server.overworld();
        this.player = new ServerPlayer(level, UUID.nameUUIDFromBytes("test-player".getBytes()));
        Minecraft.getInstance().login(player);
    }

    /**
     * Loads the mod once per run, then starts a new world.
     */
    public static TestWorld create() {
        if (!sModLoaded) {
            ModLoader.load(FluxNetworksUltimateAddon.class, "mekanism");
            sModLoaded = true;
        }
        return new TestWorld(new MinecraftServer());
    }

    /**
     * Places the block of the item at pos the way the player would, from the given stack.
     */
    public <T extends BlockEntity> T place(ItemStack stack, BlockPos pos) {
        ((BlockItem) stack.getItem()).place(level, pos, player, stack);
        return blockEntity(pos);
    }

    public <T extends BlockEntity> T place(Supplier<? extends Item> item, BlockPos pos) {
        return place(new ItemStack(item.get()), pos);
    }

    /**
     * Puts a block of another mod at pos.
     */
    public <T extends BlockEntity> T put(Block block, BlockPos pos) {
        level.setBlock(pos, block.defaultBlockState());
        return blockEntity(pos);
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T blockEntity(BlockPos pos) {
        return (T) level.m_7702_(pos);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }
}
