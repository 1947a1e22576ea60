// Stand-in for the game's Options: the key bindings the add-on reads.
package net.minecraft.client;

public class Options {
    /** keyInventory (E) */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69);
}
