/*
 * Tests that EnergyTypeConverter's long, BigInteger and BigNumber conversions agree for types 0 to
 * 9, including amounts past 10^300 where BigNumber is no longer exact. The second test checks that
 * names map to type ids and back, and what unknown names and ids give.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.integration.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class EnergyTypeConverterTest {

    @Test
    void bigNumberPathsAgreeWithLongPaths() {
        for (int type = 0; type <= 9; type++) {
            for (long amount : new long[] {0L, 39L, 1000L, 123_456_789L}) {
                // For each type and amount the BigNumber result must match the long path and the
                // BigInteger path, so all three routes give the same whole number.
                BigInteger toFe = EnergyTypeConverter.convertToFE(BigNumber.valueOf(amount), type).getEnergy();
                BigInteger fromFe = EnergyTypeConverter.convertFromFE(BigNumber.valueOf(amount), type).getEnergy();
                assertEquals(BigInteger.valueOf(EnergyTypeConverter.convertToFE(amount, type)), toFe);
                assertEquals(BigInteger.valueOf(EnergyTypeConverter.convertFromFE(amount, type)), fromFe);
                assertEquals(toFe, EnergyTypeConverter.convertToFEBigInt(BigInteger.valueOf(amount), type));
                assertEquals(fromFe, EnergyTypeConverter.convertFromFEBigInt(BigInteger.valueOf(amount), type));
            }
        }
        // Past 10^300 too, truncating when a quotient is exact again (10^300 / 6).
        for (int type = 0; type <= 9; type++) {
            // The amounts are 10^300, 3·10^305 and 10^330. They are compared with compareTo
            // because the BigNumber results past the threshold are not exact.
            for (BigInteger amount : new BigInteger[] {BigInteger.TEN.pow(300), BigInteger.TEN.pow(305).multiply(
                    BigInteger.valueOf(3L)), BigInteger.TEN.pow(330)}) {
                assertEquals(0, EnergyTypeConverter.convertToFE(BigNumber.valueOf(amount), type)
                        .compareTo(BigNumber.valueOf(EnergyTypeConverter.convertToFEBigInt(amount, type))));
                assertEquals(0, EnergyTypeConverter.convertFromFE(BigNumber.valueOf(amount), type)
                        .compareTo(BigNumber.valueOf(EnergyTypeConverter.convertFromFEBigInt(amount, type))));
            }
        }
        // The division the conversions from FE rest on rounds a quotient at or above 10^300 once:
        // (7E300 + 40) / 7 = 1E300 + 5.71.. is 1E300 + 10 to 300 digits.
        assertEquals(0, BigNumber.valueOf(BigInteger.TEN.pow(300).multiply(BigInteger.valueOf(7L)).add(
                BigInteger.valueOf(40L))).divideSmallInteger(7L).compareTo(BigNumber.valueOf(BigInteger.TEN.pow(300)
                .add(BigInteger.TEN))));
        // 1000 units of the type named "eu" give 40000 FE.
        assertEquals(40000L, EnergyTypeConverter.convertToFE(1000L, EnergyTypeConverter.getEnergyTypeFromName("eu")));
        // 39 FE is less than one unit of type 2 and gives 0.
        assertEquals(0L, EnergyTypeConverter.convertFromFE(39L, 2));
    }

    @Test
    void namesMapToIdsAndBack() {
        // Only ids 0 to 8 are round-tripped through their names.
        for (int type = 0; type <= 8; type++) {
            assertEquals(type, EnergyTypeConverter.getEnergyTypeFromName(EnergyTypeConverter.getEnergyTypeName(type)));
        }
        // " micro-ie " with its spaces still finds id 3, so the lookup trims its input.
        assertEquals(3, EnergyTypeConverter.getEnergyTypeFromName(" micro-ie "));
        // An unknown name gives 0, and an unknown id such as 42 gives the name "FE".
        assertEquals(0, EnergyTypeConverter.getEnergyTypeFromName("unknown"));
        assertEquals("FE", EnergyTypeConverter.getEnergyTypeName(42));
    }
}
