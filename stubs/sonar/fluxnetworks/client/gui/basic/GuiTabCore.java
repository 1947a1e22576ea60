// Stand-in for the host mod's GuiTabCore: base of the device screen tabs; draws a header naming the network.
package sonar.fluxnetworks.client.gui.basic;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import sonar.fluxnetworks.client.ClientCache;
import sonar.fluxnetworks.client.gui.EnumNavigationTab;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.common.connection.FluxNetwork;

public abstract class GuiTabCore extends AbstractContainerScreen<FluxMenu> {
    protected final Player mPlayer;

    public GuiTabCore(FluxMenu menu, Player player) {
        super(menu, player.getInventory(), Component.m_237119_());
        mPlayer = player;
    }

    public abstract EnumNavigationTab getNavigationTab();

    /** The network of the menu's provider (the invalid placeholder when none). */
    public FluxNetwork getNetwork() {
        return ClientCache.getNetwork(f_97732_.mProvider.getNetworkID());
    }

    /** Identifies this screen's menu in messages to the server. */
    public int getToken() {
        return f_97732_.f_38840_;
    }

    @Override
    protected void m_7286_(GuiGraphics gui, float partialTicks, int mouseX, int mouseY) {
        gui.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xE0101418);
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        super.m_88315_(gui, mouseX, mouseY, partialTicks);
        drawForegroundLayer(gui, mouseX, mouseY, partialTicks);
    }

    /** Draws above everything else; tabs add their content. */
    protected void drawForegroundLayer(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        FluxNetwork network = getNetwork();
        gui.m_280056_(f_96547_, network.isValid() ? network.getNetworkName() : "No Network", f_97735_ + 8,
                f_97736_ - 10, network.getNetworkColor(), false);
    }
}
