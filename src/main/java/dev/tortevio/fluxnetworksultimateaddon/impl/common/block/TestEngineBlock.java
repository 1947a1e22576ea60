/*
 * Block backed by a TileTestEngine: it creates the engine for a position, hands out the engine's
 * ticker only for the test engine block entity type, copies authorization from an item stack into
 * the engine found at a position, and opens that engine's menu for a player.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.block;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileTestEngine;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import sonar.fluxnetworks.register.RegistryBlockEntityTypes;

/**
 * The test engine block: the engine takes its authorization from the placed stack and opens its
 * menu when used.
 */
@ParametersAreNonnullByDefault
public class TestEngineBlock extends Block implements EntityBlock {

    public TestEngineBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TileTestEngine(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level world, BlockState state,
                                                                   BlockEntityType<T> type) {
        // Any other block entity type gets null, so the engine's ticker is never attached to a
        // different kind of block entity.
        return type == RegistryBlockEntityTypes.TEST_ENGINE.get() ? TileTestEngine.getTicker(world) : null;
    }

    @Override
    public void m_6402_(Level world, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The instanceof check covers a missing or foreign block entity at pos; in that case the
        // stack is ignored.
        if (world.getBlockEntity(pos) instanceof TileTestEngine engine) {
            engine.applyAuthorizedFromItemStack(stack);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level world, BlockPos pos, Player player, InteractionHand hand) {
        // SUCCESS only when an engine exists at pos; otherwise PASS, and no menu opens.
        if (world.getBlockEntity(pos) instanceof TileTestEngine engine) {
            engine.openMenu(player);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
