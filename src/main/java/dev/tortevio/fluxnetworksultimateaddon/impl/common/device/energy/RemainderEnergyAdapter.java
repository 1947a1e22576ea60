package dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy;

public final class RemainderEnergyAdapter {

    private RemainderEnergyAdapter() {}

    /**
     * Converts an offered amount and the part left unaccepted into the accepted amount.
     * A non-positive offer or a remainder covering the whole offer accepts nothing.
     */
    public static long accepted(long offered, long ledgerRemainder) {
        if (offered <= 0L || ledgerRemainder >= offered) {
            return 0L;
        }
        // Example: offer 100 with remainder 30 accepts 70; a zero or negative remainder accepts
        // the whole offer.
        return ledgerRemainder <= 0L ? offered : offered - ledgerRemainder;
    }
}
