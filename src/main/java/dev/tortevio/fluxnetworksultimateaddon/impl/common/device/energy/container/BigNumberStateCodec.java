/*
 * Serializes a BigNumber's private state to a byte array and restores it into an existing
 * BigNumber, reaching the fields through reflection handles resolved once when the class loads.
 * The format is a four-byte magic number and a version byte, followed by a coefficient, six long
 * arrays and a layered AbsoluteInteger. These are written and read in one fixed order with no
 * field tags, so encode and decodeInto must stay in step. encode writes only the raw version,
 * while decodeInto also accepts a deflate-compressed payload. Decoding reads and checks everything
 * first under length, total-size and byte-count limits, then writes the fields and rebuilds counts
 * that are not stored.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.AbsoluteInteger;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.zip.InflaterInputStream;

/**
 * Compact binary codec for the internal state of BigNumber.
 *
 * <p>Fields are read and written through reflection. Long arrays are stored either densely or as
 * sparse index/value pairs, whichever is smaller. Decoding enforces size limits on the input.</p>
 */
public final class BigNumberStateCodec {
    private static final int MAGIC = 0x55465342;
    private static final int COMPRESSED_VERSION = 1;
    private static final int RAW_VERSION = 2;
    private static final int MAX_ENCODED_BYTES = 32 * 1024 * 1024;
    /**
     * Counts bytes after inflation, so a small compressed payload cannot expand past this many
     * bytes.
     */
    private static final long MAX_INFLATED_BYTES = 96L * 1024L * 1024L;
    private static final int MAX_BIG_ARRAY_LENGTH = 1 << 20;
    private static final int MAX_ABSOLUTE_LAYERS = 1 << 15;
    /**
     * Also used as the stride when decoding computes an AbsoluteInteger's highest position from a
     * layer number and an index.
     */
    private static final int MAX_ABSOLUTE_LAYER_LENGTH = 1 << 16;
    /**
     * A cap on the sum of the declared lengths of all arrays in one decode, 64 MiB of long data,
     * shared by the six arrays and every AbsoluteInteger layer.
     */
    private static final long MAX_TOTAL_LONGS = 8L * 1024L * 1024L;
    private static final int MAX_BIG_INTEGER_BYTES = 4 * 1024 * 1024;

    /**
     * Each handle is resolved during class initialization, so a renamed or inaccessible field
     * stops this class from loading at all.
     */
    private static final Field COEFFICIENT = field(BigNumber.class, "coefficient");
    private static final Field M = field(BigNumber.class, "m");
    private static final Field K = field(BigNumber.class, "K");
    private static final Field DIGITS = field(BigNumber.class, "digits");
    private static final Field MAX_COUNTER = field(BigNumber.class, "maxCounter");
    private static final Field MAX_PLUS_1 = field(BigNumber.class, "maxPlus1");
    private static final Field MAX_PLUS_2 = field(BigNumber.class, "maxPlus2");
    private static final Field ENERGY_LEVEL = field(BigNumber.class, "energyLevel");

    /**
     * These fields are not in the encoding; decodeInto recomputes the non-zero counts from the
     * decoded arrays and resets the digest fields.
     */
    private static final Field M_NON_ZERO = field(BigNumber.class, "mNonZeroCount");
    private static final Field K_NON_ZERO = field(BigNumber.class, "kNonZeroCount");
    private static final Field DIGITS_NON_ZERO = field(BigNumber.class, "digitsNonZeroCount");
    private static final Field MAX_COUNTER_NON_ZERO = field(BigNumber.class, "maxCounterNonZeroCount");
    private static final Field MAX_PLUS_1_NON_ZERO = field(BigNumber.class, "maxPlus1NonZeroCount");
    private static final Field MAX_PLUS_2_NON_ZERO = field(BigNumber.class, "maxPlus2NonZeroCount");
    private static final Field DIGEST_HIGH = field(BigNumber.class, "digestHigh");
    private static final Field DIGEST_LOW = field(BigNumber.class, "digestLow");
    private static final Field DIGEST_DIRTY = field(BigNumber.class, "digestDirty");

    private static final Field ABSOLUTE_LAYERS = field(AbsoluteInteger.class, "layers");
    private static final Field ABSOLUTE_NON_ZERO_COUNTS = field(AbsoluteInteger.class, "nonZeroCounts");
    private static final Field ABSOLUTE_HIGHEST_POSITION = field(AbsoluteInteger.class, "highestPosition");

    private BigNumberStateCodec() {}

    /**
     * Needs at least five bytes, four for the magic read big-endian and one for the version, and
     * accepts either known version.
     */
    public static boolean isEncoded(byte[] bytes) {
        if (bytes == null || bytes.length < 5 || readInt(bytes, 0) != MAGIC) {
            return false;
        }
        int version = bytes[4] & 0xFF;
        return version == COMPRESSED_VERSION || version == RAW_VERSION;
    }

