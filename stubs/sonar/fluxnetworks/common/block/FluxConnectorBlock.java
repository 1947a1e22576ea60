// Stand-in for the host mod's FluxConnectorBlock: base block of plugs and points; sets the owner on placement and opens the menu on use.
package sonar.fluxnetworks.common.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import sonar.fluxnetworks.common.device.TileFluxDevice;

public abstract class FluxConnectorBlock extends Block implements EntityBlock {
    /** Whether the connector shows an arm towards each side, indexed by 3D data value. */
    public static final BooleanProperty[] SIDES_CONNECTED = {
            BooleanProperty.create("down"), BooleanProperty.create("up"), BooleanProperty.create("north"),
            BooleanProperty.create("south"), BooleanProperty.create("west"), BooleanProperty.create("east")};

    public FluxConnectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        placed(level, pos, placer, stack);
    }

    /** The placer owns the device; a "FluxData" tag on the stack restores its state. */
    static void placed(Level level, BlockPos pos, @Nullable LivingEntity placer, ItemStack stack) {
        if (level.m_7702_(pos) instanceof TileFluxDevice device) {
            if (stack.m_41783_() != null && stack.m_41783_().m_128441_("FluxData")) {
                device.readCustomTag(stack.m_41783_().m_128469_("FluxData"), (byte) 15);
            }
            if (placer instanceof Player player) {
                device.setOwner(player.m_20148_());
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        return used(level, pos, player);
    }

    static InteractionResult used(Level level, BlockPos pos, Player player) {
        if (!level.isClientSide && level.m_7702_(pos) instanceof TileFluxDevice device) {
            device.onPlayerInteract(player);
        }
        return InteractionResult.SUCCESS;
    }
}
