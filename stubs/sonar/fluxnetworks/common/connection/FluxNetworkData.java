// Stand-in for the host mod's FluxNetworkData: the overworld's saved data holding every network and every personal network.
package sonar.fluxnetworks.common.connection;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.PersonalFluxNetwork;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class FluxNetworkData extends SavedData {
    public static final String NAME = "fluxnetworks_data";

    private final Map<Integer, ServerFluxNetwork> mNetworks = new LinkedHashMap<>();
    private final Map<UUID, PersonalFluxNetwork> mPersonalNetworks = new LinkedHashMap<>();
    private int mNextID = 1;

    /** The running server's data, or null when no server runs. */
    @Nullable
    public static FluxNetworkData get() {
        MinecraftServer server = MinecraftServer.current();
        ServerLevel overworld = server == null ? null : server.m_129880_(Level.f_46428_);
        return overworld == null ? null
                : overworld.m_8895_().m_164861_(FluxNetworkData::load, FluxNetworkData::new, NAME);
    }

    /** Never null: unknown ids (or no server) give the invalid placeholder. */
    public static FluxNetwork getNetwork(int id) {
        FluxNetworkData data = get();
        FluxNetwork network = data == null ? null : data.mNetworks.get(id);
        return network == null ? FluxNetwork.INVALID : network;
    }

    /** The owner's personal network, created (and saved) on first use. */
    public static PersonalFluxNetwork getOrCreatePersonalNetwork(UUID owner) {
        FluxNetworkData data = get();
        if (data == null) {
            throw new IllegalStateException("no server is running");
        }
        return data.mPersonalNetworks.computeIfAbsent(owner, uuid -> {
            data.m_77762_();
            return new PersonalFluxNetwork(uuid);
        });
    }

    /**
     * No limit on the number of networks per player is checked here, unlike the host's
     * createNetwork, which enforces a configured maximum.
     */
    public ServerFluxNetwork createNetwork(Player owner, String name, int color) {
        ServerFluxNetwork network = new ServerFluxNetwork(mNextID++, name, color, owner.m_20148_());
        mNetworks.put(network.getNetworkID(), network);
        m_77762_();
        return network;
    }

    public Collection<ServerFluxNetwork> getAllNetworks() {
        return Collections.unmodifiableCollection(mNetworks.values());
    }

    /** Runs each network's transfer cycle, then folds the personal networks' counters. */
    public void onEndServerTick() {
        for (ServerFluxNetwork network : mNetworks.values()) {
            network.onEndServerTick();
        }
        for (PersonalFluxNetwork network : mPersonalNetworks.values()) {
            network.onEndServerTick();
        }
        // personal networks change at any time through their interfaces
        if (!mPersonalNetworks.isEmpty()) {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag networks = new CompoundTag();
        // Each network is saved and read back with only its id, name, colour and owner, whereas
        // the host also stores members, security and other settings, so nothing else a
        // ServerFluxNetwork holds survives a reload.
        for (ServerFluxNetwork network : mNetworks.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("id", network.getNetworkID());
            entry.m_128359_("name", network.getNetworkName());
            entry.m_128405_("color", network.getNetworkColor());
            entry.m_128362_("owner", network.getOwnerUUID());
            networks.m_128365_(Integer.toString(network.getNetworkID()), entry);
        }
        CompoundTag personal = new CompoundTag();
        for (PersonalFluxNetwork network : mPersonalNetworks.values()) {
            personal.m_128365_(network.getOwnerUUID().toString(), network.save());
        }
        tag.m_128365_("networks", networks);
        tag.m_128365_("personal", personal);
        tag.m_128405_("nextID", mNextID);
        return tag;
    }

    public static FluxNetworkData load(CompoundTag tag) {
        FluxNetworkData data = new FluxNetworkData();
        CompoundTag networks = tag.m_128469_("networks");
        for (String key : networks.m_128431_()) {
            CompoundTag entry = networks.m_128469_(key);
            ServerFluxNetwork network = new ServerFluxNetwork(entry.m_128451_("id"), entry.m_128461_("name"),
                    entry.m_128451_("color"), entry.m_128342_("owner"));
            data.mNetworks.put(network.getNetworkID(), network);
        }
        CompoundTag personal = tag.m_128469_("personal");
        for (String key : personal.m_128431_()) {
            PersonalFluxNetwork network = PersonalFluxNetwork.load(personal.m_128469_(key));
            data.mPersonalNetworks.put(network.getOwnerUUID(), network);
        }
        data.mNextID = Math.max(tag.m_128451_("nextID"), 1);
        return data;
    }
}
