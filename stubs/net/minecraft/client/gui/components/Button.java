// Stand-in for the game's Button: a widget that runs its action when pressed while active and
// visible.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** onPress: a click; does nothing while inactive or hidden. */
    public void m_5691_() {
        // The game's Button runs its action here without these checks; its mouse and key handlers
        // test active and visible before calling it.
        if (f_93623_ && f_93624_) {
            onPress.onPress(this);
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics) {
        // Only the centred message is recorded; the game also draws the button's sprite behind it.
        graphics.m_280137_(Minecraft.getInstance().f_91062_, getMessage().getString(), x + width / 2,
                y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
