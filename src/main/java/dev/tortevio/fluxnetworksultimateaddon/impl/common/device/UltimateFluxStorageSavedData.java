/*
 * Keeps one SavedData map from UUID to an owner string and the codec-encoded state of an
 * UltimateFluxStorageHandler, so a storage's contents are kept apart from the handler currently
 * holding them. attach binds a live handler to an entry, creating or reseeding the entry as
 * needed, and points the handler's listener at m_77762_. detach takes a snapshot and then unbinds;
 * remove drops the entry. Entry.snapshot re-encodes lazily, only when the live handler's revision
 * differs from the one last encoded. m_7176_ writes those snapshots. load stops quietly at
 * MAX_ENTRIES, whereas attach throws at that count.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.BigNumberStateCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class UltimateFluxStorageSavedData extends SavedData {

    public static final String DATA_NAME = "fluxnetworks_ultimate_storage_states";
    private static final String STATES_KEY = "states";
    private static final String OWNER_KEY = "owner";
    private static final String STATE_KEY = "state";
    private static final int MAX_ENTRIES = 100_000;

    private final Map<UUID, Entry> entries = new HashMap<>();

    public static UltimateFluxStorageSavedData get(ServerLevel level) {
        // Throws IllegalStateException when this lookup yields no level; otherwise that level's
        // store is given load, the no-argument constructor and DATA_NAME.
        ServerLevel overworld = level.m_7654_().m_129880_(Level.f_46428_);
        if (overworld == null) {
            throw new IllegalStateException("Overworld is unavailable");
        }
        return overworld.m_8895_().m_164861_(
                UltimateFluxStorageSavedData::load,
                UltimateFluxStorageSavedData::new,
                DATA_NAME);
    }

    /**
     * Keys that are not UUID text make UUID.fromString throw, and that key is skipped. States
     * failing isEncoded are dropped. Loaded entries start with no live handler and encodedRevision
     * Long.MIN_VALUE.
     */
    static UltimateFluxStorageSavedData load(CompoundTag tag) {
        UltimateFluxStorageSavedData data = new UltimateFluxStorageSavedData();
        CompoundTag states = tag.m_128469_(STATES_KEY);
        for (String idText : states.m_128431_()) {
            // Checked before each insert, so at most MAX_ENTRIES entries are kept and the
            // remaining keys are ignored.
            if (data.entries.size() >= MAX_ENTRIES) {
                break;
            }
            try {
                UUID id = UUID.fromString(idText);
                CompoundTag saved = states.m_128469_(idText);
                byte[] encoded = saved.m_128463_(STATE_KEY);
                if (BigNumberStateCodec.isEncoded(encoded)) {
                    data.entries.put(id, new Entry(saved.m_128461_(OWNER_KEY), encoded));
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag states = new CompoundTag();
        for (Map.Entry<UUID, Entry> mapEntry : entries.entrySet()) {
            // Refreshes from the live handler if its revision moved; entries that still have no
            // bytes are left out of the saved tag.
            byte[] encoded = mapEntry.getValue().snapshot();
            if (encoded == null) {
                continue;
            }
            CompoundTag saved = new CompoundTag();
            saved.m_128359_(OWNER_KEY, mapEntry.getValue().owner);
            saved.m_128382_(STATE_KEY, encoded);
            states.m_128365_(mapEntry.getKey().toString(), saved);
        }
        tag.m_128365_(STATES_KEY, states);
        return tag;
    }

    public UUID attach(UUID requestedId, String owner, UltimateFluxStorageHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("Ultimate handler is required");
        }
        String safeOwner = owner == null ? "" : owner;
        UUID id = requestedId;
        Entry entry = id == null ? null : entries.get(id);
        // A different owner gets a fresh entry, seeded with the existing state.
        if (entry != null && !entry.owner.equals(safeOwner)) {
            // The old state is copied into the handler first, so the handler keeps those contents
            // under the new id it is about to get.
            byte[] source = entry.snapshot();
            if (source != null) {
                handler.restoreEncodedState(source);
            }
            // The old entry is dropped only if this same handler was bound to it; otherwise it
            // stays for the handler that holds it.
            if (entry.liveHandler == handler) {
                entries.remove(requestedId);
            }
            id = null;
            entry = null;
        }
        if (entry == null) {
            if (entries.size() >= MAX_ENTRIES) {
                throw new IllegalStateException("Too many Ultimate Flux Storage SavedData entries");
            }
            // A requested id that had no entry is kept as is. A null id draws random UUIDs until
            // one is not already in the map.
            do {
                if (id == null) {
                    id = UUID.randomUUID();
                }
            } while (entries.containsKey(id));
            entry = new Entry(safeOwner, null);
            entries.put(id, entry);
            m_77762_();
        } else {
            // A different bound handler first has its latest state captured into the entry, then
            // its listener cleared, so it stops calling m_77762_ on this data.
            if (entry.liveHandler != null && entry.liveHandler != handler) {
                entry.snapshot();
                entry.liveHandler.setStateChangeListener(null);
            }
            if (entry.encodedState != null && entry.liveHandler != handler) {
                handler.restoreEncodedState(entry.encodedState);
                // Recording the revision reached after the restore lets the next snapshot skip
                // re-encoding until the handler changes again.
                entry.encodedRevision = handler.getStateRevision();
            }
        }
        entry.owner = safeOwner;
        entry.liveHandler = handler;
        handler.setStateChangeListener(this::m_77762_);
        return id;
    }

    /**
     * Only the handler bound to the entry can detach. m_77762_ is called only if the snapshot
     * produced new bytes: with encodedRevision 3 and the handler at 5, it re-encodes, records 5
     * and marks the data.
     */
    public void detach(UUID id, UltimateFluxStorageHandler handler) {
        if (id == null) {
            return;
        }
        Entry entry = entries.get(id);
        if (entry == null || entry.liveHandler != handler) {
            return;
        }
        long previousRevision = entry.encodedRevision;
        entry.snapshot();
        if (entry.encodedRevision != previousRevision) {
            m_77762_();
        }
        handler.setStateChangeListener(null);
        entry.liveHandler = null;
    }

    /**
     * The entry is kept while a different handler is bound; an unbound entry, or one bound to this
     * handler, is removed.
     */
    public void remove(UUID id, UltimateFluxStorageHandler handler) {
        if (id == null) {
            return;
        }
        Entry entry = entries.get(id);
        if (entry == null) {
            return;
        }
        if (entry.liveHandler == null || entry.liveHandler == handler) {
            if (entry.liveHandler != null) {
                entry.liveHandler.setStateChangeListener(null);
            }
            entries.remove(id);
            m_77762_();
        }
    }

    public boolean contains(UUID id) {
        return id != null && entries.containsKey(id);
    }

    private static final class Entry {

        private String owner;
        private byte[] encodedState;
        /**
         * Long.MIN_VALUE differs from any revision a handler reaches by counting up from 0, so the
         * first snapshot with a live handler always encodes.
         */
        private long encodedRevision = Long.MIN_VALUE;
        private UltimateFluxStorageHandler liveHandler;

        private Entry(String owner, byte[] encodedState) {
            this.owner = owner == null ? "" : owner;
            this.encodedState = encodedState;
        }

        /**
         * Returns the stored bytes unchanged when there is no live handler, so a detached entry
         * keeps its last snapshot.
         */
        private byte[] snapshot() {
            if (liveHandler != null && (encodedState == null
                    || encodedRevision != liveHandler.getStateRevision())) {
                encodedState = liveHandler.snapshotEncodedState();
                encodedRevision = liveHandler.getStateRevision();
            }
            return encodedState;
        }
    }
}
