// Stand-in for the host mod's FluxGuiStack: item stacks the GUI shows for the host's plug and point.
package sonar.fluxnetworks.common.util;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class FluxGuiStack {
    public static final ItemStack FLUX_PLUG = new ItemStack(new Item(new Item.Properties()));
    public static final ItemStack FLUX_POINT = new ItemStack(new Item(new Item.Properties()));

    private FluxGuiStack() {
    }
}
