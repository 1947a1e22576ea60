// Stand-in for the game's GuiEventListener: a screen element that can take input focus.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    void setFocused(boolean focused);
}
