/*
 * Connects a device straight to its owner's personal network instead of keeping a local buffer.
 * receive and extract move energy into and out of that network at once, and the buffer methods are
 * views of the network's stored energy. Until setOwner has given it an owner, every transfer
 * returns zero.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.PersonalFluxNetwork;

import java.math.BigInteger;
import java.util.UUID;

import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.device.FluxConnectorHandler;

/**
 * 个人网络接口直连所有者的个人虚拟 Flux 网络。
 */
public final class PersonalNetworkInterfaceHandler extends FluxConnectorHandler {

    private final int mEnergyState;
    private UUID mOwner;

    public PersonalNetworkInterfaceHandler(int energyState) {
        mEnergyState = energyState;
    }

    public void setOwner(UUID owner) {
        mOwner = owner;
    }

    public int getEnergyState() {
        return mEnergyState;
    }

    private PersonalFluxNetwork network() {
        // The network is looked up again on every call instead of being cached, and with no owner
        // it is null.
        return mOwner == null ? null : FluxNetworkData.getOrCreatePersonalNetwork(mOwner);
    }

    public long receive(long amount, boolean simulate) {
        PersonalFluxNetwork network = network();
        if (network == null || amount <= 0) {
            return 0;
        }
        // Accepted energy is capped by getLimit(), and a simulated call reports that amount
        // without adding it to the network.
        long accepted = Math.min(amount, getLimit());
        if (!simulate) {
            network.addEnergyInput(BigInteger.valueOf(accepted));
        }
        return accepted;
    }

    public long extract(long amount, boolean simulate) {
        PersonalFluxNetwork network = network();
        if (network == null || amount <= 0) {
            return 0;
        }
        BigInteger requested = BigInteger.valueOf(Math.min(amount, getLimit()));
        // A simulated extraction is estimated from stored energy alone, while a real one uses the
        // amount addEnergyOutput reports.
        BigInteger extracted = simulate ? network.getStoredEnergy().min(requested) : network.addEnergyOutput(requested);
        // Clamping before longValue keeps a large result from wrapping; a result of 10^20, for
        // example, becomes Long.MAX_VALUE.
        return extracted.min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
    }

    protected void onCycleEnd() {
        // 直连网络 I/O 实时执行，无需额外刷新器。
    }

    public void addToBuffer(long energy) {
        receive(energy, false);
    }

    public long removeFromBuffer(long energy) {
        return extract(energy, false);
    }

    public long getBuffer() {
        PersonalFluxNetwork n = network();
        return n == null ? 0L : n.getStoredEnergy().min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
    }
}