    public static byte[] encode(BigNumber value) {
        if (value == null) {
            throw new IllegalArgumentException("BigNumber state cannot be null");
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(64 * 1024);
            // The stream is closed before toByteArray so any buffered bytes are flushed into the
            // array first.
            try (DataOutputStream output = new DataOutputStream(bytes)) {
                output.writeInt(MAGIC);
                output.writeByte(RAW_VERSION);

                // The write order here is the format itself; decodeInto reads the same fields in
                // the same sequence.
                writeBigDecimal(output, (BigDecimal) COEFFICIENT.get(value));
                writeLongArray(output, (long[]) M.get(value));
                writeLongArray(output, (long[]) K.get(value));
                writeLongArray(output, (long[]) DIGITS.get(value));
                writeLongArray(output, (long[]) MAX_COUNTER.get(value));
                writeLongArray(output, (long[]) MAX_PLUS_1.get(value));
                writeLongArray(output, (long[]) MAX_PLUS_2.get(value));
                writeAbsoluteInteger(output, (AbsoluteInteger) ENERGY_LEVEL.get(value));
            }

            byte[] encoded = bytes.toByteArray();
            // The size limit can only be checked after the whole state has been written.
            if (encoded.length > MAX_ENCODED_BYTES) {
                throw new IllegalArgumentException("Compact BigNumber state exceeds storage limit");
            }
            return encoded;
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Unable to encode compact BigNumber state", e);
        }
    }

