package dev.tortevio.fluxnetworksultimateaddon.impl.api.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class BigNumberTest {

    /** The value, scientific and array forms and the energy level as TestEngineScreen.buildOutput builds them. */
    @Test
    void testEngineScreenInputFormsBuildTheNotesValuesAndRejectBadInput() {
        // Value mode: typed text, and the text the screen starts from (display form without " FE").
        assertEquals(0, new BigNumber("1.2345E4").compareTo(BigNumber.valueOf(12345L)));
        for (BigNumber value : List.of(BigNumber.valueOf(12345L), BigNumber.valueOf(BigInteger.TEN.pow(300)),
                BigNumber.scientific("-3.5", "1000"), new BigNumber("0.25"), new BigNumber(" 5 x 10^(400) "))) {
            String display = value.toDisplayString();
            assertEquals(0, new BigNumber(display.substring(0, display.length() - 3)).compareTo(value), display);
        }
        assertEquals(-1, new BigNumber("-5").signum());
        // Scientific mode.
        assertEquals(Optional.of(BigInteger.valueOf(150000L)), BigNumber.scientific("1.5", "5").getExactEnergy());
        BigNumber scientific = BigNumber.scientific("12.5", "299");
        assertEquals(List.of(new BigDecimal("1.25"), 300L), List.of(scientific.getCoefficient(), scientific.getM(0)));
        // Array mode: the base value, its energy level, then the digit added with carry.
        BigNumber array = BigNumber.fromExponentDigit("1", 1, 2, 0L);
        array.setEnergyLevel("0");
        array.addExponentDigitInput(1, 2, "3");
        assertEquals(Optional.of(new BigNumber.ExponentDigit(1, 2, 3L)), array.getSingleExponentDigit());
        assertEquals(new BigNumber.ExponentLayerUsage(0, 1, 0, 0, 0, 0), array.getExponentLayerUsage());
        assertEquals("3 x 2^(63 x 65538)", array.toExponentCalculationString());
        assertThrows(ArithmeticException.class, array::toBigIntegerExponent);
        BigNumber carried = BigNumber.fromExponentDigit("1", 0, 0, 0L);
        carried.addExponentDigitInput(0, 0, "9223372036854775808");
        assertEquals(Optional.of(new BigNumber.ExponentDigit(0, 1, 1L)), carried.getSingleExponentDigit());
        assertEquals(0L, carried.getM(0));
        carried = BigNumber.fromExponentDigit("1", 5, 65535, 0L);
        carried.addExponentDigitInput(5, 65535, "9223372036854775808");
        assertEquals(List.of("1", 0), List.of(carried.getEnergyLevelString(), carried.getExponentLayerUsage().total()));
        // Energy level.
        BigNumber levelled = new BigNumber("5");
        levelled.setEnergyLevel(" 2 ");
        assertEquals(List.of("2", "2", 2, "5 x 10^(0) FE"), List.of(levelled.getEnergyLevelString(),
                levelled.getEnergyLevelInputString(), levelled.getStateLevel(), levelled.toCalculationString()));
        assertFalse(levelled.isExponentZero());

        // Bad input raises what the screen shows as the field's error, and changes nothing.
        for (String bad : List.of("", "abc", "1.2.3", "1E", "E5", "--1", "1 x 10^(x)", "1E-99999999999")) {
            assertThrows(NumberFormatException.class, () -> new BigNumber(bad), bad);
        }
        assertThrows(NumberFormatException.class, () -> BigNumber.scientific("x", "5"));
        for (int[] position : new int[][] {{6, 0, 0}, {-1, 0, 0}, {0, 65536, 0}, {0, 0, -1}}) {
            assertThrows(IllegalArgumentException.class,
                    () -> BigNumber.fromExponentDigit("1", position[0], position[1], position[2]));
        }
        for (String bad : List.of("-1", "1.5", "", "x")) {
            assertThrows(IllegalArgumentException.class, () -> array.addExponentDigitInput(1, 2, bad), bad);
            assertThrows(IllegalArgumentException.class, () -> levelled.setEnergyLevel(bad), bad);
        }
        assertThrows(IllegalArgumentException.class, () -> array.addExponentDigitInput(0, -1, "1"));
        assertEquals(List.of(3L, "2"), List.of(array.getK(2), levelled.getEnergyLevelString()));
        assertTrue(array.getEnergyLevel().isZero());
    }
}
