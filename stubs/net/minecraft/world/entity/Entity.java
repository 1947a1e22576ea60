// Stand-in for the game's Entity (with the loader's capabilities): a thing in a level with a
// position, a UUID and attached capability objects that it saves and loads.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    private final Level level;
    private final UUID uuid;
    private final Map<Capability<?>, Object> capabilities = new LinkedHashMap<>();
    private double x;
    private double y;
    private double z;

    public Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void attachCapability(Capability<?> capability, Object instance) {
        capabilities.put(capability, instance);
    }

    /**
     * Ignores side and returns the object stored for that exact capability, where Forge asks each
     * attached provider.
     */
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        Object instance = capabilities.get(capability);
        return instance == null ? LazyOptional.empty() : LazyOptional.of(() -> instance).cast();
    }

    /** Stub helper: writes every saveable capability under "ForgeCaps", by capability name. */
    public void saveData(CompoundTag tag) {
        // Keys each tag by capability name, where Forge keys it by the ResourceLocation the
        // provider was attached under.
        CompoundTag caps = new CompoundTag();
        capabilities.forEach((capability, instance) -> {
            if (instance instanceof INBTSerializable<?> serializable) {
                caps.m_128365_(capability.getName(), serializable.serializeNBT());
            }
        });
        tag.m_128365_("ForgeCaps", caps);
    }

    /** Stub helper: reads back what saveData wrote. */
    @SuppressWarnings("unchecked")
    public void loadData(CompoundTag tag) {
        CompoundTag caps = tag.m_128469_("ForgeCaps");
        capabilities.forEach((capability, instance) -> {
            Tag saved = caps.get(capability.getName());
            if (instance instanceof INBTSerializable<?> serializable && saved != null) {
                ((INBTSerializable<Tag>) serializable).deserializeNBT(saved);
            }
        });
    }
}
