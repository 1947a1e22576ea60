// Stand-in for the host mod's GuiTabDetailedSelection: the network selection tab, listing the networks the player may use.
package sonar.fluxnetworks.client.gui.tab;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;

import sonar.fluxnetworks.client.ClientCache;
import sonar.fluxnetworks.client.gui.EnumNavigationTab;
import sonar.fluxnetworks.client.gui.basic.GuiTabCore;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.common.connection.FluxNetwork;

public class GuiTabDetailedSelection extends GuiTabCore {
    public GuiTabDetailedSelection(FluxMenu menu, Player player) {
        super(menu, player);
    }

    @Override
    public EnumNavigationTab getNavigationTab() {
        return EnumNavigationTab.TAB_SELECTION;
    }

    /** One line per network: id, name, and a mark on the menu's current one. */
    @Override
    protected void drawForegroundLayer(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        super.drawForegroundLayer(gui, mouseX, mouseY, partialTicks);
        int y = f_97736_ + 8;
        for (FluxNetwork network : ClientCache.getAccessibleNetworks(mPlayer)) {
            String mark = network.getNetworkID() == f_97732_.mProvider.getNetworkID() ? "> " : "  ";
            gui.m_280056_(f_96547_, mark + "#" + network.getNetworkID() + " " + network.getNetworkName(),
                    f_97735_ + 8, y, network.getNetworkColor(), false);
            y += 12;
        }
    }
}
