// Stand-in for the game's ItemStack: one item with an optional tag.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(null);

    @Nullable
    private final Item item;
    @Nullable
    private CompoundTag tag;

    public ItemStack(@Nullable Item item) {
        this.item = item;
    }

    @Nullable
    public Item getItem() {
        return item;
    }

    /** isEmpty */
    public boolean m_41619_() {
        // Empty only when the item is null; this stub has no count, while the game also treats air
        // or a count of zero or less as empty.
        return item == null;
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (!root.contains(key, CompoundTag.TAG_COMPOUND)) {
            root.m_128365_(key, new CompoundTag());
        }
        return root.m_128469_(key);
    }

    /** copy (deep-copies the tag) */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public ItemStack copy() {
        return m_41777_();
    }

    @Override
    public String toString() {
        if (m_41619_()) {
            return "0 air";
        }
        Object name = BuiltInRegistries.ITEM.getKey(item);
        return "1 " + (name == null ? item.getClass().getSimpleName() : name) + (tag == null ? "" : tag.toString());
    }
}
