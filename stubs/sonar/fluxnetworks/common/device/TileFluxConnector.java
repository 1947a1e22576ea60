// Stand-in for the host mod's TileFluxConnector: a flux device that trades energy with its six neighbours.
package sonar.fluxnetworks.common.device;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TileFluxConnector extends TileFluxDevice {
    public TileFluxConnector(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public abstract FluxConnectorHandler getTransferHandler();

    /** Joins the saved network, then finds the neighbours. */
    @Override
    protected void onFirstTick() {
        super.onFirstTick();
        getTransferHandler().updateTransfers(f_58857_, f_58858_);
    }
}
