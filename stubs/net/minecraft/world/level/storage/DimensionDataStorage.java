// Stand-in for the game's DimensionDataStorage: named SavedData of a level, loaded from saved tags
// on first use and written back (when dirty) by save().
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /** name -> {"data": saved tag}, as the game's data files. */
    private final Map<String, CompoundTag> files = new LinkedHashMap<>();

    public DimensionDataStorage() {
    }

    public DimensionDataStorage(Map<String, CompoundTag> savedFiles) {
        savedFiles.forEach((name, tag) -> files.put(name, tag.m_6426_()));
    }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag file = files.get(name);
            data = file != null ? load.apply(file.m_128469_("data")) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Stub helper: writes every dirty data; returns all saved files (copies). */
    public Map<String, CompoundTag> save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.m_128365_("data", data.m_7176_(new CompoundTag()));
                files.put(name, file);
                data.setDirty(false);
            }
        });
        Map<String, CompoundTag> copy = new HashMap<>();
        files.forEach((name, tag) -> copy.put(name, tag.m_6426_()));
        return copy;
    }
}
