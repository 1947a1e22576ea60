// Stand-in for the host mod's TileFluxStorage: a flux device that buffers energy for its network.
package sonar.fluxnetworks.common.device;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import sonar.fluxnetworks.api.device.FluxDeviceType;

/**
 * Returns the constructor's handler for transfers and reports the storage device type.
 */
public abstract class TileFluxStorage extends TileFluxDevice {
    private final FluxStorageHandler mHandler;

    public TileFluxStorage(BlockEntityType<?> type, BlockPos pos, BlockState state, FluxStorageHandler handler) {
        super(type, pos, state);
        mHandler = handler;
    }

    @Override
    public FluxStorageHandler getTransferHandler() {
        return mHandler;
    }

    @Override
    public FluxDeviceType getDeviceType() {
        return FluxDeviceType.STORAGE;
    }
}
