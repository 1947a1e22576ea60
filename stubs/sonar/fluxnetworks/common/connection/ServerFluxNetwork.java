// Stand-in for the host mod's ServerFluxNetwork: a server-side network of devices and its per-tick transfer loop.
package sonar.fluxnetworks.common.connection;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.RawTickStorageAdapter;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.TransferSourceCursor;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.data.FluxPlayerData;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.InternalBigNumberTransfer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.common.device.FluxConnectorHandler;
import sonar.fluxnetworks.common.device.TileFluxDevice;

/**
 * Runs one transfer cycle per server tick over a flat device list: points draw from plugs and then
 * storages, storages draw from plugs, and each device's external totals go to the statistics at
 * the end. Devices are visited in the order they joined, with no priority sorting, unlike Flux
 * Networks, which orders plugs and points by their priority settings.
 */
public class ServerFluxNetwork extends FluxNetwork {
    private final int mID;
    private final String mName;
    private final int mColor;
    private final UUID mOwner;
    private final List<TileFluxDevice> mDevices = new ArrayList<>();
    private long mBufferLimiter;

    public ServerFluxNetwork(int id, String name, int color, UUID owner) {
        mID = id;
        mName = name;
        mColor = color;
        mOwner = owner;
    }

    /** One storage's raw-tick steps; the add-on's RawTickStorageAdapter implements it. */
    public interface RawTickStorage
            extends dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.RawTickStorage {
    }

    @Override
    public int getNetworkID() {
        return mID;
    }

    @Override
    public String getNetworkName() {
        return mName;
    }

    @Override
    public int getNetworkColor() {
        return mColor;
    }

