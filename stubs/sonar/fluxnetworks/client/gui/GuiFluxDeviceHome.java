// Stand-in for the host mod's GuiFluxDeviceHome: the device home tab, showing the buffer and last change.
package sonar.fluxnetworks.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;

import sonar.fluxnetworks.client.gui.basic.GuiTabCore;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.common.device.TileFluxDevice;

public class GuiFluxDeviceHome extends GuiTabCore {
    public GuiFluxDeviceHome(FluxMenu menu, Player player) {
        super(menu, player);
    }

    @Override
    public EnumNavigationTab getNavigationTab() {
        return EnumNavigationTab.TAB_HOME;
    }

    @Override
    protected void drawForegroundLayer(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        super.drawForegroundLayer(gui, mouseX, mouseY, partialTicks);
        // Only two plain text lines are drawn here, whereas the host's home tab also has controls
        // for editing the device's settings.
        if (f_97732_.mProvider instanceof TileFluxDevice device) {
            gui.m_280056_(f_96547_, "Buffer: " + device.getTransferHandler().getBuffer() + " FE", f_97735_ + 8,
                    f_97736_ + 8, 0xFFFFFF, false);
            gui.m_280056_(f_96547_, "Change: " + device.getTransferHandler().getChange() + " FE/t", f_97735_ + 8,
                    f_97736_ + 20, 0xFFFFFF, false);
        }
    }
}
