// Stand-in for the game's BlockItem: the item of a block; places it and shows the block's tooltip.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        block.m_5871_(stack, level, tooltip, flag);
    }

    /** Stub helper: places the block at pos as if the player (may be null) used this stack there. */
    public InteractionResult place(Level level, BlockPos pos, @Nullable Player player, ItemStack stack) {
        BlockState state = block.defaultBlockState();
        level.setBlock(pos, state);
        block.m_6402_(level, pos, state, player, stack);
        return InteractionResult.SUCCESS;
    }
}