    /**
     * Fails with IllegalArgumentException on a null target, an unrecognized header, an oversized
     * input or any malformed payload, wrapping reflective and I/O errors.
     */
    public static void decodeInto(byte[] encoded, BigNumber target) {
        if (target == null) {
            throw new IllegalArgumentException("BigNumber target cannot be null");
        }
        if (!isEncoded(encoded) || encoded.length > MAX_ENCODED_BYTES) {
            throw new IllegalArgumentException("Invalid compact BigNumber state");
        }

        try {
            int version = encoded[4] & 0xFF;
            // Skips the 4-byte magic and 1-byte version; a 105-byte input gives a 100-byte payload
            // starting at offset 5.
            InputStream payload = new ByteArrayInputStream(encoded, 5, encoded.length - 4 - 1);
            if (version == COMPRESSED_VERSION) {
                // Only the compressed version is inflated; the raw version is read as stored.
                payload = new InflaterInputStream(payload);
            }
            // The bound wraps the inflater, so it limits decompressed bytes rather than the
            // compressed input.
            payload = new BoundedInputStream(payload, MAX_INFLATED_BYTES);

            try (DataInputStream input = new DataInputStream(payload)) {
                BigDecimal coefficient = readBigDecimal(input);
                // One budget is shared by all arrays read below, so the total limit spans the
                // whole state.
                ReadBudget budget = new ReadBudget();
                long[] m = readLongArray(input, MAX_BIG_ARRAY_LENGTH, budget);
                long[] k = readLongArray(input, MAX_BIG_ARRAY_LENGTH, budget);
                long[] digits = readLongArray(input, MAX_BIG_ARRAY_LENGTH, budget);
                long[] maxCounter = readLongArray(input, MAX_BIG_ARRAY_LENGTH, budget);
                long[] maxPlus1 = readLongArray(input, MAX_BIG_ARRAY_LENGTH, budget);
                long[] maxPlus2 = readLongArray(input, MAX_BIG_ARRAY_LENGTH, budget);
                AbsoluteInteger energyLevel = readAbsoluteInteger(input, budget);

                // Extra bytes after the last field are rejected, so the payload must match the
                // fixed layout exactly.
                if (input.read() != -1) {
                    throw new IOException("Trailing compact BigNumber data");
                }

                // Fields are assigned only after every value has been parsed and the trailing
                // check has passed, so malformed input throws before the target is modified.
                COEFFICIENT.set(target, coefficient);
                M.set(target, m);
                K.set(target, k);
                DIGITS.set(target, digits);
                MAX_COUNTER.set(target, maxCounter);
                MAX_PLUS_1.set(target, maxPlus1);
                MAX_PLUS_2.set(target, maxPlus2);
                ENERGY_LEVEL.set(target, energyLevel);

                // The stored non-zero counts are recomputed from the arrays just set instead of
                // being trusted from the input.
                M_NON_ZERO.setInt(target, countNonZero(m));
                K_NON_ZERO.setInt(target, countNonZero(k));
                DIGITS_NON_ZERO.setInt(target, countNonZero(digits));
                MAX_COUNTER_NON_ZERO.setInt(target, countNonZero(maxCounter));
                MAX_PLUS_1_NON_ZERO.setInt(target, countNonZero(maxPlus1));
                MAX_PLUS_2_NON_ZERO.setInt(target, countNonZero(maxPlus2));
                // The digest is not encoded, so it is zeroed and digestDirty is set after the new
                // state is installed.
                DIGEST_HIGH.setLong(target, 0L);
                DIGEST_LOW.setLong(target, 0L);
                DIGEST_DIRTY.setBoolean(target, true);
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalArgumentException("Unable to decode compact BigNumber state", e);
        }
    }

    /**
     * A null coefficient is written as zero; the layout is scale, byte count, then the
     * two's-complement unscaled bytes, so 1.5 becomes scale 1, length 1 and the single byte 15.
     */
    private static void writeBigDecimal(DataOutputStream output, BigDecimal value) throws IOException {
        BigDecimal safe = value == null ? BigDecimal.ZERO : value;
        byte[] unscaled = safe.unscaledValue().toByteArray();
        if (unscaled.length > MAX_BIG_INTEGER_BYTES) {
            throw new IOException("BigNumber coefficient is too large");
        }
        output.writeInt(safe.scale());
        output.writeInt(unscaled.length);
        output.write(unscaled);
    }

    private static BigDecimal readBigDecimal(DataInputStream input) throws IOException {
        int scale = input.readInt();
        int length = input.readInt();
        // A zero length is rejected because the encoder always writes at least one byte for the
        // unscaled value.
        if (length <= 0 || length > MAX_BIG_INTEGER_BYTES) {
            throw new IOException("Invalid BigNumber coefficient length: " + length);
        }
        byte[] unscaled = new byte[length];
        input.readFully(unscaled);
        return new BigDecimal(new BigInteger(unscaled), scale);
    }

    private static void writeAbsoluteInteger(DataOutputStream output, AbsoluteInteger value)
            throws IOException, IllegalAccessException {
        // A null value is encoded as a freshly constructed AbsoluteInteger, and null layers as a
        // zero layer count.
        AbsoluteInteger safe = value == null ? new AbsoluteInteger() : value;
        long[][] layers = (long[][]) ABSOLUTE_LAYERS.get(safe);
        if (layers == null) {
            layers = new long[0][];
        }
        if (layers.length > MAX_ABSOLUTE_LAYERS) {
            throw new IOException("Too many AbsoluteInteger layers: " + layers.length);
        }

        // Individual layers may be null and are kept that way through the -1 length marker.
        output.writeInt(layers.length);
        for (long[] layer : layers) {
            writeNullableLongArray(output, layer);
        }
    }

    private static AbsoluteInteger readAbsoluteInteger(DataInputStream input, ReadBudget budget)
            throws IOException, IllegalAccessException {
        // The layer count is bounded before allocating the layer and count arrays sized by it.
        int layerCount = input.readInt();
        if (layerCount < 0 || layerCount > MAX_ABSOLUTE_LAYERS) {
            throw new IOException("Invalid AbsoluteInteger layer count: " + layerCount);
        }

        long[][] layers = new long[layerCount][];
        int[] nonZeroCounts = new int[layerCount];
        // Stays -1 when no layer holds a non-zero value.
        int highestPosition = -1;

        for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
            long[] layer = readNullableLongArray(input, MAX_ABSOLUTE_LAYER_LENGTH, budget);
            layers[layerIndex] = layer;
            if (layer == null) {
                continue;
            }

            // The per-layer non-zero counts are rebuilt here rather than read from the input.
            int count = countNonZero(layer);
            nonZeroCounts[layerIndex] = count;
            if (count == 0) {
                continue;
            }

            // Layers are visited in ascending order, so the value left after the loop comes from
            // the highest layer with a non-zero entry.
            for (int index = layer.length - 1; index >= 0; index--) {
                if (layer[index] != 0L) {
                    // Position is layer number times the layer length plus the index; layer 2,
                    // index 5 gives 2 * 65536 + 5 = 131077.
                    highestPosition = layerIndex * MAX_ABSOLUTE_LAYER_LENGTH + index;
                    break;
                }
            }
        }

        AbsoluteInteger result = new AbsoluteInteger();
        ABSOLUTE_LAYERS.set(result, layers);
        ABSOLUTE_NON_ZERO_COUNTS.set(result, nonZeroCounts);
        ABSOLUTE_HIGHEST_POSITION.setInt(result, highestPosition);
        return result;
    }

    private static void writeNullableLongArray(DataOutputStream output, long[] values) throws IOException {
        if (values == null) {
            // A length of -1 marks a null array; real lengths are never negative, and the reader
            // tests for -1 before checking bounds.
            output.writeInt(-1);
            return;
        }
        writeLongArrayBody(output, values);
    }

    private static void writeLongArray(DataOutputStream output, long[] values) throws IOException {
        // A null array is written as an empty one, so it decodes as a zero-length array rather
        // than null.
        writeLongArrayBody(output, values == null ? new long[0] : values);
    }

