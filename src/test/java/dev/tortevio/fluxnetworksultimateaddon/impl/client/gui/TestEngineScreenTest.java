/*
 * Drives the test engine's configuration screen like a player, pressing buttons by label and
 * typing into fields by constant, then checks what the engine received and what the screen shows.
 * Before each test a fresh world gets an authorized engine at POS with a consumer to its east, and
 * the screen is opened from that block. The tests cover applying output and the 20-tick state
 * sync, each input mode (plain value, scientific, array digit, energy level), per-field errors,
 * revert, and carrying the draft across modes.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.client.gui;

import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.DIGIT;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.EXPONENT;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.INDEX;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.LAYER;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.LEVEL;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.VALUE;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.error;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.metric;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.press;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.text;
import static dev.tortevio.fluxnetworksultimateaddon.TestScreens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;
import dev.tortevio.fluxnetworksultimateaddon.Neighbours;
import dev.tortevio.fluxnetworksultimateaddon.TestScreens;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileTestEngine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.client.gui.tab.GuiTabDetailedSelection;

class TestEngineScreenTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    private TestWorld mWorld;
    private TileTestEngine mEngine;
    private Screen mScreen;

    @BeforeEach
    void openFromTheBlock() {
        mWorld = TestWorld.create();
        mEngine = TestScreens.placeAuthorizedEngine(mWorld, POS);
        mWorld.put(Neighbours.CONSUMER, POS.relative(Direction.EAST));
        mScreen = TestScreens.use(mWorld, POS);
    }

    /**
     * Compares by value with compareTo, so equal numbers built in different ways still pass; the
     * calculation string becomes the failure message.
     */
    private void assertOutput(String expected, BigNumber actual) {
        assertEquals(0, actual.compareTo(new BigNumber(expected)), actual.toCalculationString());
    }

    @Test
    void typedOutputIsAppliedAndTheMenuTakesTheEnginesStateEvery20Ticks() {
        assertInstanceOf(TestEngineScreen.class, mScreen);
        // Pressing "Disabled" flips the toggle, so the configuration sent by Apply enables the
        // engine.
        press(mScreen, "Disabled");
        type(mScreen, VALUE, "2.5E3");
        press(mScreen, "Apply");
        assertTrue(mEngine.isEnabled());
        assertOutput("2500", mEngine.getOutputPerTick());
        mWorld.tick(1);
        // The consumer to the east takes only 1000 FE of the configured 2500 in one tick.
        assertOutput("1000", mEngine.getLastTickOutput());
        // Nineteen screen ticks are not enough for the menu to take the engine's state, so Actual
        // still reads 0; the twentieth tick brings it in.
        for (int i = 1; i < 20; i++) {
            mScreen.tick();
        }
        assertEquals("0 FE/t", metric(mScreen, "Actual"));
        mScreen.tick();
        assertEquals("2500 FE/t", metric(mScreen, "Configured"));
        assertEquals("1000 FE/t", metric(mScreen, "Receivable"));
        assertEquals("1000 FE/t", metric(mScreen, "Actual"));
        press(mScreen, "Network");
        assertInstanceOf(GuiTabDetailedSelection.class, Minecraft.getInstance().f_91080_);
    }

    /**
     * What each mode builds from the typed fields (value text, coefficient and decimal exponent,
     * coefficient and one exponent digit with its carry, energy level), as the engine receives it.
     */
    @Test
    void eachInputFormBuildsItsValue() {
        type(mScreen, VALUE, "1.2345E4");
        press(mScreen, "Apply");
        assertOutput("12345", mEngine.getOutputPerTick());
        press(mScreen, "Scientific");
        type(mScreen, VALUE, "12.5");
        // 12.5 × 10^299 is normalised to coefficient 1.25 with exponent 300.
        type(mScreen, EXPONENT, "299");
        press(mScreen, "Apply");
        assertEquals(300L, mEngine.getOutputPerTick().getM(0));
        assertEquals("1.25", mEngine.getOutputPerTick().getCoefficient().toPlainString());
        press(mScreen, "Array");
        type(mScreen, VALUE, "1");
        type(mScreen, LAYER, "5");
        type(mScreen, INDEX, "65535");
        type(mScreen, DIGIT, "9223372036854775808");
        // Spaces around the level are trimmed before parsing, and after the carry no exponent
        // layer stays in use.
        type(mScreen, LEVEL, " 2 ");
        press(mScreen, "Apply");
        // 2^63 at the last local position carries into the energy level: 2 + 1.
        assertEquals("3", mEngine.getOutputPerTick().getEnergyLevelString());
        assertEquals(0, mEngine.getOutputPerTick().getExponentLayerUsage().total());
        press(mScreen, "Value");
        // Each malformed value shows an error and leaves the last applied value, level 3, in
        // place, as the check after the loop confirms.
        for (String malformed : new String[] {"abc", "1.2.3", "1E", "E5", "--1", "1 x 10^(x)"}) {
            type(mScreen, VALUE, malformed);
            press(mScreen, "Apply");
            assertEquals("Not a number: " + malformed, error(mScreen));
        }
        assertEquals("3", mEngine.getOutputPerTick().getEnergyLevelString());
    }

    @Test
    void eachBadFieldShowsItsErrorAndSendsNothing() {
        Object[][] cases = {
            {"Value", VALUE, "", "value is required"},
            {"Value", VALUE, "-5", "output must be non-negative"},
            {"Value", LEVEL, "-1", "The energy level must be a non-negative whole number"},
            {"Scientific", EXPONENT, "-1", "The exponent must be a non-negative whole number"},
            {"Array", LAYER, "9", "The layer must be 0 to 5"},
            {"Array", INDEX, "65536", "The index must be 0 to 65535"},
            {"Array", DIGIT, "x", "The digit must be a non-negative whole number"}};
        // Revert first brings the draft back to the untouched engine (disabled, zero), so each
        // case starts clean; the toggle is then turned on, so a wrongly sent apply would show as
        // an enabled engine.
        for (Object[] bad : cases) {
            press(mScreen, "Revert");
            press(mScreen, "Disabled");
            press(mScreen, (String) bad[0]);
            type(mScreen, (int) bad[1], (String) bad[2]);
            press(mScreen, "Apply");
            assertEquals(bad[3], error(mScreen));
            assertFalse(mEngine.isEnabled(), "sent with " + bad[2]);
            assertTrue(mEngine.getOutputPerTick().isZero());
        }
    }

    @Test
    void revertRestoresTheLastAppliedConfiguration() {
        // 42 is applied while the toggle still reads disabled, so the engine keeps 42 but stays
        // off.
        type(mScreen, VALUE, "42");
        press(mScreen, "Apply");
        press(mScreen, "Scientific");
        type(mScreen, VALUE, "7");
        type(mScreen, EXPONENT, "9");
        type(mScreen, LEVEL, "3");
        press(mScreen, "Disabled");
        // Revert drops the scientific draft, level 3 and the toggle change, and returns to the
        // value mode with 42 shown as 4.2E1.
        press(mScreen, "Revert");
        assertEquals("4.2E1", text(mScreen, VALUE));
        assertEquals("0", text(mScreen, LEVEL));
        assertEquals("42 FE/t", metric(mScreen, "Configured"));
        press(mScreen, "Apply");
        assertFalse(mEngine.isEnabled());
        assertOutput("42", mEngine.getOutputPerTick());
    }

    @Test
    void switchingModesCarriesTheDraftUntilAMagnitudeFieldIsEdited() {
        // 1E400 becomes coefficient 1 and exponent 400 in scientific mode, and layer 0, index 0,
        // digit 400 in array mode.
        type(mScreen, VALUE, "1E400");
        type(mScreen, LEVEL, "2");
        press(mScreen, "Scientific");
        assertEquals("1", text(mScreen, VALUE));
        assertEquals("400", text(mScreen, EXPONENT));
        press(mScreen, "Array");
        assertEquals("0 0 400", text(mScreen, LAYER) + " " + text(mScreen, INDEX) + " " + text(mScreen, DIGIT));
        type(mScreen, LAYER, "1");
        type(mScreen, INDEX, "2");
        type(mScreen, DIGIT, "7");
        press(mScreen, "Value");
        // The value field holds the whole value, not only its coefficient; the draft is kept.
        assertEquals("1 x 10^(7 x 2^(63 x 65538))", text(mScreen, VALUE));
        // Apply builds the same number as the exponent-digit path with level 2, so the level typed
        // before the mode switches was kept.
        press(mScreen, "Apply");
        BigNumber expected = BigNumber.fromExponentDigit("1", 1, 2, 0L);
        expected.addExponentDigitInput(1, 2, "7");
        expected.setEnergyLevel("2");
        assertEquals(0, mEngine.getOutputPerTick().compareTo(expected));
        // The Configured metric follows the draft before Apply: level 0 and value 5 read 5 FE/t.
        type(mScreen, LEVEL, "0");
        type(mScreen, VALUE, "5");
        assertEquals("5 FE/t", metric(mScreen, "Configured"));
    }
}
