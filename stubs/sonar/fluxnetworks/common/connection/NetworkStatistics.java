// Stand-in for the host mod's NetworkStatistics: per-tick network input/output, recorded during a tick and published at its end.
package sonar.fluxnetworks.common.connection;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

public class NetworkStatistics {
    /** External input of the last finished tick. */
    public BigNumber energyInputContainer = new BigNumber(0L);
    /** External output of the last finished tick. */
    public BigNumber energyOutputContainer = new BigNumber(0L);
    private BigNumber mPendingInput = new BigNumber(0L);
    private BigNumber mPendingOutput = new BigNumber(0L);

    public void recordExternalInput(BigNumber amount) {
        if (amount != null && amount.signum() > 0) {
            mPendingInput.addEnergy(amount);
        }
    }

    public void recordExternalOutput(BigNumber amount) {
        if (amount != null && amount.signum() > 0) {
            mPendingOutput.addEnergy(amount);
        }
    }

    /** Publishes what was recorded this tick and starts the next one from zero. */
    public void onEndServerTick() {
        energyInputContainer = mPendingInput;
        energyOutputContainer = mPendingOutput;
        mPendingInput = new BigNumber(0L);
        mPendingOutput = new BigNumber(0L);
    }
}
