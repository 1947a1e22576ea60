// Stand-in for the game's Player: sneaking, main hand, chat messages and the open menu. Creating
// one posts AttachCapabilitiesEvent so mods can attach their player data.
package net.minecraft.world.entity.player;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public class Player extends LivingEntity {
    /** containerMenu: the open menu, or null */
    @Nullable
    public AbstractContainerMenu f_36096_;
    private final Inventory inventory = new Inventory(this);
    private boolean shiftKeyDown;
    private ItemStack mainHandItem = ItemStack.f_41583_;
    @Nullable
    private Component lastMessage;

    public Player(Level level, UUID uuid) {
        super(level, uuid);
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(this);
        MinecraftForge.EVENT_BUS.post(event);
        event.getCapabilities().forEach(this::attachCapability);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHandItem;
    }

    /** displayClientMessage: kept as the last message (see lastMessage()). */
    public void m_5661_(Component message, boolean actionBar) {
        lastMessage = message;
    }

    /** Stub helper: the last message shown to this player, or null. */
    @Nullable
    public Component lastMessage() {
        return lastMessage;
    }

    public void closeContainer() {
        f_36096_ = null;
    }
}
