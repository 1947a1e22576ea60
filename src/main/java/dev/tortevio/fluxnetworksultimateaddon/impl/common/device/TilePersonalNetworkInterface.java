/*
 * Block entity for a personal network interface that reports itself as a storage device and hands
 * its transfer work to a PersonalNetworkInterfaceHandler. One storage object is exposed under both
 * the Flux Networks and Forge energy capabilities, and each of its energy calls goes to the
 * handler, which reads and writes the owner's personal network directly. The handler learns its
 * owner on the first tick, so energy calls before that move nothing.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;
import sonar.fluxnetworks.common.device.TileFluxConnector;
import sonar.fluxnetworks.register.RegistryBlockEntityTypes;
import sonar.fluxnetworks.register.RegistryItems;

public final class TilePersonalNetworkInterface extends TileFluxConnector {

    private final int mEnergyState;
    private final PersonalNetworkInterfaceHandler mHandler;
    private final EnergyStorage mStorage = new EnergyStorage();
    /**
     * A single storage instance and its LazyOptional serve every side and both capabilities.
     */
    private final LazyOptional<EnergyStorage> mStorageCapability = LazyOptional.of(() -> mStorage);

    public TilePersonalNetworkInterface(int energyState, BlockPos pos, BlockState state) {
        // energyState indexes the block entity type array here and the item array in
        // getDisplayStack, so it must be a valid index into both.
        super(RegistryBlockEntityTypes.PERSONAL_NETWORK_INTERFACES[energyState].get(), pos, state);
        mEnergyState = energyState;
        mHandler = new PersonalNetworkInterfaceHandler(energyState);
    }

    @Override
    protected void onFirstTick() {
        // The owner is copied into the handler before the parent's first-tick work runs.
        mHandler.setOwner(getOwnerUUID());
        super.onFirstTick();
    }

    @Nonnull
    @Override
    public FluxDeviceType getDeviceType() {
        return FluxDeviceType.STORAGE;
    }

    @Nonnull
    @Override
    public PersonalNetworkInterfaceHandler getTransferHandler() {
        return mHandler;
    }

    @Nonnull
    @Override
    public ItemStack getDisplayStack() {
        return new ItemStack(RegistryItems.PERSONAL_NETWORK_INTERFACES[mEnergyState].get());
    }

    @Override
    public boolean canPlayerAccess(@Nonnull Player player) {
        // Access needs the player's identifier to equal the owner UUID exactly, and every other
        // player is refused.
        return player.m_20148_().equals(getOwnerUUID());
    }

    @Override
    public void onPlayerInteract(@Nonnull Player player) {
        // Under this player condition the stored amount is shown as an FE message instead of the
        // parent's interaction.
        if (player.m_6144_() && player.m_21205_().m_41619_()) {
            player.m_5661_(Component.m_237113_(mHandler.getBuffer() + " FE"), true);
        } else {
            super.onPlayerInteract(player);
        }
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // The side argument is ignored for energy, so every face gives the same storage.
        if (cap == FluxCapabilities.FN_ENERGY_STORAGE || cap == ForgeCapabilities.ENERGY) {
            return mStorageCapability.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // Invalidating the storage optional lets its holders drop it when the block entity's
        // capabilities go away.
        mStorageCapability.invalidate();
        super.invalidateCaps();
    }

    private final class EnergyStorage implements IFNEnergyStorage, IEnergyStorage {

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // The handler accepts at most maxReceive, so the long result fits back into an int.
            return (int) receiveEnergyL(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return (int) extractEnergyL(maxExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            // Stored energy above the int range reads as Integer.MAX_VALUE; 5,000,000,000 stored,
            // for example, is reported as 2,147,483,647.
            return (int) Math.min(getEnergyStoredL(), Integer.MAX_VALUE);
        }

        @Override
        public int getMaxEnergyStored() {
            // Capacity is reported as the type's maximum because the energy is held by the network
            // and not by this block.
            return Integer.MAX_VALUE;
        }

        @Override
        public long receiveEnergyL(long maxReceive, boolean simulate) {
            return mHandler.receive(maxReceive, simulate);
        }

        @Override
        public long extractEnergyL(long maxExtract, boolean simulate) {
            return mHandler.extract(maxExtract, simulate);
        }

        @Override
        public long getEnergyStoredL() {
            return mHandler.getBuffer();
        }

        @Override
        public long getMaxEnergyStoredL() {
            return Long.MAX_VALUE;
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            // Both directions are always advertised, but without an owner the handler still
            // returns zero.
            return true;
        }
    }
}
