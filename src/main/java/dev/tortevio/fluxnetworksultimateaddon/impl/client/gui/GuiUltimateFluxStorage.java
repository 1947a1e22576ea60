/*
 * Draws a status screen for an ultimate flux storage: its stored energy, level, exponent, network
 * input and output, time until empty and exponent-layer usage, each with a tooltip that gives more
 * detail while Shift is held. Every tick, m_181908_ rebuilds the cached display strings from the
 * tile's ContainerState, but only when that state changed. Every 20 ticks it also asks the server
 * for network data and recomputes the flow strings and time to empty. drawForegroundLayer only
 * reads these cached strings, so formatting runs once per change and not once per frame.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.client.gui;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import sonar.fluxnetworks.client.gui.EnumNavigationTab;
import sonar.fluxnetworks.client.gui.basic.GuiTabCore;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.common.connection.NetworkStatistics;
import sonar.fluxnetworks.register.ClientMessages;

public class GuiUltimateFluxStorage extends GuiTabCore {

    /**
     * Last network input and output read from NetworkStatistics; updateTimeToEmpty uses them as
     * exact values only when the matching m*Exact flag is true.
     */
    private BigNumber mNetworkInput = BigNumber.ZERO;
    private BigNumber mNetworkOutput = BigNumber.ZERO;
    /**
     * Sign of input.compareTo(output); negative means output exceeds input, which switches the
     * time line to the orange time-to-empty warning.
     */
    private int mInputOutputComparison;
    private boolean mInputExact = true;
    private boolean mOutputExact = true;
    /**
     * Counts ticks up to 20 between network refreshes in m_181908_.
     */
    private int mInputUpdateTimer;
    /**
     * Empty unless the storage is draining; updateTimeToEmpty may also hold an out-of-range
     * message here.
     */
    private String mTimeToEmpty = "";
    private String mCachedStored = "0 FE";
    private String mCachedExponent = "0";
    private String mCachedLevel = "0";
    private String mCachedExactLevel = "0";
    private String mCachedExactValue = "0 FE";
    private String mCachedExactExponent = "0";
    private String mCachedLowestEquivalent = "0 FE";
    private String mCachedInput = "0 FE/t";
    private String mCachedOutput = "0 FE/t";
    private String mCachedExactInput = "0 FE/t";
    private String mCachedExactOutput = "0 FE/t";
    /**
     * Snapshot of the last ContainerState fields used to build the strings above;
     * updateDisplayCache rebuilds only when at least one of them differs. The -1 starting height
     * also tells it that no level has been shown yet.
     */
    private long mCachedSymbolVersion = Long.MIN_VALUE;
    private int mCachedStateMaxK = -1;
    private int mCachedM = -1;
    private int mCachedK = -1;
    private int mCachedMaxCounter = -1;
    private int mCachedTowerHeight = -1;
    private long mCachedDigitsFingerprint;
    private BigNumber.ExponentLayerUsage mCachedLayerUsage = new BigNumber.ExponentLayerUsage(0, 0, 0, 0, 0, 0);

    private static final int LEVEL_UP_ANIMATION_TICKS = 40;

    /**
     * Counts down once per tick from LEVEL_UP_ANIMATION_TICKS; while positive, the level-up
     * overlay is drawn.
     */
    private int mLevelUpAnimationTicks;
    private int mLastEnergyLevel;

    public GuiUltimateFluxStorage(@Nonnull FluxMenu container, @Nonnull Player player) {
        super(container, player);

        // Asks for network data at once, so the first screen need not wait for the 20-tick
        // refresh.
        if (getNetwork().isValid()) {
            ClientMessages.updateNetwork(
                    getToken(),
                    getNetwork(),
                    (byte) 24);
        }
    }

    public EnumNavigationTab getNavigationTab() {
        return EnumNavigationTab.TAB_HOME;
    }

    @Override
    protected void drawForegroundLayer(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        super.drawForegroundLayer(gui, mouseX, mouseY, partialTicks);

        // Lines are laid out top to bottom, 16 px in from both sides. Most rows advance y by 13,
        // and any text wider than contentWidth is clipped with "...".
        int x = f_97735_ + 16;
        int contentWidth = f_97726_ - 32;
        int y = f_97736_ + 8;
        // Each hovered row replaces this, and it is drawn last so it appears above the rows and
        // the level-up overlay.
        List<Component> tooltip = null;

        drawFittedString(gui, Component.m_237115_("gui.fluxnetworks.ultimate.title").getString(), x, y, 0x55FF88, contentWidth);
        y += 16;

        TileUltimateFluxStorage storage = getUltimateStorage();
        // Without an ultimate storage behind the menu, only the title and a zero stored line are
        // shown.
        if (storage == null) {
            drawFittedString(gui, Component.m_237115_("gui.fluxnetworks.ultimate.stored").getString() + ": 0 FE", x, y, 0x55FF88, contentWidth);
            return;
        }

        gui.m_280614_(f_96547_, Component.m_237115_("gui.fluxnetworks.ultimate.stored"), x, y, 0xAEB8BF, false);
        y += 11;
        drawFittedString(gui, mCachedStored, x, y, 0xFFB84D, contentWidth);
        // The hover area starts 11 px above y and spans 22 px, so it covers both the label row and
        // the value row.
        if (isAreaHovered(mouseX, mouseY, x, y - 11, contentWidth, 22)) {
            tooltip = storedTooltip();
        }
        y += 14;

        // A 1 px divider line just above the level row.
        gui.m_280509_(x, y - 2, x + contentWidth, y - 1, 0xFF34434A);

        String level = Component.m_237115_("gui.fluxnetworks.ultimate.state").getString() + ": " + mCachedLevel;
        drawFittedString(gui, level, x, y, 0x66E08A, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth)) {
            tooltip = levelTooltip(level);
        }
        y += 13;

        String exponent = Component.m_237110_("gui.fluxnetworks.ultimate.exponent", mCachedExponent).getString();
        drawFittedString(gui, exponent, x, y, 0xC6A6FF, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth)) {
            tooltip = exponentTooltip();
        }
        y += 13;

        String input = Component.m_237115_("gui.fluxnetworks.ultimate.network_input").getString() + ": " + mCachedInput;
        drawFittedString(gui, input, x, y, 0x55FF88, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth)) {
            tooltip = flowTooltip(true);
        }
        y += 13;

        String output = Component.m_237115_("gui.fluxnetworks.ultimate.network_output").getString() + ": " + mCachedOutput;
        drawFittedString(gui, output, x, y, 0xFF8A47, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth)) {
            tooltip = flowTooltip(false);
        }
        y += 13;

        // Both branches read values prepared in updateTimeToEmpty and updateNetworkIO, so this
        // line changes only on the 20-tick refresh.
        boolean warning = mInputOutputComparison < 0;
        String time = warning
                ? Component.m_237115_("gui.fluxnetworks.ultimate.time_to_empty").getString() + ": " + mTimeToEmpty
                : Component.m_237115_("gui.fluxnetworks.ultimate.never_full").getString();
        drawFittedString(gui, time, x, y, warning ? 0xFF8A47 : 0xFFB84D, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth)) {
            tooltip = List.of(Component.m_237115_("gui.fluxnetworks.ultimate.time_help"), Component.m_237113_(time));
        }
        y += 13;

        // Matches the six per-layer limits of 65536 listed in usageTooltip (6 × 65536 = 393216).
        int exponentCapacity = 393216;
        String usage = Component.m_237110_(
                "gui.fluxnetworks.ultimate.exponent_usage_compact",
                mCachedLayerUsage.total(),
                exponentCapacity).getString();
        drawFittedString(gui, usage, x, y, 0xFFD24A, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth)) {
            tooltip = usageTooltip(usage);
        }
        // Dims the whole screen and centres the level text while the countdown runs.
        if (mLevelUpAnimationTicks > 0) {
            gui.m_280509_(0, 0, f_96543_, f_96544_, 0x99000000);
            String levelUp = Component.m_237110_("gui.fluxnetworks.ultimate.level_up", mLastEnergyLevel).getString();
            gui.m_280137_(
                    f_96547_,
                    levelUp,
                    f_96543_ / 2,
                    f_96544_ / 2,
                    0xFFD700);
        }
        if (tooltip != null) {
            gui.m_280666_(f_96547_, tooltip, mouseX, mouseY);
        }
    }

    /**
     * Without Shift, returns a short line and a Shift hint. With Shift, it returns a help line
     * plus the exact value and the lowest equivalent, each wrapped, since exact strings can be far
     * wider than the screen.
     */
    private List<Component> storedTooltip() {
        List<Component> tooltip = new ArrayList<>();
        String lowest = Component.m_237115_("gui.fluxnetworks.ultimate.lowest_equivalent").getString() + ": " + mCachedStored;
        if (!Screen.m_96638_()) {
            tooltip.add(Component.m_237113_(lowest));
            tooltip.add(Component.m_237115_("gui.fluxnetworks.ultimate.shift_details"));
            return tooltip;
        }
        tooltip.add(Component.m_237115_("gui.fluxnetworks.ultimate.compact_help"));
        addWrapped(tooltip, Component.m_237115_("gui.fluxnetworks.ultimate.exact_value").getString() + ": " + mCachedExactValue);
        addWrapped(tooltip, Component.m_237115_("gui.fluxnetworks.ultimate.lowest_equivalent").getString() + ": " + mCachedLowestEquivalent);
        return tooltip;
    }

    /**
     * Same Shift pattern as storedTooltip; the detailed form adds the level-unit explanation from
     * BigNumber and the exact level string.
     */
    private List<Component> levelTooltip(String level) {
        List<Component> tooltip = new ArrayList<>();
        if (!Screen.m_96638_()) {
            tooltip.add(Component.m_237113_(level));
            tooltip.add(Component.m_237115_("gui.fluxnetworks.ultimate.shift_details"));
            return tooltip;
        }
        tooltip.add(Component.m_237115_("gui.fluxnetworks.ultimate.state_help"));
        tooltip.add(Component.m_237110_(
                "gui.fluxnetworks.ultimate.level_unit_help",
                BigNumber.getEnergyLevelUnitCalculationString()));
        addWrapped(tooltip, Component.m_237115_("gui.fluxnetworks.ultimate.state").getString() + ": " + mCachedExactLevel);
        return tooltip;
    }

    private List<Component> exponentTooltip() {
        List<Component> tooltip = new ArrayList<>();
        if (!Screen.m_96638_()) {
            tooltip.add(Component
                    .m_237113_(Component.m_237110_("gui.fluxnetworks.ultimate.exponent", mCachedExponent).getString()));
            tooltip.add(Component.m_237115_("gui.fluxnetworks.ultimate.shift_details"));
            return tooltip;
        }
        tooltip.add(Component.m_237115_("gui.fluxnetworks.ultimate.exponent_help"));
        addWrapped(tooltip,
                Component.m_237115_("gui.fluxnetworks.ultimate.exact_exponent").getString() + ": " + mCachedExactExponent);
        return tooltip;
    }

    /**
     * Picks input or output labels and cached strings by the flag; with Shift it shows the help
     * text and the wrapped exact per-tick value.
     */
    private List<Component> flowTooltip(boolean input) {
        List<Component> tooltip = new ArrayList<>();
        String label = Component.m_237115_(input
                ? "gui.fluxnetworks.ultimate.network_input"
                : "gui.fluxnetworks.ultimate.network_output").getString();
        if (!Screen.m_96638_()) {
            tooltip.add(Component.m_237113_(label + ": " + (input ? mCachedInput : mCachedOutput)));
            tooltip.add(Component.m_237115_("gui.fluxnetworks.ultimate.shift_details"));
            return tooltip;
        }
        tooltip.add(Component.m_237115_(input
                ? "gui.fluxnetworks.ultimate.network_input_help"
                : "gui.fluxnetworks.ultimate.network_output_help"));
        addWrapped(tooltip, input ? mCachedExactInput : mCachedExactOutput);
        return tooltip;
    }

    /**
     * Shows a fixed breakdown with no Shift variant, giving each layer count from the cached
     * ExponentLayerUsage against its 65536 limit.
     */
    private List<Component> usageTooltip(String usage) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.m_237115_("gui.fluxnetworks.ultimate.exponent_usage_help"));
        tooltip.add(Component.m_237113_(usage));
        tooltip.add(Component.m_237113_("M: " + mCachedLayerUsage.m() + " / 65536"));
        tooltip.add(Component.m_237113_("K: " + mCachedLayerUsage.k() + " / 65536"));
        tooltip.add(Component.m_237113_("digits: " + mCachedLayerUsage.digits() + " / 65536"));
        tooltip.add(Component.m_237113_("maxCounter: " + mCachedLayerUsage.maxCounter() + " / 65536"));
        tooltip.add(Component.m_237113_("max+1: " + mCachedLayerUsage.maxPlus1() + " / 65536"));
        tooltip.add(Component.m_237113_("max+2: " + mCachedLayerUsage.maxPlus2() + " / 65536"));
        return tooltip;
    }

    /**
     * Splits text into lines no wider than min(280, screen width − 24) pixels. When not even one
     * character fits, it takes exactly one character anyway, so the loop always advances. Empty
     * text adds no lines.
     */
    private void addWrapped(List<Component> tooltip, String text) {
        int maxWidth = Math.min(280, f_96543_ - 24);
        String remaining = text;
        while (!remaining.isEmpty()) {
            String line = f_96547_.m_92834_(remaining, maxWidth);
            if (line.isEmpty()) {
                line = remaining.substring(0, 1);
            }
            tooltip.add(Component.m_237113_(line));
            remaining = remaining.substring(line.length());
        }
    }

    /**
     * When the text is too wide, it is clipped to the width left after the "..." suffix, and that
     * width is never less than 0. With width 100 and a suffix 9 px wide, the text is cut to 91 px
     * before "..." is added.
     */
    private void drawFittedString(GuiGraphics gui, String text, int x, int y, int color, int width) {
        if (f_96547_.m_92895_(text) <= width) {
            gui.m_280056_(f_96547_, text, x, y, color, false);
            return;
        }
        String suffix = "...";
        int maxWidth = Math.max(0, width - f_96547_.m_92895_(suffix));
        String clipped = f_96547_.m_92834_(text, maxWidth);
        gui.m_280056_(f_96547_, clipped + suffix, x, y, color, false);
    }

    /**
     * Hover tests use a fixed line height of 10 px.
     */
    private static boolean isLineHovered(int mouseX, int mouseY, int x, int y, int width) {
        return isAreaHovered(mouseX, mouseY, x, y, width, 10);
    }

    /**
     * Half-open box: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean isAreaHovered(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private TileUltimateFluxStorage getUltimateStorage() {
        // Null when the menu's provider is not a TileUltimateFluxStorage; every caller checks for
        // that.
        return f_97732_.mProvider instanceof TileUltimateFluxStorage tile ? tile : null;
    }

    /**
     * Runs once per tick. The display cache is refreshed first, so the level-up countdown can
     * start on the same tick the level rises.
     */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        updateDisplayCache();

        if (mLevelUpAnimationTicks > 0) {
            mLevelUpAnimationTicks--;
        }

        mInputUpdateTimer++;
        // Every 20th tick, a network update is requested and the flow and time values are rebuilt
        // from the statistics held at that moment.
        if (mInputUpdateTimer >= 20) {
            mInputUpdateTimer = 0;
            if (getNetwork().isValid()) {
                ClientMessages.updateNetwork(
                        getToken(),
                        getNetwork(),
                        (byte) 24);
            }
            updateNetworkIO();
            // Must follow updateNetworkIO, because it reads the comparison and exactness set
            // there.
            updateTimeToEmpty();
        }
    }

    private void updateDisplayCache() {
        TileUltimateFluxStorage tile = getUltimateStorage();
        if (tile == null) {
            return;
        }
        ContainerState state = tile.getContainerState();
        // All seven fields must match for the rebuild to be skipped; any single change rebuilds
        // every string. The BigNumber conversions below can be costly, so this check keeps them
        // off most ticks.
        if (state.version() == mCachedSymbolVersion
                && state.stateMaxK() == mCachedStateMaxK
                && state.M() == mCachedM
                && state.K() == mCachedK
                && state.maxCounter() == mCachedMaxCounter
                && state.towerHeight() == mCachedTowerHeight
                && state.digitsFingerprint() == mCachedDigitsFingerprint) {
            return;
        }

        BigNumber value = tile.getContainer();
        // The overlay starts when the shown level rises; the first rebuild only sets the level.
        if (mCachedTowerHeight >= 0 && state.towerHeight() > mCachedTowerHeight) {
            mLevelUpAnimationTicks = LEVEL_UP_ANIMATION_TICKS;
        }
        // Kept for the overlay text even when no animation starts.
        mLastEnergyLevel = state.towerHeight();
        mCachedStored = BigNumberDisplayFormatter.compactEnergy(value);
        mCachedExponent = BigNumberDisplayFormatter.compactExponent(value);
        mCachedLevel = BigNumberDisplayFormatter.compactEnergyLevel(value);
        mCachedExactLevel = value.getEnergyLevelString();
        mCachedExactValue = value.toCalculationString();
        mCachedExactExponent = value.toExponentCalculationString();
        mCachedLowestEquivalent = value.toLowestLevelEquivalentString();
        mCachedLayerUsage = value.getExponentLayerUsage();
        mCachedSymbolVersion = state.version();
        mCachedStateMaxK = state.stateMaxK();
        mCachedM = state.M();
        mCachedK = state.K();
        mCachedMaxCounter = state.maxCounter();
        mCachedTowerHeight = state.towerHeight();
        mCachedDigitsFingerprint = state.digitsFingerprint();
    }

    /**
     * With no valid network, everything is reset to zero. A comparison of 0 then hides the
     * time-to-empty warning on the next updateTimeToEmpty call.
     */
    private void updateNetworkIO() {
        if (getNetwork().isValid()) {
            NetworkStatistics stats = getNetwork().getStatistics();
            mNetworkInput = stats.energyInputContainer;
            mNetworkOutput = stats.energyOutputContainer;
            mInputOutputComparison = mNetworkInput.compareTo(mNetworkOutput);
            // A flow without an exact integer value makes the time estimate report out of range
            // instead of dividing.
            mInputExact = mNetworkInput.getExactEnergy().isPresent();
            mOutputExact = mNetworkOutput.getExactEnergy().isPresent();
            mCachedInput = appendPerTick(BigNumberDisplayFormatter.compactEnergy(mNetworkInput));
            mCachedOutput = appendPerTick(BigNumberDisplayFormatter.compactEnergy(mNetworkOutput));
            mCachedExactInput = appendPerTick(mNetworkInput.toCalculationString());
            mCachedExactOutput = appendPerTick(mNetworkOutput.toCalculationString());
        } else {
            mNetworkInput = BigNumber.ZERO;
            mNetworkOutput = BigNumber.ZERO;
            mInputOutputComparison = 0;
            mInputExact = true;
            mOutputExact = true;
            mCachedInput = "0 FE/t";
            mCachedOutput = "0 FE/t";
            mCachedExactInput = "0 FE/t";
            mCachedExactOutput = "0 FE/t";
        }
    }

    /**
     * Makes sure the string ends with "FE/t". "5 FE" becomes "5 FE/t", "12" becomes "12 FE/t", and
     * null or empty becomes "0 FE/t".
     */
    private static String appendPerTick(String energy) {
        if (energy == null || energy.isEmpty()) {
            return "0 FE/t";
        }
        return energy.endsWith(" FE") ? energy + "/t" : energy + " FE/t";
    }

    /**
     * Computes how long the stored energy lasts at the current net drain, in steps: no drain, then
     * inexact flows, then no storage, then inexact stored or net values. Each case ends early with
     * its own text.
     */
    private void updateTimeToEmpty() {
        if (mInputOutputComparison >= 0) {
            mTimeToEmpty = "";
            return;
        }
        if (!mInputExact || !mOutputExact) {
            mTimeToEmpty = Component.m_237115_("gui.fluxnetworks.ultimate.time_out_of_range").getString();
            return;
        }

        TileUltimateFluxStorage tile = getUltimateStorage();
        if (tile == null) {
            mTimeToEmpty = "";
            return;
        }

        Optional<BigInteger> stored = tile.getContainer().getExactEnergy();
        // Drain is output minus input, applied to a copy so mNetworkOutput keeps the value its
        // labels were built from.
        BigNumber drainPerTick = mNetworkOutput.deepCopy().subtract(mNetworkInput);
        Optional<BigInteger> net = drainPerTick.getExactEnergy();
        if (stored.isEmpty() || net.isEmpty()) {
            mTimeToEmpty = Component.m_237115_("gui.fluxnetworks.ultimate.time_out_of_range").getString();
            return;
        }
        if (stored.get().signum() <= 0) {
            mTimeToEmpty = "0 " + Component.m_237115_("gui.fluxnetworks.ultimate.seconds").getString();
            return;
        }
        // A drain of zero or less cannot empty the storage, so nothing is shown.
        if (net.get().signum() <= 0) {
            mTimeToEmpty = "";
            return;
        }

        // Integer division gives whole ticks, then seconds at 20 ticks per second. 1,200,000
        // stored with a drain of 1,000 gives 1,200 ticks, which is 60 seconds.
        BigInteger totalSeconds = stored.get().divide(net.get()).divide(BigInteger.valueOf(20));
        mTimeToEmpty = formatTime(totalSeconds);
    }

    /**
     * Breaks seconds into years of 365 days, months of 30 days, days, hours and minutes, with
     * seconds always last. Leading zero units are left out, but every unit after the first
     * non-zero one is shown. 60 seconds gives 1 minute then 0 seconds, and 3601 gives 1 hour, 0
     * minutes, 1 second, using the localized unit texts.
     */
    private String formatTime(BigInteger totalSeconds) {
        BigInteger year = BigInteger.valueOf(60L * 60L * 24L * 365L);
        BigInteger month = BigInteger.valueOf(60L * 60L * 24L * 30L);
        BigInteger day = BigInteger.valueOf(60L * 60L * 24L);
        BigInteger hour = BigInteger.valueOf(60L * 60L);
        BigInteger minute = BigInteger.valueOf(60L);
        BigInteger[] units = { year, month, day, hour, minute };
        String[] keys = { "years", "months", "days", "hours", "minutes" };
        StringBuilder text = new StringBuilder();
        boolean started = false;
        for (int i = 0; i < units.length; i++) {
            BigInteger[] divRem = totalSeconds.divideAndRemainder(units[i]);
            if (started || divRem[0].signum() > 0) {
                if (!text.isEmpty()) {
                    text.append(' ');
                }
                text.append(divRem[0]).append(Component.m_237115_("gui.fluxnetworks.ultimate." + keys[i]).getString());
                started = true;
            }
            // The remainder moves on to the next smaller unit.
            totalSeconds = divRem[1];
        }
        if (!text.isEmpty()) {
            text.append(' ');
        }
        text.append(totalSeconds).append(Component.m_237115_("gui.fluxnetworks.ultimate.seconds").getString());
        return text.toString();
    }
}
