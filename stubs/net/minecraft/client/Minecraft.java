// Stand-in for the game's client: its player, options, font and current screen.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    @Nullable
    public LocalPlayer f_91074_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** screen: the open screen, or null */
    @Nullable
    public Screen f_91080_;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** setScreen: opens (and inits at 427 x 240) the screen, or closes it with null. */
    public void m_91152_(@Nullable Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, 427, 240);
        }
    }

    /** Stub helper: this client joins as the given server player; returns the new client player. */
    public LocalPlayer login(ServerPlayer player) {
        f_91074_ = new LocalPlayer(player);
        f_91080_ = null;
        return f_91074_;
    }
}
