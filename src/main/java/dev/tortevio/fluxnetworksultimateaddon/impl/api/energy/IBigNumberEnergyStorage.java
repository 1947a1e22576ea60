package dev.tortevio.fluxnetworksultimateaddon.impl.api.energy;

/**
 * Forge Energy-like interface for BigNumber energy storage.
 * Similar to {@link net.minecraftforge.energy.IEnergyStorage} but uses {@link BigNumber}
 * to support extremely large energy values.
 * <p>
 * This interface is used for the public API to interact with energy storage
 * that can hold amounts beyond what {@code int} or {@code long} can represent.
 */
public interface IBigNumberEnergyStorage {

    /**
     * Adds energy to the storage. Returns quantity of energy that was accepted.
     *
     * @param amount   Amount of energy to try to add.
     * @param simulate If true, the energy will not be accepted for real; only the amount returned.
     * @return Amount of energy that was (or would have been, if simulated) accepted.
     */
    BigNumber receiveEnergy(BigNumber amount, boolean simulate);

    /**
     * Removes energy from the storage. Returns quantity of energy that was removed.
     *
     * @param amount   Amount of energy to try to remove.
     * @param simulate If true, the energy will not be extracted for real; only the amount returned.
     * @return Amount of energy that was (or would have been, if simulated) extracted.
     */
    BigNumber extractEnergy(BigNumber amount, boolean simulate);

    /**
     * Returns the amount of energy currently stored.
     *
     * @return Energy currently stored.
     */
    BigNumber getEnergyStored();

    /**
     * Returns if this storage can have energy extracted.
     * If false then modules will not expect energy to be pulled from them.
     *
     * @return true if can extract energy
     */
    boolean canExtract();

    /**
     * Used to determine if this storage can receive energy.
     * If false then modules will not expect energy to be pushed to them.
     *
     * @return true if can receive energy
     */
    boolean canReceive();
}
