// Stand-in for the game's LocalPlayer: the client's player. In this single-process stand-in it
// shares its server player's level and UUID and links to that player.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ServerPlayer server;

    public LocalPlayer(ServerPlayer server) {
        super(server.m_9236_(), server.m_20148_());
        this.server = server;
    }

    /** Closing on the client closes the server's menu too. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        server.closeContainer();
    }
}
