/*
 * Holds a BigNumber's encoded bytes as an immutable record and converts it between three forms: a
 * length-prefixed packet array, an NBT compound, and an older zlib-deflated binary NBT blob. toTag
 * walks the payload after its five-byte header: coefficient, six exponent layers, then a counted
 * list of level layers. fromTag writes that same byte layout back and decodes it through
 * BigNumberStateCodec. The three readers that build a state from outside data (fromTag,
 * fromPersistentBytes and StreamCodec.decode) finish in canonical when they succeed. fromTag and
 * fromPersistentBytes return the zero state on any failure, and size and depth limits bound what
 * they read.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Immutable snapshot of a BigNumber. The payload holds BigNumberStateCodec bytes (raw version);
 * the other components are change markers for the GUI: a 128-bit digest of the value
 * (version, digitsFingerprint), the state level, the non-zero counts of the m, K and maxCounter
 * layers, and the energy level clamped to int (towerHeight).
 *
 * <p>Tag layout: {@code {big_number: {coefficient: String, exponent: {layer0..5: {index: long}},
 * energy_level: {layerN: {index: long}}}}}.</p>
 */
public record ContainerState(long version, int stateMaxK, int M, int K, int maxCounter, int towerHeight,
                             long digitsFingerprint, byte[] payload) {

    public static final StreamCodec STREAM_CODEC = new StreamCodec();

    /** Same framing header as BigNumberStateCodec's raw version. */
    private static final int MAGIC = 0x55465342;
    private static final int RAW_VERSION = 2;
    private static final int MAX_PAYLOAD_BYTES = 32 * 1024 * 1024;
    private static final int MAX_INFLATED_BYTES = 32 * 1024 * 1024;
    private static final int LAYER_LENGTH = 65536;
    private static final int MAX_LEVEL_LAYERS = 32768;
    private static final int MAX_TAG_DEPTH = 16;

    /**
     * The array is cloned on the way in, and again in payload(), so no caller shares the record's
     * bytes; a null payload throws here.
     */
    public ContainerState {
        payload = payload.clone();
    }

    @Override
    public byte[] payload() {
        return payload.clone();
    }

    public CompoundTag toTag() {
        CompoundTag number = new CompoundTag();
        // Offset 5 skips the int magic (4 bytes) and the version byte (1) that fromTag writes
        // before the body.
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(payload, 5, payload.length - 5))) {
            int scale = input.readInt();
            byte[] unscaled = new byte[input.readInt()];
            input.readFully(unscaled);
            // Example: unscaled bytes for 150 with scale 2 give the string "1.50".
            number.m_128359_("coefficient", new BigDecimal(new BigInteger(unscaled), scale).toString());
            CompoundTag exponent = new CompoundTag();
            for (int layer = 0; layer < 6; layer++) {
                putDigits(exponent, "layer" + layer, readLongs(input, input.readInt()));
            }
            number.m_128365_("exponent", exponent);
            CompoundTag level = new CompoundTag();
            // A negative per-layer length marks a gap (fromTag writes -1 for it), so that layer
            // index gets no tag.
            for (int layer = 0, count = input.readInt(); layer < count; layer++) {
                int length = input.readInt();
                if (length >= 0) {
                    putDigits(level, "layer" + layer, readLongs(input, length));
                }
            }
            number.m_128365_("energy_level", level);
        } catch (IOException e) {
            // Unlike the readers below, toTag reports a bad payload by throwing instead of
            // returning zero.
            throw new UncheckedIOException("Malformed container state payload", e);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("big_number", number);
        return tag;
    }

    /** Reads the toTag layout; anything unreadable gives zero. Never throws. */
    public static ContainerState fromTag(CompoundTag tag) {
        try {
            CompoundTag number = tag.m_128469_("big_number");
            BigDecimal coefficient = new BigDecimal(number.m_128461_("coefficient"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            output.writeInt(MAGIC);
            output.writeByte(RAW_VERSION);
            byte[] unscaled = coefficient.unscaledValue().toByteArray();
            output.writeInt(coefficient.scale());
            output.writeInt(unscaled.length);
            output.write(unscaled);
            CompoundTag exponent = number.m_128469_("exponent");
            // Exactly six exponent layers are written, matching the six that toTag reads back.
            for (int layer = 0; layer < 6; layer++) {
                BigNumberStateCodec.writeLongArrayBody(output, readDigits(exponent.m_128469_("layer" + layer)));
            }
            CompoundTag level = number.m_128469_("energy_level");
            // layerCount is the highest valid "layerN" index plus one; unparsable keys give -1 and
            // add nothing. Example: keys layer0 and layer3 give a count of 4, and layers 1 and 2
            // are written as -1 gaps.
            int layerCount = 0;
            for (String key : level.m_128431_()) {
                int layer = parseIndex(key.startsWith("layer") ? key.substring(5) : "", MAX_LEVEL_LAYERS);
                layerCount = Math.max(layerCount, layer + 1);
            }
            output.writeInt(layerCount);
            for (int layer = 0; layer < layerCount; layer++) {
                if (level.m_128441_("layer" + layer)) {
                    BigNumberStateCodec.writeLongArrayBody(output, readDigits(level.m_128469_("layer" + layer)));
                } else {
                    output.writeInt(-1);
                }
            }
            BigNumber value = new BigNumber(0L);
            BigNumberStateCodec.decodeInto(bytes.toByteArray(), value);
            return canonical(value);
        } catch (IOException | RuntimeException e) {
            return new BigNumber(0L).toContainerState();
        }
    }

    /** Reads the older zlib-deflated NBT form (toTag layout); garbage or null gives zero. */
    public static ContainerState fromPersistentBytes(byte[] bytes) {
        try (InputStream inflater = new InflaterInputStream(new ByteArrayInputStream(bytes))) {
            // Reading one byte past the cap is enough to detect an oversized stream without
            // inflating all of it.
            byte[] inflated = inflater.readNBytes(MAX_INFLATED_BYTES + 1);
            if (inflated.length > MAX_INFLATED_BYTES) {
                throw new IOException("Inflated container state is too large");
            }
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(inflated));
            if (input.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag is not a compound");
            }
            // The root tag's name is read and discarded; only its body matters.
            input.readUTF();
            return fromTag(readCompound(input, 0));
        } catch (IOException | RuntimeException e) {
            return new BigNumber(0L).toContainerState();
        }
    }

    public static void encodeEncodedBigNumber(FriendlyByteBuf buffer, byte[] encoded) {
        buffer.writeByteArray(encoded);
    }

    /** Reads what encodeEncodedBigNumber wrote into target, in place. */
    public static void decodeBigNumber(FriendlyByteBuf buffer, BigNumber target) {
        // The length prefix is capped at MAX_PAYLOAD_BYTES before the bytes are decoded in place
        // into target.
        BigNumberStateCodec.decodeInto(buffer.readByteArray(MAX_PAYLOAD_BYTES), target);
    }

    /** Packet codec: the payload as a length-prefixed byte array. */
    public static final class StreamCodec {
        private StreamCodec() {
        }

        public void encode(FriendlyByteBuf buffer, ContainerState state) {
            encodeEncodedBigNumber(buffer, state.payload);
        }

        public ContainerState decode(FriendlyByteBuf buffer) {
            // Decoding starts from zero and then passes through canonical, like fromTag.
            BigNumber value = new BigNumber(0L);
            decodeBigNumber(buffer, value);
            return canonical(value);
        }
    }

    /**
     * Decoding keeps any coefficient (e.g. 1E+2147483647 with a zero exponent, which no reader
     * can expand); times one stores the value in canonical form, and leaves canonical ones as
     * they are.
     */
    private static ContainerState canonical(BigNumber value) {
        return value.multiplySmallInteger(1L).toContainerState();
    }

    private static long[] readLongs(DataInputStream input, int length) throws IOException {
        long[] values = new long[length];
        // The non-zero count is always read; the flag then picks either dense storage (length
        // longs in order) or sparse storage (nonZero pairs of index and value).
        int nonZero = input.readInt();
        if (input.readBoolean()) {
            for (int index = 0; index < length; index++) {
                values[index] = input.readLong();
            }
        } else {
            for (int entry = 0; entry < nonZero; entry++) {
                values[input.readInt()] = input.readLong();
            }
        }
        return values;
    }

    private static void putDigits(CompoundTag parent, String key, long[] values) {
        CompoundTag layer = new CompoundTag();
        for (int index = 0; index < values.length; index++) {
            // Zero digits are left out of the tag, and readDigits treats absent indexes as zero.
            if (values[index] != 0L) {
                layer.m_128356_(Integer.toString(index), values[index]);
            }
        }
        // A layer with no non-zero digits gets no key at all.
        if (!layer.m_128431_().isEmpty()) {
            parent.m_128365_(key, layer);
        }
    }

    /** {"index": long} with indexes in 0..65535; other keys are ignored. */
    private static long[] readDigits(CompoundTag layer) {
        int length = 0;
        for (String key : layer.m_128431_()) {
            // Only non-zero entries decide the length, so trailing zeros are trimmed. Example:
            // {"3": 5, "7": 0} gives length 4. An invalid key parses to -1, which adds 0 and has
            // no effect.
            if (layer.m_128454_(key) != 0L) {
                length = Math.max(length, parseIndex(key, LAYER_LENGTH) + 1);
            }
        }
        long[] values = new long[length];
        for (String key : layer.m_128431_()) {
            int index = parseIndex(key, LAYER_LENGTH);
            // The index >= 0 test drops invalid keys; any non-zero valid index is already below
            // length.
            if (index >= 0 && layer.m_128454_(key) != 0L) {
                values[index] = layer.m_128454_(key);
            }
        }
        return values;
    }

    /** The decimal in [0, limit), or -1. */
    private static int parseIndex(String text, int limit) {
        try {
            int index = Integer.parseInt(text);
            // Example with limit 65536: "65535" gives 65535, while "65536" and "-2" both give -1.
            return index >= 0 && index < limit ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Binary NBT compound body (after the type and name), limited to the types toTag uses. */
    private static CompoundTag readCompound(DataInput input, int depth) throws IOException {
        // The root is read at depth 0, so at most 17 nested compounds are accepted.
        if (depth > MAX_TAG_DEPTH) {
            throw new IOException("Tag nesting is too deep");
        }
        CompoundTag tag = new CompoundTag();
        // Type 0 is the NBT end tag and closes this compound.
        for (byte type = input.readByte(); type != 0; type = input.readByte()) {
            String key = input.readUTF();
            switch (type) {
                case Tag.TAG_INT -> tag.m_128405_(key, input.readInt());
                case Tag.TAG_LONG -> tag.m_128356_(key, input.readLong());
                case Tag.TAG_STRING -> tag.m_128359_(key, input.readUTF());
                case Tag.TAG_COMPOUND -> tag.m_128365_(key, readCompound(input, depth + 1));
                // Lists, arrays and other types fail the read, which fromPersistentBytes turns
                // into the zero state.
                default -> throw new IOException("Unsupported tag type " + type);
            }
        }
        return tag;
    }
}
