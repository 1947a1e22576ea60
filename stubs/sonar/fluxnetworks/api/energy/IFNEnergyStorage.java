// Stand-in for the host mod's IFNEnergyStorage: long-valued energy storage capability.
package sonar.fluxnetworks.api.energy;

public interface IFNEnergyStorage {
    long receiveEnergyL(long maxReceive, boolean simulate);

    long extractEnergyL(long maxExtract, boolean simulate);

    long getEnergyStoredL();

    long getMaxEnergyStoredL();

    boolean canExtract();

    boolean canReceive();
}
