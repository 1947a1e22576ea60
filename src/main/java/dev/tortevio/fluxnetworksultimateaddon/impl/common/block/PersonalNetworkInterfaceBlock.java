/*
 * Flux connector block that creates a TilePersonalNetworkInterface for its stored index. It hands
 * out the shared TileFluxDevice ticker only for the block entity type registered at that same
 * index.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.block;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TilePersonalNetworkInterface;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import sonar.fluxnetworks.common.block.FluxConnectorBlock;
import sonar.fluxnetworks.common.device.TileFluxDevice;
import sonar.fluxnetworks.register.RegistryBlockEntityTypes;

public final class PersonalNetworkInterfaceBlock extends FluxConnectorBlock {
    /**
     * Index into RegistryBlockEntityTypes.PERSONAL_NETWORK_INTERFACES and also passed to each new
     * block entity; it must lie within that array's bounds for the ticker lookup to work.
     */
    private final int mEnergyState;

    public PersonalNetworkInterfaceBlock(BlockBehaviour.Properties properties, int energyState) {
        super(properties);
        mEnergyState = energyState;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TilePersonalNetworkInterface(mEnergyState, pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level world, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Any type other than the one registered at this block's index gets null, so a mismatched
        // entity is not ticked through this block.
        return type == RegistryBlockEntityTypes.PERSONAL_NETWORK_INTERFACES[mEnergyState].get()
                ? TileFluxDevice.getTicker(world) : null;
    }
}
