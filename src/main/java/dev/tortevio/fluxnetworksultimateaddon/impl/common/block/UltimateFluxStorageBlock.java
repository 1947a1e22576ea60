/*
 * Flux storage block whose reported capacity is Long.MAX_VALUE, creating a TileUltimateFluxStorage
 * and ticking only the single ULTIMATE_FLUX_STORAGE entity type. Its tooltip is the parent's
 * tooltip with the final line swapped for a translated note.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.block;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.BlockPos;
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

import sonar.fluxnetworks.common.block.FluxStorageBlock;
import sonar.fluxnetworks.common.device.TileFluxDevice;
import sonar.fluxnetworks.register.RegistryBlockEntityTypes;

@ParametersAreNonnullByDefault
public class UltimateFluxStorageBlock extends FluxStorageBlock {

    public UltimateFluxStorageBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public void m_5871_(ItemStack stack, BlockGetter world, List<Component> tooltip, TooltipFlag flagIn) {
        // The parent must run first, because the removal below drops whatever entry is last in the
        // list, which is expected to be the one the parent appended.
        super.m_5871_(stack, world, tooltip, flagIn);
        // replace the capacity line added by the parent with the "never full" note
        tooltip.remove(tooltip.size() - 1);
        tooltip.add(Component.m_237115_("gui.fluxnetworks.ultimate.never_full"));
    }

    @Override
    public long getEnergyCapacity() {
        // The largest value a long can hold, taking the place of whatever limit the parent would
        // report.
        return Long.MAX_VALUE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TileUltimateFluxStorage(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level world, BlockState state,
                                                                   BlockEntityType<T> type) {
        // There is no index here, unlike the connector blocks: one storage entity type exists, and
        // any other type gets a null ticker.
        return type == RegistryBlockEntityTypes.ULTIMATE_FLUX_STORAGE.get()
                ? TileFluxDevice.getTicker(world) : null;
    }
}
