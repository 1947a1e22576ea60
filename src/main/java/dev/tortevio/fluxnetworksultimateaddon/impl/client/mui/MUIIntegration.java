/*
 * Rounds a float rectangle's edges to whole pixels and passes it to GuiGraphics.m_280637_ with the
 * color's alpha forced to full.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.client.mui;

import net.minecraft.client.gui.GuiGraphics;

public class MUIIntegration {
    
    public static void drawOuterFrame(GuiGraphics graphics, float x, float y, float w, float h, int color) {
        int ix = Math.round(x);
        int iy = Math.round(y);
        int iw = Math.round(x + w) - ix;
        int ih = Math.round(y + h) - iy;
        graphics.m_280637_(ix, iy, iw, ih, color | 0xFF000000);
    }
}
