// Stand-in for the host mod's TileFluxDevice: a block entity that joins a flux network, saves its state and opens the device menu.
package sonar.fluxnetworks.common.device;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkHooks;

import sonar.fluxnetworks.FluxNetworks;
import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.device.IFluxProvider;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.common.connection.FluxNetwork;
import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.connection.ServerFluxNetwork;
import sonar.fluxnetworks.common.connection.TransferHandler;

/**
 * Joins its saved network on the first server tick, marks itself changed after energy moves, saves
 * the network ID, owner and handler state, and opens the device menu. It keeps no custom name or
 * priority, unlike Flux Networks devices.
 */
public abstract class TileFluxDevice extends BlockEntity implements IFluxProvider, MenuProvider {
    private static final BlockEntityTicker<TileFluxDevice> SERVER_TICKER =
            (level, pos, state, device) -> device.onServerTick();

    private FluxNetwork mNetwork = FluxNetwork.INVALID;
    /** The network to (re)join on the first tick; saved with the device. */
    private int mNetworkID = -1;
    @Nullable
    private UUID mOwnerUUID;
    private boolean mFirstTickDone;
    private boolean mEnergyChanged;

    protected TileFluxDevice(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Server levels tick flux devices; client levels do not. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level) {
        return level.isClientSide ? null : (BlockEntityTicker<T>) SERVER_TICKER;
    }

    private void onServerTick() {
        if (!mFirstTickDone) {
            mFirstTickDone = true;
            onFirstTick();
        }
        if (mEnergyChanged) {
            mEnergyChanged = false;
            setChanged();
        }
    }

    /** Rejoins the saved network if it still exists. */
    protected void onFirstTick() {
        if (!mNetwork.isValid() && mNetworkID > 0) {
            FluxNetwork network = FluxNetworkData.getNetwork(mNetworkID);
            if (network.isValid()) {
                connect(network);
            }
        }
    }

    /** Leaves the current network and joins the given one (FluxNetwork.INVALID to just leave). */
    public void connect(FluxNetwork network) {
        if (mNetwork instanceof ServerFluxNetwork old) {
            old.removeDevice(this);
        }
        mNetwork = network;
        mNetworkID = network.getNetworkID();
        if (network instanceof ServerFluxNetwork joined) {
            joined.addDevice(this);
        }
        setChanged();
    }

    public FluxNetwork getNetwork() {
        return mNetwork;
    }

    @Override
    public int getNetworkID() {
        return mNetworkID;
    }

    @Nullable
    public UUID getOwnerUUID() {
        return mOwnerUUID;
    }

    public void setOwner(@Nullable UUID owner) {
        mOwnerUUID = owner;
        setChanged();
    }

    public abstract FluxDeviceType getDeviceType();

    public abstract TransferHandler getTransferHandler();

    public abstract ItemStack getDisplayStack();

    /** The network's rule when connected, else only the owner (anyone when there is no owner). */
    public boolean canPlayerAccess(Player player) {
        if (mNetwork.isValid()) {
            return mNetwork.canPlayerAccess(player);
        }
        return mOwnerUUID == null || mOwnerUUID.equals(player.m_20148_());
    }

    public long getMaxTransferLimit() {
        return getTransferHandler().getLimit();
    }

    public void markEnergyChanged() {
        mEnergyChanged = true;
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        if (mNetwork instanceof ServerFluxNetwork network) {
            network.removeDevice(this);
        }
    }

    /** Types: 1 save, 11 client update, 15 item drop. */
    public void writeCustomTag(CompoundTag tag, byte type) {
        tag.m_128405_("networkID", mNetworkID);
        if (mOwnerUUID != null) {
            tag.m_128362_("ownerUUID", mOwnerUUID);
        }
        getTransferHandler().writeCustomTag(tag, type);
    }

    public void readCustomTag(CompoundTag tag, byte type) {
        if (tag.m_128441_("networkID")) {
            mNetworkID = tag.m_128451_("networkID");
        }
        if (tag.m_128403_("ownerUUID")) {
            mOwnerUUID = tag.m_128342_("ownerUUID");
        }
        getTransferHandler().readCustomTag(tag, type);
    }

    /** GUI sync (type -1). */
    public void writePacketBuffer(FriendlyByteBuf buf, byte type) {
        getTransferHandler().writePacketBuffer(buf, type);
    }

    public void readPacketBuffer(FriendlyByteBuf buf, byte type) {
        getTransferHandler().readPacketBuffer(buf, type);
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        writeCustomTag(tag, (byte) 1);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        readCustomTag(tag, (byte) 1);
    }

    /** Opens the device menu for a player who may use it. */
    public void onPlayerInteract(Player player) {
        if (f_58857_ == null || f_58857_.isClientSide || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (canPlayerAccess(player)) {
            NetworkHooks.openScreen(serverPlayer, this, buf -> buf.writeBlockPos(f_58858_));
        } else {
            player.m_5661_(Component.m_237113_("Access denied"), true);
        }
    }

    /**
     * Opening and closing the menu record nothing in this stub, whereas Flux Networks tracks the
     * players viewing a device so it can sync the device's data to them.
     */
    @Override
    public void onPlayerOpened(Player player) {
    }

    @Override
    public void onPlayerClosed(Player player) {
    }

    @Override
    public AbstractContainerMenu m_7208_(int windowId, Inventory inventory, Player player) {
        return new FluxMenu(FluxNetworks.FLUX_MENU, windowId, inventory, this);
    }

    @Override
    public AbstractContainerMenu createMenu(int windowId, Inventory inventory, Player player) {
        return m_7208_(windowId, inventory, player);
    }

    @Override
    public Component getDisplayName() {
        return Component.m_237113_("Flux Device");
    }
}
