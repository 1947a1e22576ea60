// Stand-in for the game's CreativeModeTab: a named tab and the stacks it shows.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    private final String name;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }
}
