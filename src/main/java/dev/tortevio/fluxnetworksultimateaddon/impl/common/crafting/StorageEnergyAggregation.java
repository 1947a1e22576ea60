/*
 * Sums stored energy values into a BigNumber, skipping null and non-positive entries.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.crafting;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

final class StorageEnergyAggregation {

    private StorageEnergyAggregation() {
    }

    static BigNumber sum(Iterable<Long> values) {
        BigNumber total = new BigNumber(0L);
        for (Long value : values) {
            // For [5, null, -3, 7] the total is 12.
            if (value != null && value > 0L) {
                total.addEnergy(value.longValue());
            }
        }
        return total;
    }
}
