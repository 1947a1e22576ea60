/*
 * Flux connector block for the ultimate point, whose stored index chooses the
 * TileUltimateFluxPoint it creates and the single registered entity type it ticks. The outline
 * starts from the point's centre voxel and gains a rotated connector piece for every side whose
 * connected flag is set. The tooltip places the point line before the parent's own lines.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.block;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxPoint;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import sonar.fluxnetworks.api.FluxTranslate;
import sonar.fluxnetworks.common.block.FluxConnectorBlock;
import sonar.fluxnetworks.common.device.TileFluxDevice;
import sonar.fluxnetworks.common.util.FluxShapes;
import sonar.fluxnetworks.common.util.FluxUtils;
import sonar.fluxnetworks.register.RegistryBlockEntityTypes;

@ParametersAreNonnullByDefault
public class UltimateFluxPointBlock extends FluxConnectorBlock {

    /**
     * Index into RegistryBlockEntityTypes.ULTIMATE_FLUX_POINTS, handed to each new
     * TileUltimateFluxPoint; it has to be a valid index into that array.
     */
    private final int mEnergyState;

    public UltimateFluxPointBlock(BlockBehaviour.Properties props, int energyState) {
        super(props);
        mEnergyState = energyState;
    }

    public int getEnergyState() {
        return mEnergyState;
    }

    @Nonnull
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext selection) {
        VoxelShape shape = FluxShapes.FLUX_POINT_CENTRE_VOXEL;
        // Each side's d.m_122411_() value is used for both the SIDES_CONNECTED lookup and the
        // CONNECTORS_ROTATED_VOXELS lookup, keeping flag and piece aligned; a state with no sides
        // flagged returns the bare centre voxel.
        for (Direction d : FluxUtils.DIRECTIONS) {
            if (state.m_61143_(SIDES_CONNECTED[d.m_122411_()])) {
                shape = Shapes.m_83110_(shape, FluxShapes.CONNECTORS_ROTATED_VOXELS[d.m_122411_()]);
            }
        }
        return shape;
    }

    @Override
    public void m_5871_(ItemStack stack, BlockGetter world, List<Component> tooltip, TooltipFlag flagIn) {
        // Inserted ahead of the super call so it comes first in the tooltip.
        tooltip.add(FluxTranslate.FLUX_POINT_TOOLTIP.getComponent());
        super.m_5871_(stack, world, tooltip, flagIn);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TileUltimateFluxPoint(mEnergyState, pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level world, BlockState state,
                                                                   BlockEntityType<T> type) {
        // The ticker is given out only when the type equals the one registered at this block's
        // index, null otherwise.
        return type == RegistryBlockEntityTypes.ULTIMATE_FLUX_POINTS[mEnergyState].get()
                ? TileFluxDevice.getTicker(world) : null;
    }
}
