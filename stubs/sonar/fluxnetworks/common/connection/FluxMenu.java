// Stand-in for the host mod's FluxMenu: the container menu opened on a flux provider (a device or the test engine).
package sonar.fluxnetworks.common.connection;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import sonar.fluxnetworks.api.device.IFluxProvider;
import sonar.fluxnetworks.common.device.TileFluxDevice;

public class FluxMenu extends AbstractContainerMenu {
    public IFluxProvider mProvider;

    public FluxMenu(MenuType<?> type, int containerId, Inventory inventory, IFluxProvider provider) {
        super(type, containerId);
        mProvider = provider;
        if (provider != null) {
            provider.onPlayerOpened(inventory.f_35978_);
        }
    }

    /** A device menu stays valid while its device exists and the player may use it. */
    @Override
    public boolean m_6875_(Player player) {
        return !(mProvider instanceof TileFluxDevice device) || !device.m_58901_() && device.canPlayerAccess(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
