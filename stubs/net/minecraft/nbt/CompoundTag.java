// Stand-in for the game's CompoundTag: a map of named tags. Getters for a
// missing key or another type return the game's defaults (false, 0, "", an empty tag or array).
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> f_128325_ = new Codec<>() {
        @Override
        public CompoundTag decode(Tag tag) {
            return tag instanceof CompoundTag compound ? compound.m_6426_() : new CompoundTag();
        }

        @Override
        public Tag encode(CompoundTag value) {
            return value.m_6426_();
        }
    };

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    /** copy */
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public Tag copy() {
        return m_6426_();
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        // Type 99 is not special here; the game's contains treats it as any numeric tag.
        return tag != null && tag.getId() == type;
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** put */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag put(String key, Tag tag) {
        return m_128365_(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    /** getCompound */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public CompoundTag getCompound(String key) {
        return m_128469_(key);
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public void putBoolean(String key, boolean value) {
        m_128379_(key, value);
    }

    /** getBoolean */
    public boolean m_128471_(String key) {
        return value(key, TAG_BYTE) instanceof Byte b && b != 0;
    }

    public boolean getBoolean(String key) {
        return m_128471_(key);
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public void putInt(String key, int value) {
        m_128405_(key, value);
    }

    /** getInt */
    public int m_128451_(String key) {
        return value(key, TAG_INT) instanceof Integer i ? i : 0;
    }

    public int getInt(String key) {
        return m_128451_(key);
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        tags.put(key, new ValueTag(TAG_LONG, value));
    }

    /** getLong */
    public long m_128454_(String key) {
        return value(key, TAG_LONG) instanceof Long l ? l : 0L;
    }

    public long getLong(String key) {
        return m_128454_(key);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, new ValueTag(TAG_STRING, value));
    }

    /** getString */
    public String m_128461_(String key) {
        return value(key, TAG_STRING) instanceof String s ? s : "";
    }

    public String getString(String key) {
        return m_128461_(key);
    }

    /** putByteArray */
    public void m_128382_(String key, byte[] value) {
        // The array is cloned here; the game's tag keeps the caller's array itself.
        tags.put(key, new ValueTag(TAG_BYTE_ARRAY, value.clone()));
    }

    /** getByteArray */
    public byte[] m_128463_(String key) {
        return value(key, TAG_BYTE_ARRAY) instanceof byte[] b ? b : new byte[0];
    }

    /** putUUID: stored as four ints, as the game does. */
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY,
                new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return value(key, TAG_INT_ARRAY) instanceof int[] ints && ints.length == 4;
    }

    /** getUUID: throws for a missing key, as the game does. */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        }
        int[] i = (int[]) value(key, TAG_INT_ARRAY);
        return new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
    }

    private Object value(String key, int type) {
        // Only a value of exactly the asked type is returned. The game's numeric getters also
        // accept other numeric tags and convert them, so getInt on a stored byte 1 gives 1 there
        // but 0 here, and there getBoolean is true for any non-zero number.
        return tags.get(key) instanceof ValueTag tag && tag.id == type ? tag.value : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Prints the Java map form, such as {a=1}; the game prints its text format, such as {a:1}.
        return tags.toString();
    }
}
