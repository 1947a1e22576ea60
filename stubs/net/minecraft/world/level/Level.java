// Stand-in for the game's Level: block states and block entities by position, block entity
// lifecycle (placement, removal, ticking) and chunk unload/reload.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(
            new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));

    /** isClientSide */
    public final boolean f_46443_;
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    /** Saved tags of the block entities of unloaded chunks. */
    private final Map<BlockPos, CompoundTag> unloadedBlockEntities = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.isClientSide = clientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return m_7702_(pos);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockState getBlockState(BlockPos pos) {
        return m_8055_(pos);
    }

    /** isLoaded */
    public boolean m_46749_(BlockPos pos) {
        return !unloadedChunks.contains(chunkKey(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    /** hasChunkAt */
    public boolean m_46805_(BlockPos pos) {
        return m_46749_(pos);
    }

    /**
     * Places a state. A different block replaces the old block entity (removed after the new state
     * is in place); a new entity block gets its block entity.
     */
    public boolean setBlock(BlockPos pos, BlockState state) {
        BlockState old = states.put(pos, state);
        BlockEntity oldEntity = blockEntities.get(pos);
        if (oldEntity != null && old != null && old.getBlock() == state.getBlock()) {
            oldEntity.setBlockState(state);
            return true;
        }
        if (state.getBlock() == Blocks.AIR) {
            states.remove(pos);
        }
        if (oldEntity != null) {
            blockEntities.remove(pos);
            oldEntity.m_7651_();
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity entity = entityBlock.m_142194_(pos, state);
            if (entity != null) {
                entity.setLevel(this);
                blockEntities.put(pos, entity);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos) {
        return setBlock(pos, Blocks.AIR.defaultBlockState());
    }

    /** Stub helper: breaks the block like a player would; returns its drops (taken before removal). */
    public List<ItemStack> destroyBlock(BlockPos pos) {
        BlockState state = m_8055_(pos);
        List<ItemStack> drops = state.getBlock().getDrops(state, this, pos, m_7702_(pos));
        removeBlock(pos);
        return drops;
    }

    /** Stub helper: one game tick of every block entity that has a ticker. */
    @SuppressWarnings("unchecked")
    public void tickBlockEntities() {
        for (BlockEntity entity : new ArrayList<>(blockEntities.values())) {
            BlockPos pos = entity.m_58899_();
            BlockState state = m_8055_(pos);
            if (entity.m_58901_() || m_7702_(pos) != entity || !(state.getBlock() instanceof EntityBlock block)) {
                continue;
            }
            BlockEntityTicker<BlockEntity> ticker =
                    block.m_142354_(this, state, (BlockEntityType<BlockEntity>) entity.getType());
            if (ticker != null) {
                ticker.tick(this, pos, state, entity);
            }
        }
    }

    /**
     * Stub helper: unloads chunk (cx, cz). Each block entity in it is saved, told it is unloaded,
     * then removed; the states stay.
     */
    public void unloadChunk(int chunkX, int chunkZ) {
        unloadedChunks.add(chunkKey(chunkX, chunkZ));
        for (BlockEntity entity : new ArrayList<>(blockEntities.values())) {
            BlockPos pos = entity.m_58899_();
            if (!m_46749_(pos)) {
                // Saved as the game saves a chunk before unloading it, then unloaded.
                unloadedBlockEntities.put(pos, entity.saveWithoutMetadata());
                entity.onChunkUnloaded();
                entity.m_7651_();
                blockEntities.remove(pos);
            }
        }
    }

    /** Stub helper: loads chunk (cx, cz) again, recreating its block entities from their saved tags. */
    public void loadChunk(int chunkX, int chunkZ) {
        unloadedChunks.remove(chunkKey(chunkX, chunkZ));
        for (BlockPos pos : new ArrayList<>(unloadedBlockEntities.keySet())) {
            if (m_46749_(pos)) {
                CompoundTag tag = unloadedBlockEntities.remove(pos);
                BlockState state = m_8055_(pos);
                if (state.getBlock() instanceof EntityBlock block) {
                    BlockEntity entity = block.m_142194_(pos, state);
                    if (entity != null) {
                        entity.load(tag);
                        entity.setLevel(this);
                        blockEntities.put(pos, entity);
                    }
                }
            }
        }
    }

    /** Stub helper: every placed state (a copy). */
    public Map<BlockPos, BlockState> blockStates() {
        return new LinkedHashMap<>(states);
    }

    /** Stub helper: the saved tag of every block entity, loaded or in an unloaded chunk. */
    public Map<BlockPos, CompoundTag> saveBlockEntities() {
        Map<BlockPos, CompoundTag> tags = new LinkedHashMap<>();
        blockEntities.forEach((pos, entity) -> tags.put(pos, entity.saveWithoutMetadata()));
        unloadedBlockEntities.forEach((pos, tag) -> tags.put(pos, tag.m_6426_()));
        return tags;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | chunkZ & 0xFFFFFFFFL;
    }
}
