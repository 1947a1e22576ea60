// Stand-in for the loader's NetworkHooks: opens a menu on the server player and, in this
// single-process stand-in, at once builds the client menu from the extra data and opens its screen.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class NetworkHooks {

    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(id, player.getInventory(), player);
        if (menu == null) {
            return;
        }
        player.f_36096_ = menu;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);

        // Client side: the packet's data builds the client menu, then the registered screen.
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer client = minecraft.f_91074_ != null && minecraft.f_91074_.server == player
                ? minecraft.f_91074_ : minecraft.login(player);
        AbstractContainerMenu clientMenu = menu.getType().create(id, client.getInventory(), buf);
        client.f_36096_ = clientMenu;
        Screen screen = MenuScreens.create(menu.getType(), clientMenu, client.getInventory(), provider.getDisplayName());
        if (screen != null) {
            minecraft.m_91152_(screen);
        }
    }
}
