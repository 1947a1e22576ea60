/*
 * Provides test neighbour blocks registered directly in the built-in block registry. Each block
 * builds its own BlockEntityType around a factory and ticks every entity it holds. The neighbours
 * share Neighbour's per-tick budget: the base tick clears what was used this tick, and take
 * accepts at most the rate minus what was already used, adding real transfers to a running
 * BigNumber total. The generator and extractor move Forge energy with adjacent blocks each tick.
 * Each consumer exposes its energy interface through getCapability and passes what it receives to
 * take.
 */
package dev.tortevio.fluxnetworksultimateaddon;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.IBigNumberEnergyStorage;

import java.math.BigInteger;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import mekanism.api.Action;
import mekanism.api.energy.IStrictEnergyHandler;
import mekanism.api.math.FloatingLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import sonar.fluxnetworks.api.FluxCapabilities;

/**
 * Blocks of other mods that the tests put beside the add-on's devices: a generator that pushes
 * Forge energy into its neighbours, and consumers of Forge energy, big-number energy, a BigInteger
 * receive method and Mekanism energy. Each consumer takes at most its rate per tick.
 */
public final class Neighbours {

    /**
     * Each constant is created and registered when this class first loads. The energy cube uses
     * the mekanism namespace, and the others use test.
     */
    public static final NeighbourBlock GENERATOR = block("test", "generator", Generator::new);
    public static final NeighbourBlock CONSUMER = block("test", "consumer", Consumer::new);
    public static final NeighbourBlock BIG_CONSUMER = block("test", "big_consumer", BigConsumer::new);
    public static final NeighbourBlock BIG_INTEGER_CONSUMER = block("test", "big_integer_consumer",
            BigIntegerConsumer::new);
    public static final NeighbourBlock ENERGY_CUBE = block("mekanism", "energy_cube", EnergyCube::new);
    public static final NeighbourBlock EXTRACTOR = block("test", "extractor", Extractor::new);

    /**
     * Obtained by token because the capability is identified by its IStrictEnergyHandler type;
     * only the energy cube answers to it.
     */
    private static final Capability<IStrictEnergyHandler> STRICT_ENERGY =
            CapabilityManager.get(new CapabilityToken<>() {});

    private Neighbours() {
    }

    /**
     * Puts the block directly in the built-in registry as namespace:name and returns it, so a
     * constant can reach the block's type.
     */
    private static NeighbourBlock block(String namespace, String name,
                                        BiFunction<BlockPos, BlockState, Neighbour> factory) {
        NeighbourBlock block = new NeighbourBlock(factory);
        BuiltInRegistries.BLOCK.register(new ResourceLocation(namespace, name), block);
        return block;
    }

    public static final class NeighbourBlock extends Block implements EntityBlock {
        final BlockEntityType<Neighbour> mType;

        NeighbourBlock(BiFunction<BlockPos, BlockState, Neighbour> factory) {
            super(BlockBehaviour.Properties.of());
            // The type is built here with this block as its only valid block, so each
            // NeighbourBlock has a distinct type. Neighbour's constructor reads that type back
            // through the block state.
            mType = BlockEntityType.Builder.<Neighbour>of(factory::apply, this).build(null);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Creating through the block's own type runs the factory given at construction.
            return mType.create(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                       BlockEntityType<T> type) {
            // The same ticker comes back for whatever type is asked for, and it casts every entity
            // to Neighbour, so only Neighbour entities can sit in these blocks.
            return (lvl, pos, st, entity) -> ((Neighbour) entity).tick();
        }
    }

    /**
     * A neighbour with a rate per tick and a running total of what it took or gave.
     */
    public abstract static class Neighbour extends BlockEntity {
        /**
         * Starts at 1000 per tick; tests set this field directly.
         */
        public long mRate = 1000L;
        public final BigNumber mTotal = new BigNumber(0L);
        /**
         * What has been taken so far in the current tick; the base tick clears it.
         */
        long mThisTick;

        Neighbour(BlockPos pos, BlockState state) {
            super(((NeighbourBlock) state.getBlock()).mType, pos, state);
        }

        void tick() {
            mThisTick = 0L;
        }

        /**
         * Accepts the amount offered, capped by what is left of this tick's rate and never below
         * zero. With a rate of 1000, 700 already taken and 500 offered, min(500, 300) gives 300. A
         * negative offer, or a rate lowered below mThisTick, gives 0. A simulation returns the
         * same figure without recording it.
         */
        long take(long offered, boolean simulate) {
            long taken = Math.max(0L, Math.min(offered, mRate - mThisTick));
            if (!simulate) {
                mThisTick += taken;
                mTotal.addEnergy(taken);
            }
            return taken;
        }
    }

    /**
     * Offers its rate to each side's Forge energy every tick.
     */
    public static final class Generator extends Neighbour {
        Generator(BlockPos pos, BlockState state) {
            super(pos, state);
        }

        @Override
        void tick() {
            for (Direction side : Direction.values()) {
                BlockEntity target = f_58857_.m_7702_(f_58858_.relative(side));
                IEnergyStorage storage = target == null ? null
                        : target.getCapability(ForgeCapabilities.ENERGY, side.getOpposite()).orElse(null);
                if (storage != null && storage.canReceive()) {
                    mTotal.addEnergy(storage.receiveEnergy((int) mRate, false));
                }
            }
        }
    }

