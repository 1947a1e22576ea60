// Stand-in for the host mod's IFluxProvider: what a flux menu is opened on (a device, or the add-on's test engine).
package sonar.fluxnetworks.api.device;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IFluxProvider {
    int getNetworkID();

    void onPlayerOpened(Player player);

    void onPlayerClosed(Player player);

    @Nullable
    AbstractContainerMenu m_7208_(int windowId, Inventory inventory, Player player);
}