    public UUID getOwnerUUID() {
        return mOwner;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** What the points and storages asked for at the start of the last cycle (saturating sum). */
    @Override
    public long getBufferLimiter() {
        return mBufferLimiter;
    }

    @Override
    public boolean canPlayerAccess(Player player) {
        // Only the owner or a super admin gets access in this stub, whereas Flux Networks also
        // consults the network's security level and member list.
        return player.m_20148_().equals(mOwner)
                || player instanceof ServerPlayer serverPlayer && FluxPlayerData.isPlayerSuperAdmin(serverPlayer);
    }

    public void addDevice(TileFluxDevice device) {
        if (!mDevices.contains(device)) {
            mDevices.add(device);
        }
    }

    public void removeDevice(TileFluxDevice device) {
        mDevices.remove(device);
    }

    private List<TileFluxDevice> devices(FluxDeviceType type) {
        List<TileFluxDevice> list = new ArrayList<>();
        for (TileFluxDevice device : mDevices) {
            if (device.getDeviceType() == type) {
                list.add(device);
            }
        }
        return list;
    }

    private static List<TransferHandler> handlers(List<TileFluxDevice> devices) {
        List<TransferHandler> list = new ArrayList<>();
        devices.forEach(device -> list.add(device.getTransferHandler()));
        return list;
    }

    /** One transfer cycle: points are served from plugs then storages, storages from plugs. */
    public void onEndServerTick() {
        mDevices.removeIf(TileFluxDevice::m_58901_);
        List<TileFluxDevice> all = new ArrayList<>(mDevices);
        List<TileFluxDevice> points = devices(FluxDeviceType.POINT);
        List<TileFluxDevice> storages = devices(FluxDeviceType.STORAGE);
        List<TransferHandler> plugs = handlers(devices(FluxDeviceType.PLUG));
        for (TileFluxDevice device : all) {
            device.getTransferHandler().onCycleStart();
        }
        long limiter = 0;
        for (TransferHandler handler : handlers(points)) {
            limiter = TransferHandler.addSaturating(limiter, handler.getRequest());
        }
        for (TransferHandler handler : handlers(storages)) {
            limiter = TransferHandler.addSaturating(limiter, handler.getRequest());
        }
        mBufferLimiter = limiter;

        List<TransferHandler> sources = new ArrayList<>(plugs);
        sources.addAll(handlers(storages));
        Set<TransferHandler> unavailable = new HashSet<>();
        for (TileFluxDevice point : points) {
            TransferHandler handler = point.getTransferHandler();
            BigNumber demand = pointDemand(handler, available(sources, unavailable, handler));
            if (!pull(demand, handler, new TransferSourceCursor(sources, unavailable)).isEmpty()) {
                point.markEnergyChanged();
            }
        }

        List<TransferHandler> bigPlugs = new ArrayList<>();
        for (TransferHandler plug : plugs) {
            if (plug instanceof InternalBigNumberTransfer) {
                bigPlugs.add(plug);
            }
        }
        for (TileFluxDevice storage : storages) {
            TransferHandler handler = storage.getTransferHandler();
            RawTickStorage adapter = new RawTickStorageAdapter(this, handler, storage);
            TransferSourceCursor cursor = new TransferSourceCursor(plugs, unavailable);
            TransferHandler source;
            while ((source = cursor.current()) != null) {
                long request = adapter.request();
                if (request <= 0) {
                    break;
                }
                long amount = Math.min(request, source.getBuffer());
                if (amount > 0 && adapter.canAccept(amount)) {
                    adapter.commit(source.removeFromBuffer(amount));
                }
                if (isDrained(source)) {
                    cursor.markUnavailable();
                } else {
                    cursor.advance();
                }
            }
            if (handler instanceof InternalBigNumberTransfer big) {
                BigNumber want = big.getBufferContainerRequest(available(bigPlugs, unavailable, handler));
                if (!pull(want, handler, new TransferSourceCursor(bigPlugs, unavailable)).isEmpty()) {
                    storage.markEnergyChanged();
                }
            }
        }

        NetworkStatistics statistics = getStatistics();
        for (TileFluxDevice device : all) {
            TransferHandler handler = device.getTransferHandler();
            handler.onCycleEnd();
            if (handler instanceof FluxConnectorHandler connector) {
                statistics.recordExternalInput(BigNumber.valueOf(connector.drainExternalInput()));
                statistics.recordExternalOutput(BigNumber.valueOf(connector.drainExternalOutput()));
            }
            if (handler instanceof InternalBigNumberTransfer big) {
                statistics.recordExternalOutput(big.drainExternalOutputContainer());
            }
        }
        statistics.onEndServerTick();
    }

    /** Total still held by the available sources other than the receiver. */
    /** What a point still wants: its long request beyond its buffer, or its big-number request if larger. */
    private static BigNumber pointDemand(TransferHandler handler, BigNumber available) {
        BigNumber demand = BigNumber.valueOf(Math.max(0, handler.getRequest() - handler.getBuffer()));
        if (handler instanceof InternalBigNumberTransfer big) {
            BigNumber bigDemand = big.getBufferContainerRequest(available);
            if (bigDemand.compareTo(demand) > 0) {
                return bigDemand;
            }
        }
        return demand;
    }

    private static BigNumber available(List<TransferHandler> sources, Set<TransferHandler> unavailable,
                                       TransferHandler receiver) {
        BigNumber total = new BigNumber(0L);
        for (TransferHandler source : sources) {
            if (source != receiver && !unavailable.contains(source)) {
                total.addEnergy(source instanceof InternalBigNumberTransfer big
                        ? big.getBufferContainer() : BigNumber.valueOf(source.getBuffer()));
            }
        }
        return total;
    }

    /** Walks the cursor taking up to demand from each source into the receiver; returns what moved. */
    private static BigNumber pull(BigNumber demand, TransferHandler receiver, TransferSourceCursor cursor) {
        BigNumber moved = new BigNumber(0L);
        TransferHandler source;
        while (demand.signum() > 0 && (source = cursor.current()) != null) {
            if (source == receiver) {
                cursor.advance();
                continue;
            }
            BigNumber got = source instanceof InternalBigNumberTransfer big
                    ? big.removeFromBufferContainer(demand.deepCopy())
                    : BigNumber.valueOf(source.removeFromBuffer(demand.getEnergyStoredLong()));
            if (!got.isEmpty()) {
                give(receiver, got);
                demand.subtract(got);
                moved.addEnergy(got);
            }
            if (isDrained(source)) {
                cursor.markUnavailable();
            } else {
                cursor.advance();
            }
        }
        return moved;
    }

    private static void give(TransferHandler receiver, BigNumber amount) {
        if (receiver instanceof InternalBigNumberTransfer big) {
            big.addToBufferContainer(amount.deepCopy());
        } else {
            receiver.addToBuffer(amount.getEnergyStoredLong());
        }
    }

    private static boolean isDrained(TransferHandler source) {
        return source instanceof InternalBigNumberTransfer big
                ? big.getBufferContainer().isEmpty() : source.getBuffer() <= 0;
    }


    /**
     * What the network can take now: each point's current demand, then the storages (an ultimate
     * storage takes everything). When not simulating the energy goes into their buffers and counts
     * as external input.
     */
    @Override
    public BigNumber addEnergyContainer(BigNumber amount, boolean simulate) {
        BigNumber taken = new BigNumber(0L);
        if (amount == null || amount.signum() <= 0) {
            return taken;
        }
        BigNumber left = amount.deepCopy();
        List<TileFluxDevice> receivers = devices(FluxDeviceType.POINT);
        receivers.addAll(devices(FluxDeviceType.STORAGE));
        for (TileFluxDevice device : receivers) {
            if (device.m_58901_()) {
                continue;
            }
            TransferHandler handler = device.getTransferHandler();
            BigNumber want;
            if (device.getDeviceType() == FluxDeviceType.POINT) {
                want = pointDemand(handler, left.deepCopy());
            } else {
                want = handler instanceof InternalBigNumberTransfer big
                        ? big.getBufferContainerRequest(left.deepCopy()) : BigNumber.valueOf(handler.getRequest());
            }
            BigNumber give = left.quote(want);
            if (give.isEmpty()) {
                continue;
            }
            if (!simulate) {
                give(handler, give);
                device.markEnergyChanged();
            }
            taken.addEnergy(give);
            left.subtract(give);
            if (left.isEmpty()) {
                break;
            }
        }
        if (!simulate) {
            getStatistics().recordExternalInput(taken.deepCopy());
        }
        return taken;
    }
}
