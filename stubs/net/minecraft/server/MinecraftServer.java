// Stand-in for the game's MinecraftServer: holds the levels, ticks them, saves them to a SavedWorld
// and rebuilds them from one.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private static MinecraftServer current;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    /** A new world with an empty overworld. */
    public MinecraftServer() {
        current = this;
        createLevel(Level.f_46428_, new DimensionDataStorage());
    }

    /** Loads a saved world: states (creating block entities), block entity tags, level data. */
    public MinecraftServer(SavedWorld saved) {
        current = this;
        saved.levels().forEach((key, dimension) -> {
            ServerLevel level = createLevel(key, new DimensionDataStorage(dimension.data()));
            dimension.blocks().forEach(level::setBlock);
            dimension.blockEntities().forEach((pos, tag) -> {
                BlockEntity entity = level.m_7702_(pos);
                if (entity != null) {
                    entity.load(tag.m_6426_());
                }
            });
        });
        if (!levels.containsKey(Level.f_46428_)) {
            createLevel(Level.f_46428_, new DimensionDataStorage());
        }
    }

    /** Stub helper: the server created last. */
    public static MinecraftServer current() {
        return current;
    }

    /** getLevel */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.f_46428_);
    }

    private ServerLevel createLevel(ResourceKey<Level> dimension, DimensionDataStorage storage) {
        ServerLevel level = new ServerLevel(this, dimension, storage);
        levels.put(dimension, level);
        return level;
    }

    /** One server tick: every level's block entities, then the end-of-tick event. */
    public void tick() {
        levels.values().forEach(Level::tickBlockEntities);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Stub helper: saves every level (block entities first, then level data). */
    public SavedWorld saveAll() {
        Map<ResourceKey<Level>, Map<BlockPos, CompoundTag>> blockEntities = new LinkedHashMap<>();
        levels.forEach((key, level) -> blockEntities.put(key, level.saveBlockEntities()));
        Map<ResourceKey<Level>, SavedWorld.Dimension> saved = new LinkedHashMap<>();
        levels.forEach((key, level) -> saved.put(key,
                new SavedWorld.Dimension(level.blockStates(), blockEntities.get(key), level.m_8895_().save())));
        return new SavedWorld(saved);
    }
}
