// Stand-in for the host mod's IBlockEnergyConnector: adapter that moves long energy to and from foreign blocks.
package sonar.fluxnetworks.api.energy;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface IBlockEnergyConnector {
    boolean hasCapability(BlockEntity target, Direction side);

    boolean canSendTo(BlockEntity target, Direction side);

    boolean canReceiveFrom(BlockEntity target, Direction side);

    long sendTo(long amount, BlockEntity target, Direction side, boolean simulate);

    long receiveFrom(long amount, BlockEntity target, Direction side, boolean simulate);
}
