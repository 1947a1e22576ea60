/*
 * Checks that four text forms of a BigNumber agree for six sample values: the compact energy
 * string, the compact exponent, the energy level and the lowest-level equivalent string.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import java.math.BigInteger;
import java.util.List;

import org.junit.jupiter.api.Test;

class BigNumberDisplayFormatterTest {

    @Test
    void showsTheStoredAmountExponentAndLevelOfEachForm() {
        BigNumber arrayMode = BigNumber.fromExponentDigit("1", 1, 2, 0L);
        arrayMode.addExponentDigitInput(1, 2, "3");
        BigNumber levelled = BigNumber.valueOf(5L);
        levelled.setEnergyLevel("2");
        // 3 - 5 gives -2, so a negative value keeps its sign in the energy forms and has exponent
        // 0.
        BigNumber negative = BigNumber.valueOf(3L).subtract(BigNumber.valueOf(5L));
        // The coefficient 9.99999999996 rounds up to 1 in the compact energy form, while the
        // lowest-level string keeps every digit.
        BigNumber rounded = BigNumber.scientific("9.99999999996", "123456789012");
        assertForms(BigNumber.valueOf(12345L), "1.2345E4 FE", "0", "0", "12345 FE");
        assertForms(BigNumber.valueOf(BigInteger.TEN.pow(300)), "1E300 FE", "300", "0", "1 x 10^(300) FE");
        assertForms(arrayMode, "1E(2.630499919E1242921) FE", "2.630499919E1242921", "0",
                "1 x 10^(3 x 2^(63 x 65538)) FE");
        assertForms(levelled, "5E(2.398034912E7457298) FE", "2.398034912E7457298", "2",
                "5 x 10^(2 x 2^(63 x 393216)) FE");
        assertForms(negative, "-2E0 FE", "0", "0", "-2 FE");
        assertForms(rounded, "1E(1.23456789E11) FE", "1.23456789E11", "0", "9.99999999996 x 10^(123456789012) FE");
    }

    /**
     * Collecting the four results into one list makes a failure print every form at once.
     */
    private static void assertForms(BigNumber value, String energy, String exponent, String level, String lowest) {
        assertEquals(List.of(energy, exponent, level, lowest), List.of(BigNumberDisplayFormatter.compactEnergy(value),
                BigNumberDisplayFormatter.compactExponent(value), BigNumberDisplayFormatter.compactEnergyLevel(value),
                value.toLowestLevelEquivalentString()));
    }
}
