// Stand-in for the game's GuiGraphics: records what is drawn instead of drawing. Text and tooltips
// go to drawn() as "text@x,y" / "tooltip:line | line@x,y"; fills and outlines are not kept.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();
    private int offsetX;
    private int offsetY;

    /** Stub helper: the recorded text and tooltips, in drawing order. */
    public List<String> drawn() {
        return drawn;
    }

    /** Stub helper: shifts later drawing, as the game's pose translation does (for labels). */
    public void translate(int x, int y) {
        offsetX += x;
        offsetY += y;
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int argb) {
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
    }

    /** drawString (Component) */
    public int m_280614_(Font font, Component text, int x, int y, int rgb, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, rgb, shadow);
    }

    /** drawString (String) */
    public int m_280056_(Font font, String text, int x, int y, int rgb, boolean shadow) {
        drawn.add(text + "@" + (x + offsetX) + "," + (y + offsetY));
        return x + font.m_92895_(text);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int centreX, int y, int rgb) {
        m_280056_(font, text, centreX - font.m_92895_(text) / 2, y, rgb, true);
    }

    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        drawn.add("tooltip:" + lines.stream().map(Component::getString).collect(Collectors.joining(" | "))
                + "@" + mouseX + "," + mouseY);
    }

    /** renderTooltip (one line) */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        m_280666_(font, List.of(text), mouseX, mouseY);
    }
}
