/*
 * Tests the exact and scientific modes of the ultimate energy storage. Below 10^300 the handler
 * must keep every add, quote and extract exact. The first test starts at 10^299, adds
 * Long.MAX_VALUE and 2^100, drains the total through the three extract paths, then crosses 10^300
 * by one unit and comes back. The second test starts in scientific mode at 5e400 and checks which
 * small additions and removals leave the container unchanged and are counted as swallowed.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.UltimateFluxStorageHandler;

import java.math.BigInteger;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class UltimateEnergyStorageTest {

    /**
     * Passed to the constructor as the starting energy, as the first assertExact shows: E299 + MAX
     * + BIG.
     */
    private static final BigInteger E299 = BigInteger.TEN.pow(299);
    private static final BigInteger MAX = BigInteger.valueOf(Long.MAX_VALUE);
    private static final BigInteger BIG = BigInteger.TWO.pow(100);

    @Test
    void valuesBelow10e300StayExactUnderAddSubtractQuoteAndExtract() {
        UltimateFluxStorageHandler handler = new UltimateFluxStorageHandler(E299);
        handler.addEnergyLong(Long.MAX_VALUE);
        handler.addEnergyContainer(BigNumber.valueOf(BIG));
        assertExact(handler, E299.add(MAX).add(BIG));
        // A chunk below the stored amount is quoted in full, and a negative request quotes 0.
        assertEquals(5L, handler.quoteChunk(5L));
        assertEquals(0L, handler.quoteChunk(-1L));
        // A request of 10^300 is above the store, so the quote is the whole store: E299 + MAX +
        // BIG.
        assertEquals(E299.add(MAX).add(BIG), handler.quoteBigInteger(E299.multiply(BigInteger.TEN)));
        assertEquals(0, handler.quoteContainer(BigNumber.valueOf(7L)).compareTo(BigNumber.valueOf(7L)));

        assertEquals(Long.MAX_VALUE, handler.extractChunk(Long.MAX_VALUE));
        assertEquals(BIG, handler.extractBigInteger(BIG));
        // After MAX and BIG are taken, 10^299 remains. Extracting 10^299 - 1 returns that exact
        // amount and leaves 1.
        BigNumber taken = handler.extractContainer(BigNumber.valueOf(E299.subtract(BigInteger.ONE)));
        assertEquals(Optional.of(E299.subtract(BigInteger.ONE)), taken.getExactEnergy());
        assertExact(handler, BigInteger.ONE);
        // Asking for 10 when 1 is stored takes only the 1.
        assertEquals(1L, handler.extractChunk(10L));
        assertExact(handler, BigInteger.ZERO);

        // Nothing taken from an empty storage is no change.
        long revision = handler.getStateRevision();
        assertTrue(handler.extractContainer(BigNumber.valueOf(5L)).isZero());
        assertEquals(0L, handler.extractChunk(5L));
        assertEquals(BigInteger.ZERO, handler.extractBigInteger(BigInteger.TEN));
        assertEquals(revision, handler.getStateRevision());

        // One more than the largest exact value is scientific; taking it back is exact again.
        BigInteger largest = BigInteger.TEN.pow(300).subtract(BigInteger.ONE);
        handler.setEnergy(largest);
        assertExact(handler, largest);
        // 10^300 - 1 plus 1 reaches the threshold. The exact view becomes empty, the BigInteger
        // view reports the threshold value, and getM(0) reads 300.
        handler.addEnergyLong(1L);
        assertTrue(handler.isInfinite());
        assertEquals(Optional.empty(), handler.getExactStoredEnergy());
        assertEquals(BigNumber.THRESHOLD_1E300_BI, handler.getStoredEnergyBigInteger());
        assertEquals(300L, handler.getContainer().getM(0));
        // Taking 1 back from 10^300 returns exactly 1 and leaves 10^300 - 1, which is exact again.
        // Nothing in this sequence was counted as swallowed.
        assertEquals(BigInteger.ONE, handler.extractBigInteger(BigInteger.ONE));
        assertExact(handler, largest);
        assertEquals(0L, handler.getEnergyStorage().getSwallowedCount());
    }

    @Test
    void past10e300SmallAmountsAreSwallowedAndCounted() {
        UltimateEnergyStorage storage = new UltimateEnergyStorage();
        // 5e400 is past 10^300, so the storage is infinite and getEnergy reports only the
        // threshold value.
        storage.addEnergy(BigNumber.scientific("5", "400"));
        assertTrue(storage.isInfinite());
        assertEquals(Optional.empty(), storage.getExactEnergy());
        assertEquals(BigNumber.THRESHOLD_1E300_BI, storage.getEnergy());
        // A deep copy pins the value as it is now, so the comparisons below are not made against
        // the live container.
        BigNumber before = storage.getContainer().deepCopy();

        // 400 and 300 orders below: swallowed and counted.
        storage.addEnergy(1L);
        storage.addEnergy(BigInteger.TEN.pow(100));
        assertEquals(2L, storage.getSwallowedCount());
        assertEquals(before.toContainerState().version(), storage.getContainerState().version());
        // Taking small amounts leaves the value as it was too.
        assertEquals(Long.MAX_VALUE, storage.extractChunk(Long.MAX_VALUE));
        assertEquals(BigInteger.TEN.pow(20), storage.removeEnergy(BigInteger.TEN.pow(20)));
        assertEquals(0, storage.extractContainer(BigNumber.valueOf(3L)).compareTo(BigNumber.valueOf(3L)));
        assertEquals(0, storage.getContainer().compareTo(before));

        // 299 orders below still counts in the sum and is not swallowed.
        storage.addEnergy(BigNumber.scientific("1", "101"));
        assertEquals(2L, storage.getSwallowedCount());
        assertTrue(storage.getContainer().compareTo(before) > 0);
        // A larger amount is never counted.
        storage.addEnergy(BigNumber.scientific("1", "1000"));
        assertEquals(2L, storage.getSwallowedCount());
        assertEquals(0, storage.getContainer().compareTo(BigNumber.scientific("1", "1000")));
        assertEquals(1000L, storage.getContainer().getM(0));
    }

    /**
     * The optional exact view, the BigInteger view and the infinite flag are read separately, and
     * all three must agree for a value below 10^300.
     */
    private static void assertExact(UltimateFluxStorageHandler handler, BigInteger expected) {
        assertEquals(Optional.of(expected), handler.getExactStoredEnergy());
        assertEquals(expected, handler.getStoredEnergyBigInteger());
        assertFalse(handler.isInfinite());
    }
}