    /**
     * Pulls up to its rate of Forge energy out of its neighbours every tick.
     */
    public static final class Extractor extends Neighbour {
        Extractor(BlockPos pos, BlockState state) {
            super(pos, state);
        }

        @Override
        void tick() {
            // Clears this tick's budget before pulling, so the rate limits the sum taken across
            // all sides in the tick.
            super.tick();
            for (Direction side : Direction.values()) {
                BlockEntity source = f_58857_.m_7702_(f_58858_.relative(side));
                IEnergyStorage storage = source == null ? null
                        : source.getCapability(ForgeCapabilities.ENERGY, side.getOpposite()).orElse(null);
                if (storage != null && storage.canExtract()) {
                    // Each side is asked only for what is left of the rate. For example, with a
                    // rate of 1000 and 400 already pulled from the first side, the next side is
                    // asked for 600. take then records the amount, and since an extraction never
                    // returns more than was asked, it is fully accepted.
                    take(storage.extractEnergy((int) (mRate - mThisTick), false), false);
                }
            }
        }
    }

    /**
     * Acts as a Forge energy sink: it answers the energy capability on every side, passes what it
     * receives to take, and never gives energy out.
     */
    public static class Consumer extends Neighbour implements IEnergyStorage {
        Consumer(BlockPos pos, BlockState state) {
            super(pos, state);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
            // Any other capability falls through to the base block entity.
            return capability == ForgeCapabilities.ENERGY ? LazyOptional.of(() -> this).cast()
                    : super.getCapability(capability, side);
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return (int) take(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return 0;
        }

        @Override
        public int getMaxEnergyStored() {
            // Reports the largest int as its capacity; the real limit comes from take.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    /**
     * Takes big-number energy, up to its rate per tick or, with mUnbounded, any amount.
     */
    public static final class BigConsumer extends Neighbour implements IBigNumberEnergyStorage {
        /**
         * When set, every amount is accepted in full and the per-tick rate is ignored.
         */
        public boolean mUnbounded;

        BigConsumer(BlockPos pos, BlockState state) {
            super(pos, state);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
            return capability == FluxCapabilities.BIG_NUMBER_ENERGY ? LazyOptional.of(() -> this).cast()
                    : super.getCapability(capability, side);
        }

        @Override
        public BigNumber receiveEnergy(BigNumber amount, boolean simulate) {
            if (!mUnbounded) {
                // In bounded mode the amount is converted to a long and goes through the shared
                // per-tick budget.
                return BigNumber.valueOf(take(amount.getEnergyStoredLong(), simulate));
            }
            if (!simulate) {
                mTotal.addEnergy(amount);
            }
            // Returns a copy as the accepted amount rather than the caller's own object.
            return amount.deepCopy();
        }

        @Override
        public BigNumber extractEnergy(BigNumber amount, boolean simulate) {
            return new BigNumber(0L);
        }

        @Override
        public BigNumber getEnergyStored() {
            // Reports the running total it has received as its stored energy, as a copy.
            return mTotal.deepCopy();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    /**
     * Has a public BigInteger receive method, which the add-on binds by reflection.
     */
    public static final class BigIntegerConsumer extends Neighbour {
        /**
         * There is no getCapability override, so the add-on can only reach this block through its
         * public receive and canReceive methods.
         */
        BigIntegerConsumer(BlockPos pos, BlockState state) {
            super(pos, state);
        }

        public BigInteger receiveEnergy(BigInteger amount, boolean simulate) {
            // Clamps the amount to Long.MAX_VALUE before take, so a larger request is handled as
            // that value and then capped by the rate. A negative amount yields zero.
            return BigInteger.valueOf(take(amount.min(BigInteger.valueOf(Long.MAX_VALUE)).longValue(), simulate));
        }

        public boolean canReceive() {
            return true;
        }
    }

    /**
     * A Mekanism block: inserting answers with the part it did not take. With mForgeToo it also
     * takes Forge energy, counted in mViaForge.
     */
    public static final class EnergyCube extends Consumer implements IStrictEnergyHandler {
        public boolean mForgeToo;
        public long mViaForge;

        EnergyCube(BlockPos pos, BlockState state) {
            super(pos, state);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
            // The strict energy capability is always offered. Every other capability, Forge energy
            // included, is offered only when mForgeToo is set, and otherwise nothing is.
            return capability == STRICT_ENERGY ? LazyOptional.of(() -> this).cast()
                    : mForgeToo ? super.getCapability(capability, side) : LazyOptional.empty();
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            int taken = super.receiveEnergy(maxReceive, simulate);
            // Only real transfers count toward mViaForge; simulated ones add zero.
            mViaForge += simulate ? 0 : taken;
            return taken;
        }

        @Override
        public FloatingLong insertEnergy(FloatingLong amount, Action action) {
            // Returns the part not taken. For example, 1500 offered with 1000 left this tick gives
            // back 1500 - 1000 = 500. Both steps use the amount's long value.
            return FloatingLong.create(amount.longValue() - take(amount.longValue(), action == Action.SIMULATE));
        }

        @Override
        public FloatingLong extractEnergy(FloatingLong amount, Action action) {
            // Never gives energy out.
            return FloatingLong.create(0L);
        }
    }
}
