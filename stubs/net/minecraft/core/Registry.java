// Stand-in for the game's Registry: the name of each game object; a defaulted registry answers
// unknown objects with its default key.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    @Nullable
    private final ResourceLocation defaultKey;

    public Registry(@Nullable ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    public T register(ResourceLocation key, T value) {
        keys.put(value, key);
        return value;
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return keys.getOrDefault(value, defaultKey);
    }
}
