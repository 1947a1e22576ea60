// Stand-in for the game's BuiltInRegistries: the block, item, block entity type and menu registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");

    public static final Registry<Block> BLOCK = new Registry<>(AIR);
    /**
     * Unknown items give null here; the game's item registry is defaulted like the block one and
     * answers them with minecraft:air.
     */
    public static final Registry<Item> ITEM = new Registry<>(null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(null);
    public static final Registry<MenuType<?>> MENU = new Registry<>(null);

    static {
        BLOCK.register(AIR, Blocks.AIR);
    }

    private BuiltInRegistries() {
    }
}
