// Stand-in for the game's Registry: named game objects both ways; a defaulted registry answers
// unknown objects with its default key.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    @Nullable
    private final ResourceLocation defaultKey;

    public Registry(@Nullable ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    /** A name registered again (a second mod load) takes the new value. */
    public T register(ResourceLocation key, T value) {
        byKey.put(key, value);
        keys.put(value, key);
        return value;
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return keys.getOrDefault(value, defaultKey);
    }

    @Nullable
    public T get(ResourceLocation key) {
        return byKey.get(key);
    }

    public Set<ResourceLocation> keySet() {
        return byKey.keySet();
    }
}
