/*
 * Tests the saved data that keeps one energy entry per storage, keyed by UUID together with an
 * owner string. Attaching a new handler under the same id and owner takes the entry over, starting
 * from the live state of the handler attached before it. A replaced handler can no longer detach
 * or remove the entry, and its changes stop marking the data dirty. Attaching under another owner
 * forks a new entry seeded from the old one. Save and load keep valid entries and drop keys that
 * are not UUIDs and states that cannot be decoded.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class UltimateFluxStorageSavedDataTest {

    @Test
    void anotherHandlerTakesTheEntryOverAndOnlyTheAttachedHandlerDetachesOrRemovesIt() {
        UltimateFluxStorageSavedData data = new UltimateFluxStorageSavedData();
        UltimateFluxStorageHandler first = handler(500);
        // A null id creates a fresh entry and returns its new UUID.
        UUID id = data.attach(null, "a", first);
        // The save records 500; the 100 added next is never saved, which is what the later check
        // for 600 relies on.
        data.m_7176_(new CompoundTag());
        first.addEnergyLong(100);

        UltimateFluxStorageHandler second = new UltimateFluxStorageHandler();
        assertEquals(id, data.attach(id, "a", second));
        // The new handler starts from the old one's live state, not from the last saved bytes.
        assertEquals(BigInteger.valueOf(600), second.getStoredEnergyBigInteger());
        // The dirty flag is cleared by hand, so a change by the replaced handler can be seen to
        // leave it clear.
        data.setDirty(false);
        first.addEnergyLong(5);
        assertFalse(data.isDirty());
        // Detach and remove by the replaced handler are ignored, so the entry is still present.
        data.detach(id, first);
        data.remove(id, first);
        assertTrue(data.contains(id));
        // A change by the attached handler marks the data dirty again.
        second.addEnergyLong(1);
        assertTrue(data.isDirty());
        // Attaching the live handler again keeps what it gained since the last save.
        assertEquals(id, data.attach(id, "a", second));
        assertEquals(BigInteger.valueOf(601), second.getStoredEnergyBigInteger());
        // Removal by the handler that is actually attached deletes the entry.
        data.remove(id, second);
        assertFalse(data.contains(id));
    }

    @Test
    void attachUnderAnotherOwnerForksANewEntrySeededFromTheOldOneAndBothSaveAndLoad() {
        UltimateFluxStorageSavedData data = new UltimateFluxStorageSavedData();
        UltimateFluxStorageHandler original = handler(500);
        UUID id = data.attach(null, "overworld@1", original);
        original.addEnergyLong(100);
        UltimateFluxStorageHandler moved = new UltimateFluxStorageHandler();
        // The entry was created under "overworld@1", so attaching under "overworld@2" forks a new
        // id seeded with the original's live 600.
        UUID movedId = data.attach(id, "overworld@2", moved);
        assertNotEquals(id, movedId);
        assertEquals(BigInteger.valueOf(600), moved.getStoredEnergyBigInteger());
        moved.addEnergyLong(1);

        // A save and load round trip: each handler reattached with its own id and owner gets its
        // value back, 600 and 601.
        UltimateFluxStorageSavedData loaded = UltimateFluxStorageSavedData.load(data.m_7176_(new CompoundTag()));
        UltimateFluxStorageHandler originalBack = new UltimateFluxStorageHandler();
        UltimateFluxStorageHandler movedBack = new UltimateFluxStorageHandler();
        assertEquals(id, loaded.attach(id, "overworld@1", originalBack));
        assertEquals(movedId, loaded.attach(movedId, "overworld@2", movedBack));
        assertEquals(BigInteger.valueOf(600), originalBack.getStoredEnergyBigInteger());
        assertEquals(BigInteger.valueOf(601), movedBack.getStoredEnergyBigInteger());

        // The same handler under another owner leaves its old entry behind.
        assertNotEquals(movedId, loaded.attach(movedId, "overworld@3", movedBack));
        assertFalse(loaded.contains(movedId));
    }

    @Test
    void loadSkipsIdsThatAreNotUuidsAndStatesThatAreNotEncoded() {
        UltimateFluxStorageSavedData data = new UltimateFluxStorageSavedData();
        UUID good = data.attach(null, "a", handler(7));
        CompoundTag tag = data.m_7176_(new CompoundTag());
        CompoundTag states = tag.m_128469_("states");
        CompoundTag entry = states.m_128469_(good.toString());
        // A copy of the valid entry stored under a key that is not a UUID.
        states.m_128365_("not-a-uuid", entry.m_6426_());
        UUID raw = UUID.randomUUID();
        CompoundTag rawEntry = entry.m_6426_();
        // A copy whose state is replaced by three bytes that the loader must reject.
        rawEntry.m_128382_("state", new byte[] {1, 2, 3});
        states.m_128365_(raw.toString(), rawEntry);
        UUID empty = UUID.randomUUID();
        // An entry with no state at all.
        states.m_128365_(empty.toString(), new CompoundTag());
        tag.m_128365_("states", states);

        UltimateFluxStorageSavedData loaded = UltimateFluxStorageSavedData.load(tag);
        assertTrue(loaded.contains(good));
        assertFalse(loaded.contains(raw));
        assertFalse(loaded.contains(empty));
        // Saving the loaded data again writes only the one valid entry.
        assertEquals(1, loaded.m_7176_(new CompoundTag()).m_128469_("states").m_128431_().size());
    }

    /**
     * A handler seeded with the given amount as a BigInteger.
     */
    private static UltimateFluxStorageHandler handler(long energy) {
        return new UltimateFluxStorageHandler(BigInteger.valueOf(energy));
    }
}
