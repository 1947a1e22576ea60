// Stand-in (stub-only) for a saved world folder: what MinecraftServer.saveAll() wrote, per level.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public record SavedWorld(Map<ResourceKey<Level>, Dimension> levels) {

    /** One level: its block states, block entity tags and data storage files. */
    public record Dimension(Map<BlockPos, BlockState> blocks, Map<BlockPos, CompoundTag> blockEntities,
                            Map<String, CompoundTag> data) {
    }
}
