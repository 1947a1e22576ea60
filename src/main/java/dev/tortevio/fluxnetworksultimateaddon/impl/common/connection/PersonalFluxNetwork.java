/*
 * Keeps one owner's energy pool in an UltimateEnergyStorage with BigInteger amounts, so stored
 * energy and totals are not bounded by a long. Energy added or removed during a tick is tallied in
 * last-tick counters, and onEndServerTick must run once per tick to fold those into the running
 * totals and zero them. Access depends only on the owner UUID and a security level that starts
 * PRIVATE. save and load round-trip the settings, the totals as decimal strings, and the storage's
 * own NBT in a single compound.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.connection;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.UltimateEnergyStorage;

import java.math.BigInteger;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import sonar.fluxnetworks.api.network.AccessLevel;
import sonar.fluxnetworks.api.network.SecurityLevel;

public final class PersonalFluxNetwork {
    private final UUID mOwnerUUID;
    private final UltimateEnergyStorage mEnergyStorage;
    /**
     * Assigned only here and in load within this class, so a network built by the constructor
     * stays PRIVATE.
     */
    private SecurityLevel mSecurityLevel = SecurityLevel.PRIVATE;
    private BigInteger mTotalInput = BigInteger.ZERO;
    private BigInteger mTotalOutput = BigInteger.ZERO;
    private BigInteger mLastTickInput = BigInteger.ZERO;
    private BigInteger mLastTickOutput = BigInteger.ZERO;
    private int mEnergyType;
    private boolean mDisableLimit;

    public PersonalFluxNetwork(UUID ownerUUID) {
        mEnergyStorage = new UltimateEnergyStorage();
        mOwnerUUID = ownerUUID;
    }

    /**
     * Totals are updated before the counters are reset, since reversing the two would drop the
     * tick's flow; a total input of 1000 with 300 this tick becomes 1300, and the counter returns
     * to 0.
     */
    public void onEndServerTick() {
        mTotalInput = mTotalInput.add(mLastTickInput);
        mTotalOutput = mTotalOutput.add(mLastTickOutput);
        mLastTickInput = BigInteger.ZERO;
        mLastTickOutput = BigInteger.ZERO;
    }

    public void addEnergyInput(BigInteger amount) {
        // Zero and negative amounts are ignored, touching neither storage nor the counter.
        if (amount.signum() <= 0) {
            return;
        }
        mEnergyStorage.addEnergy(amount);
        mLastTickInput = mLastTickInput.add(amount);
    }

    public BigInteger addEnergyOutput(BigInteger requested) {
        BigInteger removed = mEnergyStorage.removeEnergy(requested);
        // Counts the value removeEnergy returned rather than the amount requested.
        mLastTickOutput = mLastTickOutput.add(removed);
        return removed;
    }

    public void addEnergy(BigInteger amount) {
        addEnergyInput(amount);
    }

    public BigInteger removeEnergy(BigInteger amount) {
        return addEnergyOutput(amount);
    }

    public BigInteger getStoredEnergy() {
        return mEnergyStorage.getEnergy();
    }

    public UltimateEnergyStorage getEnergyStorage() {
        return mEnergyStorage;
    }

    public String getNetworkName() {
        return "Personal Network";
    }

    public int getNetworkColor() {
        return 0xB2B2B2;
    }

    public UUID getOwnerUUID() {
        return mOwnerUUID;
    }

    public BigInteger getTotalInput() {
        return mTotalInput;
    }

    public BigInteger getTotalOutput() {
        return mTotalOutput;
    }

    public BigInteger getLastTickInput() {
        return mLastTickInput;
    }

    public BigInteger getLastTickOutput() {
        return mLastTickOutput;
    }

    public int getEnergyType() {
        return mEnergyType;
    }

    public void setEnergyType(int type) {
        // Clamped to 0..8, so 12 is stored as 8 and -3 as 0.
        mEnergyType = Math.max(0, Math.min(8, type));
    }

    public boolean isDisableLimit() {
        return mDisableLimit;
    }

    public void setDisableLimit(boolean disableLimit) {
        mDisableLimit = disableLimit;
    }

    public boolean isValid() {
        return true;
    }

    public AccessLevel getPlayerAccess(@Nonnull Player player) {
        // An owner match wins regardless of security; anyone else is a USER only on a PUBLIC
        // network and BLOCKED otherwise.
        if (player.m_20148_().equals(mOwnerUUID)) {
            return AccessLevel.OWNER;
        }
        return mSecurityLevel == SecurityLevel.PUBLIC ? AccessLevel.USER : AccessLevel.BLOCKED;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("owner", mOwnerUUID);
        tag.m_128359_("security", mSecurityLevel.name());
        tag.m_128405_("energy_type", mEnergyType);
        tag.m_128379_("disable_limit", mDisableLimit);
        tag.m_128359_("total_input", mTotalInput.toString());
        tag.m_128359_("total_output", mTotalOutput.toString());
        // The storage writes into the same compound, so its keys share space with the ones above.
        mEnergyStorage.writeNBT(tag);
        return tag;
    }

    public static PersonalFluxNetwork load(CompoundTag tag) {
        PersonalFluxNetwork network = new PersonalFluxNetwork(tag.m_128342_("owner"));
        try {
            // A name that valueOf rejects falls back to PRIVATE.
            network.mSecurityLevel = SecurityLevel.valueOf(tag.m_128461_("security"));
        } catch (IllegalArgumentException ignored) {
            network.mSecurityLevel = SecurityLevel.PRIVATE;
        }
        network.mEnergyType = Math.max(0, Math.min(8, tag.m_128451_("energy_type")));
        network.mDisableLimit = tag.m_128471_("disable_limit");
        try {
            // Negative saved totals are raised to zero and unparseable ones reset to zero, so a
            // saved "-5" loads as 0.
            network.mTotalInput = new BigInteger(tag.m_128461_("total_input")).max(BigInteger.ZERO);
        } catch (NumberFormatException ignored) {
            network.mTotalInput = BigInteger.ZERO;
        }
        try {
            network.mTotalOutput = new BigInteger(tag.m_128461_("total_output")).max(BigInteger.ZERO);
        } catch (NumberFormatException ignored) {
            network.mTotalOutput = BigInteger.ZERO;
        }
        network.mEnergyStorage.readNBT(tag);
        return network;
    }
}