    static void writeLongArrayBody(DataOutputStream output, long[] values) throws IOException {
        int nonZero = countNonZero(values);
        // Sparse entries cost 12 bytes each, dense entries 8 bytes each.
        boolean dense = nonZero * 12L >= values.length * 8L;

        // With 10 entries, 7 non-zero gives 84 >= 80 and dense output, while 6 non-zero gives 72 <
        // 80 and sparse output; an empty array is dense and writes no entries.
        output.writeInt(values.length);
        output.writeInt(nonZero);
        output.writeBoolean(dense);

        if (dense) {
            for (long value : values) {
                output.writeLong(value);
            }
            return;
        }

        // Sparse entries go in ascending index order, which the reader requires.
        for (int index = 0; index < values.length; index++) {
            long value = values[index];
            if (value != 0L) {
                output.writeInt(index);
                output.writeLong(value);
            }
        }
    }

    private static long[] readNullableLongArray(DataInputStream input, int maximumLength, ReadBudget budget) throws IOException {
        int length = input.readInt();
        if (length == -1) {
            return null;
        }
        return readLongArrayBody(input, length, maximumLength, budget);
    }

    private static long[] readLongArray(DataInputStream input, int maximumLength, ReadBudget budget) throws IOException {
        return readLongArrayBody(input, input.readInt(), maximumLength, budget);
    }

    private static long[] readLongArrayBody(DataInputStream input, int length, int maximumLength, ReadBudget budget)
            throws IOException {
        // Length is checked against the caller's limit before the total budget and before
        // allocation.
        if (length < 0 || length > maximumLength) {
            throw new IOException("Invalid compact array length: " + length);
        }
        budget.add(length);

        // The non-zero count cannot exceed the length, and in sparse form it is the number of
        // entries to read.
        int nonZero = input.readInt();
        if (nonZero < 0 || nonZero > length) {
            throw new IOException("Invalid compact non-zero count: " + nonZero);
        }
        boolean dense = input.readBoolean();
        long[] values = new long[length];

        if (dense) {
            for (int index = 0; index < length; index++) {
                values[index] = input.readLong();
            }
            // The dense body must agree with the declared count, the same invariant the sparse
            // path enforces by entry.
            if (countNonZero(values) != nonZero) {
                throw new IOException("Dense compact array count mismatch");
            }
            return values;
        }

        int previous = -1;
        for (int entry = 0; entry < nonZero; entry++) {
            int index = input.readInt();
            long value = input.readLong();
            // Indices must strictly increase and lie inside the array, and values must be
            // non-zero, which rejects duplicates and makes the entry count equal the real non-zero
            // count.
            if (index <= previous || index >= length || value == 0L) {
                throw new IOException("Invalid sparse compact array entry");
            }
            values[index] = value;
            previous = index;
        }
        return values;
    }

    /**
     * A null array counts as zero.
     */
    private static int countNonZero(long[] values) {
        int count = 0;
        if (values != null) {
            for (long value : values) {
                if (value != 0L) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Reads four bytes big-endian, the same byte order DataOutputStream.writeInt uses when encode
     * writes the magic number.
     */
    private static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }

    /**
     * Both a missing field and one that cannot be made accessible throw during static
     * initialization.
     */
    private static Field field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            if (!field.trySetAccessible()) {
                throw new IllegalStateException("Cannot access " + owner.getName() + "." + name);
            }
            return field;
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Running total of declared array lengths for one decode; the limit is checked after each
     * addition.
     */
    private static final class ReadBudget {
        private long longs;

        private void add(int amount) throws IOException {
            longs += amount;
            if (longs > MAX_TOTAL_LONGS) {
                throw new IOException("Compact BigNumber state is too large");
            }
        }
    }

    /**
     * Limits how many bytes can be read through it; once the allowance is used up any further read
     * throws instead of returning end of stream.
     */
    private static final class BoundedInputStream extends FilterInputStream {
        private long remaining;

        private BoundedInputStream(InputStream input, long maximumBytes) {
            super(input);
            this.remaining = maximumBytes;
        }

        @Override
        public int read() throws IOException {
            if (remaining <= 0L) {
                throw new IOException("Inflated compact state exceeds limit");
            }
            int value = super.read();
            if (value >= 0) {
                remaining--;
            }
            return value;
        }

        @Override
        public int read(byte[] bytes, int offset, int length) throws IOException {
            if (remaining <= 0L) {
                throw new IOException("Inflated compact state exceeds limit");
            }
            // Each bulk read is clipped to the remaining allowance, so a single call cannot cross
            // the limit.
            int allowed = (int) Math.min(length, remaining);
            int read = super.read(bytes, offset, allowed);
            if (read > 0) {
                remaining -= read;
            }
            return read;
        }
    }
}
