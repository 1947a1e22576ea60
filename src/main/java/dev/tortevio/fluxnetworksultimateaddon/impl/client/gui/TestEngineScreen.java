/*
 * Edits and applies the output settings of a test engine: energy per tick, an energy level, and
 * whether it is enabled. The user enters the amount in one of three modes. Value takes a plain
 * number, scientific takes a coefficient and a decimal exponent, and array takes a coefficient
 * plus a layer, index and digit. Each frame, refreshDraft turns the field texts into a BigNumber
 * draft through buildOutput, and any failure shows up as an error line. apply sends the draft to
 * the server, updates f_97732_ locally and makes the draft the new baseline for revert. A state
 * request is also sent on open and then every 20 tick calls.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.client.gui;

import com.mojang.blaze3d.platform.InputConstants;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.client.mui.MUIIntegration;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.TestEngineMenu;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

import sonar.fluxnetworks.client.ClientCache;
import sonar.fluxnetworks.client.gui.tab.GuiTabDetailedSelection;
import sonar.fluxnetworks.common.connection.FluxNetwork;
import sonar.fluxnetworks.register.ClientMessages;

public final class TestEngineScreen extends AbstractContainerScreen<TestEngineMenu> {
    /**
     * Each constant's key is spliced into translation keys for its button label and tooltip, such
     * as "gui.fluxnetworks.test_engine.mode.array_help".
     */
    private enum Mode {
        VALUE("value"), SCIENTIFIC("scientific"), ARRAY("array");

        private final String key;

        Mode(String key) {
            this.key = key;
        }
    }

    private EditBox mCoefficient;
    private EditBox mExponent;
    private EditBox mLayer;
    private EditBox mIndex;
    private EditBox mDigit;
    private EditBox mEnergyLevel;
    private Button mValueMode;
    private Button mScientificMode;
    private Button mArrayMode;
    private Button mEnabled;
    private Mode mMode = Mode.VALUE;
    /**
     * Baseline values come from f_97732_ on first setup or from the last successful apply, and
     * revert restores them.
     */
    private BigNumber mInitialOutput;
    private String mInitialEnergyLevel = "0";
    private boolean mInitialEnabled;
    private int mInitialNetworkId;
    private boolean mDraftEnabled;
    private String mError = "";
    /**
     * Joins the mode and every field text, and is compared in refreshDraft to skip rebuilding the
     * draft. Setting it to "" forces the next refreshDraft to rebuild.
     */
    private String mDraftSignature = "";
    private BigNumber mDraftOutput = new BigNumber(0L);
    private boolean mInitialized;
    /**
     * Raised by typing in any field other than energy level, and buildOutput then parses the typed
     * fields instead of copying the baseline.
     */
    private boolean mOutputEdited;
    private boolean mMagnitudeEdited;
    private boolean mEnergyLevelEdited;
    /**
     * Set after a mode switch carries a valid value across, so buildOutput keeps returning that
     * carried draft until a magnitude field is typed in.
     */
    private boolean mUseDraftUntilMagnitudeEdit;
    /**
     * True while the code sets field texts itself, so the field responders do not mark those
     * changes as user edits.
     */
    private boolean mUpdatingFields;
    private int mStateRequestTicks;

    public TestEngineScreen(TestEngineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // f_97726_ and f_97727_ are the width and height that the background fill and frame use,
        // and f_97731_ sits 10 below that height.
        f_97726_ = 360;
        f_97727_ = 278;
        f_97731_ = f_97727_ + 10;
    }

    @Override
    protected void m_7856_() {
        // The field texts and the mode are read before the widgets are rebuilt, so typed input
        // survives when this runs again. Without existing fields, the defaults are "300" for
        // exponent and digit and "0" for the rest.
        String coefficient = mCoefficient == null ? null : mCoefficient.m_94155_();
        String exponent = mExponent == null ? "300" : mExponent.m_94155_();
        String layer = mLayer == null ? "0" : mLayer.m_94155_();
        String index = mIndex == null ? "0" : mIndex.m_94155_();
        String digit = mDigit == null ? "300" : mDigit.m_94155_();
        String energyLevel = mEnergyLevel == null ? "0" : mEnergyLevel.m_94155_();
        Mode mode = mMode;
        super.m_7856_();

        // Only the first run seeds the baseline and the coefficient and energy-level texts from
        // f_97732_; later runs keep what the user typed.
        if (!mInitialized) {
            mInitialOutput = f_97732_.getOutputPerTick();
            mInitialEnabled = f_97732_.isEnabled();
            mInitialNetworkId = f_97732_.getNetworkId();
            mDraftEnabled = mInitialEnabled;
            coefficient = initialValueText(mInitialOutput);
            mInitialEnergyLevel = mInitialOutput.getEnergyLevelInputString();
            energyLevel = mInitialEnergyLevel;
            mInitialized = true;
        }

        int modeY = f_97736_ + 27;
        mValueMode = m_142416_(modeButton(Mode.VALUE, f_97735_ + 12, modeY));
        mScientificMode = m_142416_(modeButton(Mode.SCIENTIFIC, f_97735_ + 124, modeY));
        mArrayMode = m_142416_(modeButton(Mode.ARRAY, f_97735_ + 236, modeY));

        mCoefficient = addField(f_97735_ + 12, f_97736_ + 74, 150, coefficient, "coefficient");
        mExponent = addField(f_97735_ + 170, f_97736_ + 74, 178, exponent, "exponent");
        // The layer and index fields sit in the same row as the exponent field, and setMode shows
        // only the set that belongs to the current mode.
        mLayer = addField(f_97735_ + 170, f_97736_ + 74, 52, layer, "layer");
        mIndex = addField(f_97735_ + 230, f_97736_ + 74, 118, index, "index");
        mDigit = addField(f_97735_ + 12, f_97736_ + 104, 336, digit, "digit");
        mEnergyLevel = addField(f_97735_ + 12, f_97736_ + 134, 336, energyLevel, "energy_level");

        int actionY = f_97736_ + 246;
        Button network = m_142416_(Button.m_253074_(Component.m_237115_("gui.fluxnetworks.test_engine.network"),
                        button -> f_96541_.m_91152_(new GuiTabDetailedSelection(f_97732_, f_96541_.f_91074_)))
                .m_252987_(f_97735_ + 12, actionY, 102, 20)
                .m_253136_());
        network.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.fluxnetworks.test_engine.network_help")));
        Button revert = m_142416_(Button.m_253074_(Component.m_237115_("gui.fluxnetworks.test_engine.revert"), button -> revert())
                .m_252987_(f_97735_ + 120, actionY, 66, 20)
                .m_253136_());
        revert.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.fluxnetworks.test_engine.revert_help")));
        Button apply = m_142416_(Button.m_253074_(Component.m_237115_("gui.fluxnetworks.button.apply"), button -> apply())
                .m_252987_(f_97735_ + 192, actionY, 66, 20)
                .m_253136_());
        apply.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.fluxnetworks.test_engine.apply_help")));
        mEnabled = m_142416_(Button.m_253074_(enabledLabel(), button -> {
                    mDraftEnabled = !mDraftEnabled;
                    button.m_93666_(enabledLabel());
                }).m_252987_(f_97735_ + 264, actionY, 84, 20)
                .m_253136_());
        mEnabled.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.fluxnetworks.test_engine.enabled_help")));

        // setMode must run after all fields exist because it changes their flags and widths.
        // refreshDraft then builds the first draft from the restored texts.
        setMode(mode);
        refreshDraft();
        ClientMessages.requestTestEngineState(f_97732_.f_38840_, f_97732_.getBlockPos());
    }

    private Button modeButton(Mode mode, int x, int y) {
        Button button = Button.m_253074_(Component.m_237115_("gui.fluxnetworks.test_engine.mode." + mode.key),
                        clicked -> switchMode(mode))
                .m_252987_(x, y, 112, 20)
                .m_253136_();
        button.m_257544_(Tooltip.m_257550_(Component.m_237115_(
                "gui.fluxnetworks.test_engine.mode." + mode.key + "_help")));
        return button;
    }

    private EditBox addField(int x, int y, int width, String value, String tooltipKey) {
        EditBox field = m_142416_(new EditBox(f_96547_, x, y, width, 18, Component.m_237119_()));
        field.m_94199_(4096);
        field.m_94144_(value);
        field.m_257544_(Tooltip.m_257550_(Component.m_237115_(
                "gui.fluxnetworks.test_engine.field." + tooltipKey + "_help")));
        // Any user edit clears mDraftSignature so the draft is rebuilt. An energy-level edit only
        // marks that level, while any other field marks the magnitude as edited and drops a
        // carried draft.
        field.m_94151_(text -> {
            if (mUpdatingFields) return;
            if ("energy_level".equals(tooltipKey)) mEnergyLevelEdited = true;
            else {
                mOutputEdited = true;
                mMagnitudeEdited = true;
                mUseDraftUntilMagnitudeEdit = false;
            }
            mDraftSignature = "";
        });
        return field;
    }

    private void switchMode(Mode mode) {
        // refreshDraft runs while the old mode is still set, and the draft is taken before
        // setMode, because setMode clears mError. A failed draft therefore carries nothing, and
        // the new mode's fields keep their old text.
        if (mode == mMode) return;
        refreshDraft();
        BigNumber current = mError.isEmpty() ? mDraftOutput : null;
        setMode(mode);
        if (current != null) {
            // Array mode falls back to zeros when the value has no single exponent digit, and
            // scientific mode writes "0" when the exponent cannot be converted.
            mDraftOutput = current.deepCopy();
            mUseDraftUntilMagnitudeEdit = true;
            mUpdatingFields = true;
            try {
                if (mode == Mode.VALUE) mCoefficient.m_94144_(initialValueText(current));
                else setNormalizedCoefficient(current);
                if (mode == Mode.SCIENTIFIC) {
                    try {
                        mExponent.m_94144_(current.toBigIntegerExponent().toString());
                    } catch (ArithmeticException ignored) {
                        mExponent.m_94144_("0");
                    }
                } else if (mode == Mode.ARRAY) {
                    var digit = current.getSingleExponentDigit().orElse(null);
                    mLayer.m_94144_(digit == null ? "0" : Integer.toString(digit.layer()));
                    mIndex.m_94144_(digit == null ? "0" : Integer.toString(digit.index()));
                    mDigit.m_94144_(digit == null ? "0" : Long.toString(digit.digit()));
                }
            } finally {
                mUpdatingFields = false;
            }
        }
        // Flags the output as edited and clears the signature so the next refresh rebuilds the
        // draft under the new mode.
        mOutputEdited = true;
        mDraftSignature = "";
    }

    private void setNormalizedCoefficient(BigNumber value) {
        BigDecimal coefficient = value.getCoefficient().stripTrailingZeros();
        // stripTrailingZeros can leave a negative scale. For example, 1000 becomes 1E+3 with scale
        // -3, and setScale(0) brings it back to scale 0 so the field shows "1000"; 1.500 becomes
        // "1.5".
        if (coefficient.scale() < 0) coefficient = coefficient.setScale(0);
        mCoefficient.m_94144_(coefficient.toPlainString());
    }

    private void setMode(Mode mode) {
        mMode = mode;
        // Each mode button gets its flag cleared only while its own mode is selected. Exponent,
        // layer, index and digit get both flags set only in their mode. The coefficient narrows to
        // 150 outside value mode, so it ends at x+162, before the side fields at x+170.
        mValueMode.f_93623_ = mode != Mode.VALUE;
        mScientificMode.f_93623_ = mode != Mode.SCIENTIFIC;
        mArrayMode.f_93623_ = mode != Mode.ARRAY;
        mExponent.f_93624_ = mode == Mode.SCIENTIFIC;
        mExponent.f_93623_ = mExponent.f_93624_;
        mLayer.f_93624_ = mode == Mode.ARRAY;
        mLayer.f_93623_ = mLayer.f_93624_;
        mIndex.f_93624_ = mode == Mode.ARRAY;
        mIndex.f_93623_ = mIndex.f_93624_;
        mDigit.f_93624_ = mode == Mode.ARRAY;
        mDigit.f_93623_ = mDigit.f_93624_;
        mCoefficient.m_93674_(mode == Mode.VALUE ? 336 : 150);
        mError = "";
    }

    private BigNumber buildOutput() {
        // Precedence: a carried draft comes first, with any new energy level applied. With nothing
        // edited, the result is a copy of the baseline. With only the energy level edited, it is
        // the baseline with the new level. Otherwise the fields are parsed for the current mode.
        if (mUseDraftUntilMagnitudeEdit) {
            BigNumber output = mDraftOutput.deepCopy();
            if (mEnergyLevelEdited) setEnergyLevel(output);
            return output;
        }
        if (!mMagnitudeEdited && !mEnergyLevelEdited) return mInitialOutput.deepCopy();
        if (!mMagnitudeEdited) {
            BigNumber output = mInitialOutput.deepCopy();
            setEnergyLevel(output);
            return output;
        }
        String coefficient = required(mCoefficient.m_94155_(), "value");
        BigNumber output = switch (mMode) {
            case VALUE -> new BigNumber(coefficient);
            case SCIENTIFIC -> BigNumber.scientific(coefficient, decimalExponent());
            case ARRAY -> buildArrayOutput(coefficient);
        };
        // Array mode has already set the energy level inside buildArrayOutput, before the digit
        // was added, so it is skipped here.
        if (mMode != Mode.ARRAY) setEnergyLevel(output);
        // The sign check runs after the energy level is applied, and a negative result becomes an
        // error message like any field error.
        if (output.signum() < 0) throw new IllegalArgumentException("output must be non-negative");
        return output;
    }

    private BigNumber buildArrayOutput(String coefficient) {
        int layer = parseIntField(mLayer, "layer", 0, 5);
        int index = parseIntField(mIndex, "index", 0, 0xFFFF);
        // The energy level is set on this zero-digit value before the digit text is added. A digit
        // rejected with IllegalArgumentException is reported as a digit-field error, and layer
        // must be 0–5 and index 0–65535.
        BigNumber output = BigNumber.fromExponentDigit(coefficient, layer, index, 0L);
        setEnergyLevel(output);
        try {
            output.addExponentDigitInput(layer, index, required(mDigit.m_94155_(), "digit"));
        } catch (IllegalArgumentException e) {
            throw fieldError("digit");
        }
        return output;
    }

    private String energyLevel() {
        return required(mEnergyLevel.m_94155_(), "energy_level");
    }

    /**
     * A level text that setEnergyLevel rejects is reported through the energy_level field message
     * instead of the library's own message.
     */
    private void setEnergyLevel(BigNumber output) {
        try {
            output.setEnergyLevel(energyLevel());
        } catch (IllegalArgumentException e) {
            throw fieldError("energy_level");
        }
    }

    private String decimalExponent() {
        String value = required(mExponent.m_94155_(), "exponent");
        // Accepts only ASCII digits, so "12" passes while "-3", "+3" and "1e2" all fail. The trim
        // in required means surrounding spaces are allowed.
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) < '0' || value.charAt(i) > '9') throw fieldError("exponent");
        }
        return value;
    }

    private int parseIntField(EditBox field, String name, int minimum, int maximum) {
        String value = required(field.m_94155_(), name);
        try {
            int parsed = Integer.parseInt(value);
            // An out-of-range value throws fieldError from inside the try. It is an
            // IllegalArgumentException, not a NumberFormatException, so it propagates unchanged.
            if (parsed < minimum || parsed > maximum) throw fieldError(name);
            return parsed;
        } catch (NumberFormatException e) {
            throw fieldError(name);
        }
    }

    private long parseLongField(EditBox field, String name, long minimum, long maximum) {
        String value = required(field.m_94155_(), name);
        try {
            long parsed = Long.parseLong(value);
            if (parsed < minimum || parsed > maximum) throw fieldError(name);
            return parsed;
        } catch (NumberFormatException e) {
            throw fieldError(name);
        }
    }

    /**
     * The message is the translated text for that field's error key, and it is what refreshDraft
     * or apply shows as mError.
     */
    private IllegalArgumentException fieldError(String name) {
        return new IllegalArgumentException(Component.m_237115_(
                "gui.fluxnetworks.test_engine.error." + name).getString());
    }

    private static String required(String value, String field) {
        // Null or whitespace-only text fails with an untranslated "<field> is required" message.
        // Other text is returned trimmed.
        if (value == null || value.isBlank()) throw new IllegalArgumentException(field + " is required");
        return value.trim();
    }

    private void apply() {
        try {
            // If building fails, nothing is sent and the baseline stays untouched, and only the
            // error message is set. A null message falls back to the exception's simple class
            // name.
            BigNumber output = buildOutput();
            ClientMessages.applyTestEngine(f_97732_.f_38840_, f_97732_.getBlockPos(),
                    mDraftEnabled, output.toContainerState(), f_97732_.getEnergyState(), f_97732_.getNetworkId());
            // The local update keeps the authorization, last-tick output, neighbor receivable,
            // energy state and network id that f_97732_ already holds, and replaces only the
            // enabled flag and the output.
            f_97732_.update(mDraftEnabled, output, f_97732_.isAuthorized(), f_97732_.getLastTickOutput(),
                    f_97732_.getNeighborReceivable(), f_97732_.getEnergyState(), f_97732_.getNetworkId());
            // The applied values become the new baseline, so a later revert returns to them rather
            // than to what was first shown.
            mInitialOutput = output.deepCopy();
            mInitialEnergyLevel = output.getEnergyLevelInputString();
            mInitialEnabled = mDraftEnabled;
            mInitialNetworkId = f_97732_.getNetworkId();
            mOutputEdited = false;
            mMagnitudeEdited = false;
            mEnergyLevelEdited = false;
            mUseDraftUntilMagnitudeEdit = false;
            mDraftSignature = "";
            mError = "";
        } catch (RuntimeException e) {
            mError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        }
    }

    private void revert() {
        mMode = Mode.VALUE;
        setMode(Mode.VALUE);
        // Setting these texts fires the field responders, because mUpdatingFields is false, which
        // marks them as edited. The flags below must be cleared after the texts are set.
        mCoefficient.m_94144_(initialValueText(mInitialOutput));
        mEnergyLevel.m_94144_(mInitialEnergyLevel);
        mOutputEdited = false;
        mMagnitudeEdited = false;
        mEnergyLevelEdited = false;
        mUseDraftUntilMagnitudeEdit = false;
        mDraftSignature = "";
        mDraftOutput = mInitialOutput.deepCopy();
        mDraftEnabled = mInitialEnabled;
        // Restores the network chosen when the screen opened or at the last apply, undoing a
        // selection made through the network button.
        f_97732_.setNetworkId(mInitialNetworkId);
        mEnabled.m_93666_(enabledLabel());
        mError = "";
    }

    private Component enabledLabel() {
        return Component.m_237115_("gui.fluxnetworks.test_engine." + (mDraftEnabled ? "enabled" : "disabled"));
    }

    private static String initialValueText(BigNumber value) {
        // Strips a trailing " FE" so the text can be parsed back as a value, for example "5 FE"
        // becomes "5".
        String display = value.toDisplayString();
        return display.endsWith(" FE") ? display.substring(0, display.length() - 3) : display;
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        // Asks the server for fresh state on every 20th call, and resets the counter so the period
        // stays fixed.
        if (++mStateRequestTicks >= 20) {
            mStateRequestTicks = 0;
            ClientMessages.requestTestEngineState(f_97732_.f_38840_, f_97732_.getBlockPos());
        }
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Status and the metric tooltip are drawn after super so they appear above the widgets.
        // The tooltip comes last so it sits on top.
        renderStatus(graphics);
        m_280072_(graphics, mouseX, mouseY);
        renderMetricTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(@Nonnull GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xEE11161A);
        MUIIntegration.drawOuterFrame(graphics, f_97735_, f_97736_, f_97726_, f_97727_, 0x45D483);
        // Two inner panels: one spans y offsets 56–162 and holds the fields at 74, 104 and 134,
        // and the other spans 167–240 and holds the status rows.
        graphics.m_280509_(f_97735_ + 8, f_97736_ + 56, f_97735_ + f_97726_ - 8, f_97736_ + 162, 0x66242B30);
        graphics.m_280509_(f_97735_ + 8, f_97736_ + 167, f_97735_ + f_97726_ - 8, f_97736_ + 240, 0x6630383D);
    }

    @Override
    protected void m_280003_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY) {
        // These coordinates are not offset by f_97735_ or f_97736_, unlike the widget positions,
        // and each label sits 12 above its field row.
        graphics.m_280614_(f_96547_, f_96539_, 12, 10, 0xFFFFFF, false);
        graphics.m_280614_(f_96547_, fieldLabel("coefficient"), 12, 62, 0xAEB8BF, false);
        if (mMode == Mode.SCIENTIFIC) {
            graphics.m_280614_(f_96547_, fieldLabel("exponent"), 170, 62, 0xAEB8BF, false);
        } else if (mMode == Mode.ARRAY) {
            graphics.m_280614_(f_96547_, fieldLabel("layer"), 170, 62, 0xAEB8BF, false);
            graphics.m_280614_(f_96547_, fieldLabel("index"), 230, 62, 0xAEB8BF, false);
            graphics.m_280614_(f_96547_, fieldLabel("digit"), 12, 92, 0xAEB8BF, false);
        }
        graphics.m_280614_(f_96547_, fieldLabel("energy_level"), 12, 122, 0xAEB8BF, false);
    }

    private Component fieldLabel(String name) {
        return Component.m_237115_("gui.fluxnetworks.test_engine.field." + name);
    }

    private void renderStatus(GuiGraphics graphics) {
        // Runs every frame, but the signature check in refreshDraft means the draft is only
        // rebuilt after a field or mode change.
        refreshDraft();
        int x = f_97735_ + 16;
        int y = f_97736_ + 173;
        drawMetric(graphics, "configured", configuredOutputDisplay(), x, y, 0xF0C75E);
        drawMetric(graphics, "receivable", withPerTickUnit(f_97732_.getNeighborReceivableDisplay()), x, y + 14, 0x64D98B);
        drawMetric(graphics, "actual", withPerTickUnit(f_97732_.getLastTickOutputDisplay()), x, y + 28, 0x67B7E8);
        drawMetric(graphics, "lowest_equivalent", lowestEquivalentDisplay(), x, y + 42, 0xD9A7FF);

        String networkName = networkName();
        String state = Component.m_237115_(f_97732_.isAuthorized()
                ? "gui.fluxnetworks.test_engine.status.authorized"
                : "gui.fluxnetworks.test_engine.status.unauthorized").getString();
        graphics.m_280056_(f_96547_, fit(networkName + "  |  " + state, 330), x, f_97736_ + 231, 0x9FAAB1, false);
        // Errors are drawn at y offset 154, just below the energy-level field at 134.
        if (!mError.isEmpty()) graphics.m_280056_(f_96547_, fit(mError, 330), x, f_97736_ + 154, 0xFF6B6B, false);
    }

    private String lowestEquivalentDisplay() {
        return withPerTickUnit(mDraftOutput.toLowestLevelEquivalentString());
    }

    private String configuredOutputDisplay() {
        // Every branch formats mDraftOutput with toCalculationString plus a per-tick unit, so all
        // modes show the same text.
        if (mUseDraftUntilMagnitudeEdit) {
            return perTickDisplay(mDraftOutput);
        }
        if (mMode == Mode.ARRAY && mError.isEmpty()) {
            return perTickDisplay(mDraftOutput);
        }
        if (mMode == Mode.SCIENTIFIC && mError.isEmpty()) {
            return perTickScientificDisplay(mDraftOutput);
        }
        return perTickDisplay(mDraftOutput);
    }

    private void renderMetricTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = f_97735_ + 12;
        int y = f_97736_ + 169;
        // The hover area runs from y offset 169 to 224, in rows 14 high that match the four metric
        // lines drawn from 173. A pointer at offset 200 is 31 into the area, which is at least 28,
        // so it shows the actual-output row.
        if (mouseX < x || mouseX >= f_97735_ + f_97726_ - 12
                || mouseY < y || mouseY >= y + 56) return;
        if (mouseY >= y + 42) {
            graphics.m_280557_(f_96547_, Component.m_237113_(lowestEquivalentDisplay()), mouseX, mouseY);
        } else if (mouseY >= y + 28) {
            graphics.m_280557_(f_96547_, Component.m_237113_(withPerTickUnit(f_97732_.getLastTickOutputDisplay())), mouseX, mouseY);
        } else if (mouseY >= y + 14) {
            graphics.m_280557_(f_96547_, Component.m_237113_(withPerTickUnit(f_97732_.getNeighborReceivableDisplay())), mouseX, mouseY);
        } else if (mMode == Mode.ARRAY && mError.isEmpty()) {
            if (mUseDraftUntilMagnitudeEdit) {
                graphics.m_280557_(f_96547_, Component.m_237113_(configuredOutputDisplay()), mouseX, mouseY);
                return;
            }
            int layer = parseIntField(mLayer, "layer", 0, 5);
            int index = parseIntField(mIndex, "index", 0, 0xFFFF);
            // For example, layer 1 and index 2 give position 65538, and binaryPower is 65538 × 63
            // = 4128894.
            long position = layer * 65_536L + index;
            long binaryPower = position * 63L;
            String digitInput = required(mDigit.m_94155_(), "digit");
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_(configuredOutputDisplay()),
                    Component.m_237110_("gui.fluxnetworks.test_engine.metric.array_location",
                            layer, index, digitInput),
                    Component.m_237110_("gui.fluxnetworks.test_engine.metric.array_position_calculation",
                            layer, 65_536, index, position),
                    Component.m_237110_("gui.fluxnetworks.test_engine.metric.array_input_calculation",
                            digitInput, position, binaryPower),
                    Component.m_237110_("gui.fluxnetworks.test_engine.metric.array_normalized",
                            mDraftOutput.toExponentCalculationString())
            ), mouseX, mouseY);
        } else {
            graphics.m_280557_(f_96547_, Component.m_237113_(configuredOutputDisplay()), mouseX, mouseY);
        }
    }

    private void refreshDraft() {
        String signature = mMode + "\0" + mCoefficient.m_94155_() + "\0" + mExponent.m_94155_()
                + "\0" + mLayer.m_94155_() + "\0" + mIndex.m_94155_()
                + "\0" + mDigit.m_94155_() + "\0" + mEnergyLevel.m_94155_();
        // An unchanged signature keeps the current draft and error, so formatting the texts is the
        // only work done per frame.
        if (signature.equals(mDraftSignature)) return;
        mDraftSignature = signature;
        try {
            mDraftOutput = buildOutput();
            mError = "";
        } catch (RuntimeException e) {
            // A failed build leaves a zero draft, so the metric rows show zero while the error
            // line explains why.
            mDraftOutput = new BigNumber(0L);
            mError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        }
    }

    private void drawMetric(GuiGraphics graphics, String key, String value, int x, int y, int color) {
        String label = Component.m_237115_(
                "gui.fluxnetworks.test_engine.metric." + key).getString();
        graphics.m_280056_(f_96547_, label, x, y, 0xAEB8BF, false);
        // The value starts 105 right of its label and is cut to 225 pixels wide by fit.
        graphics.m_280056_(f_96547_, fit(value, 225), x + 105, y, color, false);
    }

    private static String perTickDisplay(BigNumber value) {
        return withPerTickUnit(value.toCalculationString());
    }

    private static String perTickScientificDisplay(BigNumber value) {
        return withPerTickUnit(value.toCalculationString());
    }

    private static String withPerTickUnit(String display) {
        // For example, "12 FE" becomes "12 FE/t", while "12" with no unit becomes "12/t".
        return display.endsWith(" FE")
                ? display.substring(0, display.length() - 3) + " FE/t"
                : display + "/t";
    }

    private String networkName() {
        FluxNetwork network = ClientCache.getNetwork(f_97732_.getNetworkId());
        // When the cached network is not valid, the translated no-network text is shown instead of
        // a name.
        return network.isValid() ? network.getNetworkName()
                : Component.m_237115_("gui.fluxnetworks.test_engine.no_network").getString();
    }

    private String fit(String text, int width) {
        if (f_96547_.m_92895_(text) <= width) return text;
        // Leaves room for the "..." suffix by cutting to the width minus its width, never below
        // zero.
        return f_96547_.m_92834_(text, Math.max(0, width - f_96547_.m_92895_("..."))) + "...";
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter applies the draft from anywhere on the screen and consumes the key, so nothing
        // else handles it.
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            apply();
            return true;
        }
        // Keep the inventory key from closing the screen while a text field has focus
        if (m_7222_() instanceof EditBox field && field.m_93696_()) {
            InputConstants.Key key = InputConstants.m_84827_(keyCode, scanCode);
            if (f_96541_.f_91066_.f_92092_.isActiveAndMatches(key)) return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
