// Stand-in for the host mod's SideTransfer: moves energy from a connector to the block on one side (long, big-number and BigInteger paths).
package sonar.fluxnetworks.common.device;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.IBigNumberEnergyStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.BigIntegerBinding;

import java.math.BigInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.api.energy.EnergyConnectors;
import sonar.fluxnetworks.api.energy.IBlockEnergyConnector;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;

public class SideTransfer {
    private final Direction mSide;
    private final Level mLevel;
    private final BlockPos mTargetPos;
    @Nullable
    private BlockEntity mTarget;
    @Nullable
    private BigIntegerBinding mBinding;

    public SideTransfer(Direction side, Level level, BlockPos ownerPos) {
        mSide = side;
        mLevel = level;
        mTargetPos = ownerPos.relative(side);
        resolve();
    }

    private void resolve() {
        BlockEntity target = mLevel.m_7702_(mTargetPos);
        if (target != mTarget) {
            mTarget = target;
            mBinding = BigIntegerBinding.bind(target);
        }
    }

    /** Re-finds the neighbour. */
    public void onCycleStart() {
        resolve();
    }

    @Nullable
    public BlockEntity getTarget() {
        return mTarget == null || mTarget.m_58901_() ? null : mTarget;
    }

    /** Offers long energy to the neighbour: host energy, then Forge energy, then a registered connector. */
    public long send(long amount, boolean simulate) {
        BlockEntity target = getTarget();
        if (target == null || amount <= 0) {
            return 0;
        }
        Direction face = mSide.getOpposite();
        long sent = 0;
        IFNEnergyStorage fn = target.getCapability(FluxCapabilities.FN_ENERGY_STORAGE, face).orElse(null);
        IEnergyStorage fe = fn == null ? target.getCapability(ForgeCapabilities.ENERGY, face).orElse(null) : null;
        if (fn != null) {
            sent = fn.canReceive() ? fn.receiveEnergyL(amount, simulate) : 0;
        } else if (fe != null) {
            sent = fe.canReceive() ? fe.receiveEnergy((int) Math.min(amount, Integer.MAX_VALUE), simulate) : 0;
        } else {
            for (IBlockEnergyConnector connector : EnergyConnectors.all()) {
                if (connector.canSendTo(target, face)) {
                    sent = connector.sendTo(amount, target, face, simulate);
                    break;
                }
            }
        }
        return Math.max(0, Math.min(sent, amount));
    }

    @Nullable
    private IBigNumberEnergyStorage bigNumberReceiver() {
        BlockEntity target = getTarget();
        return target == null ? null
                : target.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, mSide.getOpposite()).orElse(null);
    }

    public boolean hasBigNumberReceiver() {
        IBigNumberEnergyStorage receiver = bigNumberReceiver();
        return receiver != null && receiver.canReceive();
    }

    /** Offers a big number to the neighbour's big-number capability; the answer is clamped to [0, amount]. */
    public BigNumber send(BigNumber amount, boolean simulate) {
        IBigNumberEnergyStorage receiver = bigNumberReceiver();
        if (receiver == null || amount == null || amount.signum() <= 0 || !receiver.canReceive()) {
            return new BigNumber(0L);
        }
        BigNumber accepted = receiver.receiveEnergy(amount.deepCopy(), simulate);
        if (accepted == null || accepted.signum() <= 0) {
            return new BigNumber(0L);
        }
        return accepted.compareTo(amount) > 0 ? amount.deepCopy() : accepted;
    }

    public boolean hasBigIntegerReceiver() {
        return getTarget() != null && mBinding != null && mBinding.canReceive();
    }

    /**
     * Offers the amount (at most 10^300, the largest exact value) to a neighbour with a
     * receiveEnergy(BigInteger, boolean) method; what it accepts, clamped to the offer, comes back
     * as a big number.
     */
    public BigNumber sendBigIntegerAsBigNumber(BigNumber amount, boolean simulate) {
        if (!hasBigIntegerReceiver() || amount == null || amount.signum() <= 0) {
            return new BigNumber(0L);
        }
        BigInteger offered = amount.quoteBigInteger(BigNumber.THRESHOLD_1E300_BI);
        if (offered.signum() <= 0) {
            return new BigNumber(0L);
        }
        BigInteger accepted = mBinding.receive(offered, simulate);
        if (accepted == null || accepted.signum() <= 0) {
            return new BigNumber(0L);
        }
        return BigNumber.valueOf(accepted.min(offered));
    }

    /** Energy the neighbour pushed in on this side; the stand-in keeps no per-side statistics. */
    public void receive(long amount) {
    }
}
