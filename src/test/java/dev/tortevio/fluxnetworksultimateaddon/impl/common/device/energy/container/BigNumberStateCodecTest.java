/*
 * Tests the binary state codec for BigNumber and the tag, packet and persistent forms built around
 * ContainerState. values supplies a spread of numbers, and assertSameState compares two numbers by
 * value and by every ContainerState part. Each value is round-tripped through codec bytes, a
 * deflated variant, NBT, the handler's custom tag and the stream codec. Corrupt input is built by
 * hand with state, withFirstArray, arrays and array, in the order the codec reads: header,
 * coefficient, exponent arrays, level. deflatedNbt and writeCompound produce the older persistent
 * form, so the reader's fallback to it is exercised.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.UltimateFluxStorageHandler;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.UltimateEnergyStorage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import io.netty.buffer.Unpooled;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class BigNumberStateCodecTest {

    /** Zero, exact (negative, fraction), scientific, array-mode digits in several layers, energy levels. */
    static List<BigNumber> values() {
        BigNumber array = BigNumber.fromExponentDigit("1", 1, 2, 3L);
        // Digits added at positions 0/40000 and 3/7 on top of those from fromExponentDigit spread
        // the value over several layers.
        array.addExponentDigitInput(0, 40000, "5");
        array.addExponentDigitInput(3, 7, "11");
        BigNumber level = BigNumber.valueOf(5L);
        level.setEnergyLevel("2");
        BigNumber carried = BigNumber.fromExponentDigit("7.25", 5, 65535, Long.MAX_VALUE);
        // Adding 1 where Long.MAX_VALUE already sits, at layer 5 position 65535, gives the carried
        // case.
        carried.addExponentDigitInput(5, 65535, "1");
        BigNumber both = BigNumber.scientific("-3.14159", "12345");
        // The level string has 39 digits, more than any long holds.
        both.setEnergyLevel("123456789012345678901234567890123456789");
        return List.of(BigNumber.valueOf(0L), BigNumber.valueOf(5L), BigNumber.valueOf(3L).subtract(BigNumber.valueOf(5L)),
                new BigNumber("1.5"), BigNumber.valueOf(BigInteger.TEN.pow(300)), BigNumber.scientific("5", "400"),
                array, level, carried, both);
    }

    static void assertSameState(BigNumber expected, BigNumber actual) {
        // compareTo checks numeric equality, and the message shows the actual value if the check
        // fails.
        assertEquals(0, expected.compareTo(actual), actual.toCalculationString());
        ContainerState a = expected.toContainerState();
        ContainerState b = actual.toContainerState();
        // The record's equals compares the payload arrays by identity: compare the parts.
        assertEquals(List.of(a.version(), a.stateMaxK(), a.M(), a.K(), a.maxCounter(), a.towerHeight(),
                a.digitsFingerprint()), List.of(b.version(), b.stateMaxK(), b.M(), b.K(), b.maxCounter(),
                b.towerHeight(), b.digitsFingerprint()));
        // The payload arrays are compared by content, which the list comparison above cannot do.
        assertArrayEquals(a.payload(), b.payload());
    }

    @Test
    void everyValueDecodesBackToAnEqualOneWhoseStateMarkersDiffer() throws IOException {
        List<Long> versions = new ArrayList<>();
        for (BigNumber value : values()) {
            byte[] encoded = BigNumberStateCodec.encode(value);
            assertTrue(BigNumberStateCodec.isEncoded(encoded));
            // Decoding into a non-zero target (99) shows that decodeInto replaces the whole state
            // instead of adding to it.
            BigNumber target = BigNumber.valueOf(99L);
            BigNumberStateCodec.decodeInto(encoded, target);
            assertSameState(value, target);
            // The compressed version (1) is only read: same payload, deflated.
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            // The first four bytes are copied as they are, byte 4 becomes 1, and everything from
            // byte 5 on is deflated. So the header is four bytes followed by a version byte.
            compressed.write(encoded, 0, 4);
            compressed.write(1);
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
                deflater.write(encoded, 5, encoded.length - 5);
            }
            target = BigNumber.valueOf(99L);
            BigNumberStateCodec.decodeInto(compressed.toByteArray(), target);
            assertSameState(value, target);
            // Loading an unrelated state first shows that fromContainerState overwrites the
            // earlier one.
            target.fromContainerState(BigNumber.valueOf(7L).toContainerState());
            target.fromContainerState(value.toContainerState());
            assertSameState(value, target);
            versions.add(value.toContainerState().version());
        }
        // The screens rebuild only when a marker changes: different values never share them.
        assertEquals(versions.size(), versions.stream().distinct().count());
    }

    @Test
    void corruptInputIsRejectedWithoutTouchingTheTarget() throws IOException {
        // Index 9 is the scientific value with a long energy level, the fullest state in the list
        // to corrupt.
        BigNumber value = values().get(9);
        byte[] good = BigNumberStateCodec.encode(value);
        byte[] badMagic = good.clone();
        // Flipping the low bit of byte 0 breaks the leading four-byte header.
        badMagic[0] ^= 1;
        byte[] badVersion = good.clone();
        // Version byte 3 is neither the compressed version 1 nor the version 2 that state writes.
        badVersion[4] = 3;
        byte[] trailing = Arrays.copyOf(good, good.length + 1);
        // The cases are one byte short, only the header, and one extra byte. The last one is the
        // same four bytes state writes first, version 1, then three bytes that are not a deflate
        // stream.
        List<byte[]> corrupt = new ArrayList<>(List.of(Arrays.copyOf(good, good.length - 1), Arrays.copyOf(good, 4),
                badMagic, badVersion, trailing, new byte[] {0x55, 0x46, 0x53, 0x42, 1, 9, 9, 9}));
        // Sparse entries out of order, past the length, or zero; a dense count that disagrees.
        corrupt.add(withFirstArray(out -> array(out, 4, 2, false, 2, 5, 1, 6)));
        // Index 4 in an array of length 4 is one past the end.
        corrupt.add(withFirstArray(out -> array(out, 4, 1, false, 4, 5)));
        // A sparse entry whose value is 0.
        corrupt.add(withFirstArray(out -> array(out, 4, 1, false, 1, 0)));
        // A dense array of values 5 and 0 holds one non-zero long but claims two.
        corrupt.add(withFirstArray(out -> array(out, 2, 2, true, 5, 0)));
        // Over the limits: an exponent array, the null marker outside the level, the coefficient,
        // the level's layer count and layer length, and all arrays of one decode together.
        corrupt.add(withFirstArray(out -> array(out, (1 << 20) + 1, 0, false)));
        corrupt.add(withFirstArray(out -> array(out, -1, 0, false)));
        // A coefficient length of 0 is refused, and so is 4 MiB plus one byte in the next case.
        corrupt.add(state(0, out -> arrays(out, 6, 0), NO_LEVEL));
        corrupt.add(state(4 * 1024 * 1024 + 1, out -> arrays(out, 6, 0), NO_LEVEL));
        // 32769 layers is one more than the 32768 positions 0 to 32767 that the later tag test
        // treats as the range held.
        corrupt.add(state(1, out -> arrays(out, 6, 0), out -> {
            out.writeInt(32769);
            for (int layer = 0; layer < 32769; layer++) {
                out.writeInt(-1);
            }
        }));
        // A single level layer of 65537 longs.
        corrupt.add(state(1, out -> arrays(out, 6, 0), out -> {
            out.writeInt(1);
            arrays(out, 1, 65537);
        }));
        // Six arrays of 1 << 20 plus 64 layers of 65536 make 10 × 2^20 longs in all. Each array is
        // within its own limit, so only the combined total is over.
        corrupt.add(state(1, out -> arrays(out, 6, 1 << 20), out -> {
            out.writeInt(64);
            arrays(out, 64, 65536);
        }));
        // The same framing with valid entries decodes.
        BigNumber control = BigNumber.valueOf(0L);
        // With sparse indexes 1 and 2 in order, 5 lands at M(1) and 6 at M(2), so the failures
        // above come from the entries alone.
        BigNumberStateCodec.decodeInto(withFirstArray(out -> array(out, 4, 2, false, 1, 5, 2, 6)), control);
        assertEquals(List.of(5L, 6L), List.of(control.getM(1), control.getM(2)));
        BigNumber target = value.deepCopy();
        for (byte[] bytes : corrupt) {
            // After every rejected input the target must still equal value, so decoding may not
            // write into the target before the whole input is checked.
            assertThrows(IllegalArgumentException.class, () -> BigNumberStateCodec.decodeInto(bytes, target));
            assertSameState(value, target);
        }
        // Null input is rejected with the same exception and also leaves the target as it was.
        assertThrows(IllegalArgumentException.class, () -> BigNumberStateCodec.decodeInto(null, target));
        assertSameState(value, target);
    }

    @Test
    void stateRoundTripsThroughTagPacketAndPersistentForms() throws IOException {
        FriendlyByteBuf stream = new FriendlyByteBuf(Unpooled.buffer());
        for (BigNumber value : values()) {
            // Every state is appended to one shared stream and read back only after this loop. The
            // second loop therefore checks that each decode uses exactly its own bytes.
            ContainerState.STREAM_CODEC.encode(stream, value.toContainerState());
            // Tag form, through the storage's NBT.
            UltimateEnergyStorage storage = new UltimateEnergyStorage(BigInteger.TEN);
            storage.replaceState(value.toContainerState());
            CompoundTag tag = new CompoundTag();
            storage.writeNBT(tag);
            assertSameState(value, readNbt(tag.m_128469_("container_state")).getContainer());
            // Persistent form (codec bytes), and the older deflated NBT of the tag form.
            UltimateFluxStorageHandler handler = new UltimateFluxStorageHandler();
            handler.setContainerState(value.toContainerState());
            CompoundTag saved = new CompoundTag();
            handler.writeCustomTag(saved);
            // The loaded handler also starts at 10 and must end up with the saved state, not its
            // own.
            UltimateFluxStorageHandler loaded = new UltimateFluxStorageHandler(BigInteger.TEN);
            loaded.readCustomTag(saved);
            assertSameState(value, loaded.getContainer());
            // Replacing the codec bytes under the persistent key with deflated NBT of the tag form
            // checks that the older format is still read.
            saved.m_128382_(UltimateFluxStorageHandler.PERSISTENT_STATE_KEY, deflatedNbt(value.toContainerState().toTag(), 0));
            loaded = new UltimateFluxStorageHandler(BigInteger.TEN);
            loaded.readCustomTag(saved);
            assertSameState(value, loaded.getContainer());

            // Packet form, decoded into the client's existing container.
            handler.getEnergyStorage().setSwallowedCount(4L);
            FriendlyByteBuf packet = new FriendlyByteBuf(Unpooled.buffer());
            handler.writePacketState(packet);
            // The container reference is taken before the read and checked after it, so
            // readPacketState must update that same object instead of swapping in a new one.
            BigNumber clientContainer = loaded.getContainer();
            loaded.readPacketState(packet);
            assertSameState(value, clientContainer);
            assertEquals(4L, loaded.getEnergyStorage().getSwallowedCount());
            // Nothing may be left unread after one packet state.
            assertEquals(0, packet.readableBytes());
        }
        // Several states in one buffer, as the test engine's menu data carries them.
        for (BigNumber value : values()) {
            BigNumber decoded = BigNumber.valueOf(1L);
            decoded.fromContainerState(ContainerState.STREAM_CODEC.decode(stream));
            assertSameState(value, decoded);
        }
        assertEquals(0, stream.readableBytes());
    }

    @Test
    void unreadableTagsAndPersistentBytesGiveZeroAndNeverThrow() throws IOException {
        CompoundTag badCoefficient = new CompoundTag();
        // The cases are a coefficient of "1e" with no digits, an empty tag, and a string where a
        // compound is expected.
        badCoefficient.m_128365_("big_number", number("1e", null));
        CompoundTag notCompound = new CompoundTag();
        notCompound.m_128359_("big_number", "5");
        for (CompoundTag bad : List.of(new CompoundTag(), badCoefficient, notCompound)) {
            assertSameState(BigNumber.ZERO, readNbt(bad).getContainer());
        }
        // Unreadable digit keys and level layers past the limit are left out; the rest is read.
        CompoundTag digits = new CompoundTag();
        // The key "x" is not a number and "70000" is dropped too. Only "3" → 2 survives, giving
        // fromExponentDigit("2.5", 2, 3, 2L).
        digits.m_128356_("x", 5L);
        digits.m_128356_("70000", 5L);
        digits.m_128356_("3", 2L);
        CompoundTag levelLayers = new CompoundTag();
        // Both level layers are dropped: layer32768 is past the limit and layerX has no number.
        levelLayers.m_128365_("layer32768", digits.m_6426_());
        levelLayers.m_128365_("layerX", digits.m_6426_());
        CompoundTag partial = number("2.5", digits);
        partial.m_128365_("energy_level", levelLayers);
        CompoundTag wrapper = new CompoundTag();
        wrapper.m_128365_("big_number", partial);
        assertSameState(BigNumber.fromExponentDigit("2.5", 2, 3, 2L), readNbt(wrapper).getContainer());
        // A coefficient no reader could expand is stored in canonical form.
        wrapper.m_128365_("big_number", number("1E+2147483647", null));
        UltimateEnergyStorage huge = readNbt(wrapper);
        assertSameState(BigNumber.scientific("1", "2147483647"), huge.getContainer());
        assertEquals(Long.MAX_VALUE, huge.quoteChunk(Long.MAX_VALUE));
        wrapper.m_128365_("big_number", partial);
        // The highest level position the codec holds is read, and its markers saturate.
        levelLayers = new CompoundTag();
        // layer32767 is accepted. stateMaxK reads 9, the tower height saturates at
        // Integer.MAX_VALUE, and a second trip through toTag keeps the payload, with the overflow
        // count reading Long.MAX_VALUE.
        levelLayers.m_128365_("layer32767", digits.m_6426_());
        partial.m_128365_("energy_level", levelLayers);
        ContainerState top = ContainerState.fromTag(wrapper);
        assertEquals(List.of(9, Integer.MAX_VALUE), List.of(top.stateMaxK(), top.towerHeight()));
        BigNumber again = BigNumber.valueOf(0L);
        again.fromContainerState(ContainerState.fromTag(top.toTag()));
        assertArrayEquals(top.payload(), again.toContainerState().payload());
        assertEquals(Long.MAX_VALUE, again.getOverflowCount());

        // Persistent bytes that are neither codec bytes nor readable deflated NBT give zero.
        CompoundTag root = new CompoundTag();
        // A readable tag whose only entry is an empty compound under "x", so it holds no state.
        root.m_128365_("x", new CompoundTag());
        // A readable tag inflating past the 32 MiB bound is refused too.
        byte[] bomb = deflatedNbt(BigNumber.valueOf(5L).toContainerState().toTag(), 32 * 1024 * 1024);
        for (byte[] bytes : List.of(new byte[] {1, 2, 3}, bomb, deflatedNbt(root, 0),
                Arrays.copyOf(bomb, 12))) {
            UltimateFluxStorageHandler handler = new UltimateFluxStorageHandler(BigInteger.TEN);
            CompoundTag tag = new CompoundTag();
            tag.m_128382_(UltimateFluxStorageHandler.PERSISTENT_STATE_KEY, bytes);
            handler.readCustomTag(tag);
            assertSameState(BigNumber.ZERO, handler.getContainer());
        }
    }

    /**
     * Wraps the given compound under "container_state" for a storage that starts at 10. An
     * unreadable tag therefore shows up as 0 rather than as the starting 10.
     */
    private static UltimateEnergyStorage readNbt(CompoundTag containerState) {
        UltimateEnergyStorage storage = new UltimateEnergyStorage(BigInteger.TEN);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("container_state", containerState);
        storage.readNBT(tag);
        return storage;
    }

    /**
     * The tag form used here: a coefficient string and an exponent compound, with digits under
     * layer2 only when layer2 is given.
     */
    private static CompoundTag number(String coefficient, CompoundTag layer2) {
        CompoundTag number = new CompoundTag();
        number.m_128359_("coefficient", coefficient);
        CompoundTag exponent = new CompoundTag();
        if (layer2 != null) {
            exponent.m_128365_("layer2", layer2);
        }
        number.m_128365_("exponent", exponent);
        return number;
    }

    /** The older persistent form: zlib-deflated binary NBT with an unnamed compound root. */
    private static byte[] deflatedNbt(CompoundTag root, int padding) throws IOException {
        // Writes the root's type byte, an empty name and the entries. The padding is written
        // inside the deflater, so it adds to the inflated size while the compressed bytes stay
        // small.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writeCompound(out, root);
            out.write(new byte[padding]);
        }
        return bytes.toByteArray();
    }

    /**
     * Each entry is a type byte, a UTF key and a payload, and a zero byte ends the compound. Any
     * id other than compound or string is written as a long, matching the long digit entries these
     * tests build.
     */
    private static void writeCompound(DataOutputStream out, CompoundTag tag) throws IOException {
        for (String key : tag.m_128431_()) {
            int type = tag.get(key).getId();
            out.writeByte(type);
            out.writeUTF(key);
            switch (type) {
                case Tag.TAG_COMPOUND -> writeCompound(out, tag.m_128469_(key));
                case Tag.TAG_STRING -> out.writeUTF(tag.m_128461_(key));
                default -> out.writeLong(tag.m_128454_(key));
            }
        }
        out.writeByte(0);
    }

    /**
     * Each piece of a hand-built state can be a lambda that throws IOException, which the standard
     * functional interfaces do not allow.
     */
    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * A level count of 0 with no layers following.
     */
    private static final Body NO_LEVEL = out -> out.writeInt(0);

    /** Magic, raw version, a zero coefficient of the given byte length, the exponent arrays, the level. */
    private static byte[] state(int coefficientLength, Body exponent, Body level) throws IOException {
        // The int 0 after the version byte and the zero-filled coefficient are fixed, so each case
        // changes only the part under test. Version 2 is the uncompressed form, unlike the
        // deflated version 1.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x55465342);
        out.writeByte(2);
        out.writeInt(0);
        out.writeInt(coefficientLength);
        out.write(new byte[coefficientLength]);
        exponent.write(out);
        level.write(out);
        return bytes.toByteArray();
    }

    /**
     * The given array comes first, followed by five empty ones, six arrays in all, as arrays(out,
     * 6, 0) writes elsewhere. The coefficient length is 1 and there is no level.
     */
    private static byte[] withFirstArray(Body first) throws IOException {
        return state(1, out -> {
            first.write(out);
            arrays(out, 5, 0);
        }, NO_LEVEL);
    }

    /**
     * Writes count sparse arrays of the given length, each with no entries.
     */
    private static void arrays(DataOutputStream out, int count, int length) throws IOException {
        for (int i = 0; i < count; i++) {
            array(out, length, 0, false);
        }
    }

    /** Length, non-zero count, dense flag, then the longs (sparse: index, value pairs). */
    private static void array(DataOutputStream out, int length, int nonZero, boolean dense, long... entries)
            throws IOException {
        // For array(out, 4, 2, false, 1, 5, 2, 6) this writes 4, 2 and false, then int 1, long 5,
        // int 2, long 6. A dense array writes every entry as a long.
        out.writeInt(length);
        out.writeInt(nonZero);
        out.writeBoolean(dense);
        for (int i = 0; i < entries.length; i++) {
            if (!dense && i % 2 == 0) {
                out.writeInt((int) entries[i]);
            } else {
                out.writeLong(entries[i]);
            }
        }
    }
}
