// Stand-in for the host mod's FluxStorageBlock: base block of storages; its drop and placement carry the stored energy.
package sonar.fluxnetworks.common.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import sonar.fluxnetworks.common.device.TileFluxDevice;

public abstract class FluxStorageBlock extends Block implements EntityBlock {
    public FluxStorageBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public abstract long getEnergyCapacity();

    /** Adds the capacity line last. */
    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("Capacity: " + getEnergyCapacity() + " FE"));
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        FluxConnectorBlock.placed(level, pos, placer, stack);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        return FluxConnectorBlock.used(level, pos, player);
    }

    /** One stack of the block's item, carrying the device's state under "FluxData". */
    @Override
    public List<ItemStack> getDrops(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        if (blockEntity instanceof TileFluxDevice device) {
            ItemStack stack = new ItemStack(asItem());
            device.writeCustomTag(stack.m_41698_("FluxData"), (byte) 15);
            return List.of(stack);
        }
        return super.getDrops(state, level, pos, blockEntity);
    }
}
