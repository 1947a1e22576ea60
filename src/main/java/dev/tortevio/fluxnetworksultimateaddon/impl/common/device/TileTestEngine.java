/*
 * A server-side block entity that pushes a configured amount of energy out every tick, either into
 * one bound Flux network or into neighbouring blocks, and reports how much was taken. Each tick,
 * serverTick first offers the output to big-number container targets. These are a valid bound
 * network or adjacent blocks with the big-number capability. When no valid network is bound and
 * some output is left, the rest goes to ordinary per-side targets found through Mekanism, Flux or
 * Forge capabilities. TestEngineOutputScheduler splits the amount and returns the side to start
 * from next time. A shared flag set by the target guards makes nested calls during a transfer
 * receive nothing.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.IBigNumberEnergyStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.TestEngineMenu;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.TestEngineOutputScheduler;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.UltimateEnergyStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.integration.energy.MekanismEnergyTarget;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.item.TestEngineItem;

import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkHooks;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;
import sonar.fluxnetworks.common.connection.FluxNetwork;
import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.register.RegistryBlockEntityTypes;

public final class TileTestEngine extends BlockEntity implements MenuProvider {

    private static final String NBT_AUTHORIZED = "authorized";
    private static final String NBT_ENABLED = "enabled";
    private static final String NBT_OUTPUT_PER_TICK = "output_per_tick";
    private static final String NBT_NEXT_START_SIDE = "next_start_side";
    private static final String NBT_LAST_TICK_OUTPUT = "last_tick_output";
    private static final String NBT_ENERGY = "energy";
    private static final String NBT_NETWORK_ID = "network_id";
    /**
     * Only handed out by getTicker on the server, so the client never runs serverTick.
     */
    private static final BlockEntityTicker<TileTestEngine> SERVER_TICKER =
            (level, pos, state, tile) -> tile.serverTick();

    private final UltimateEnergyStorage mEnergy = new UltimateEnergyStorage();
    private boolean mAuthorized;
    private boolean mEnabled;
    /**
     * Final and changed in place by fromContainerState, which is why getOutputPerTick hands out a
     * deep copy.
     */
    private final BigNumber mOutputPerTick = new BigNumber(0L);
    /**
     * Side index in the 0..5 range of Direction.get3DDataValue; the scheduler advances it so
     * successive ticks start on different sides.
     */
    private int mNextStartSide;
    private BigNumber mLastTickOutput = new BigNumber(0L);
    /**
     * Zero or negative means unbound; a positive id sends output through that network while it is
     * valid.
     */
    private int mNetworkId;
    /**
     * Re-entrancy flag shared by guardTarget, guardContainerTarget and serverTick; it is true only
     * while a guarded neighbour call is running.
     */
    private boolean mDispatchingExternalEnergy;

    public TileTestEngine(BlockPos pos, BlockState state) {
        super(RegistryBlockEntityTypes.TEST_ENGINE.get(), pos, state);
    }

    @Nullable
    public static <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level) {
        // The unchecked cast relies on this ticker only being registered for the test engine's
        // block entity type.
        return level.isClientSide ? null : (BlockEntityTicker<T>) SERVER_TICKER;
    }

    /**
     * Returns six slots indexed by side, all null when the engine cannot output. A side is skipped
     * when exclude already holds a container target there, so one neighbour is not fed by both
     * phases.
     */
    private TestEngineOutputScheduler.Target[] findTargets(@Nullable TestEngineOutputScheduler.ContainerTarget[] exclude) {
        TestEngineOutputScheduler.Target[] targets = new TestEngineOutputScheduler.Target[6];
        if (!canOutput()) {
            return targets;
        }
        for (Direction direction : Direction.values()) {
            int side = direction.get3DDataValue();
            if (exclude == null || exclude[side] == null) {
                targets[side] = findTarget(direction);
            }
        }
        return targets;
    }

    /**
     * Yields either a single network target in slot 0 with no side scan, or big-number receivers
     * per side. For example, network id 5 that is valid fills only slot 0; if it is invalid, the
     * neighbours are scanned instead.
     */
    private TestEngineOutputScheduler.ContainerTarget[] findContainerTargets() {
        TestEngineOutputScheduler.ContainerTarget[] targets = new TestEngineOutputScheduler.ContainerTarget[6];
        if (!canOutput()) {
            return targets;
        }
        if (mNetworkId > 0) {
            FluxNetwork network = FluxNetworkData.getNetwork(mNetworkId);
            if (network.isValid()) {
                // A bound network takes the whole output through a single target
                targets[0] = network::addEnergyContainer;
                return targets;
            }
        }
        for (Direction direction : Direction.values()) {
            BlockPos targetPos = worldPosition.relative(direction);
            // The capability is asked for on the neighbour's face that touches this engine, hence
            // the opposite direction.
            IBigNumberEnergyStorage target = getBlockEntity(targetPos)
                    .map(tile -> tile.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, direction.getOpposite())
                            .<IBigNumberEnergyStorage>orElse(null))
                    .orElse(null);
            // Receivers reporting canReceive false are left out, so they cannot block an ordinary
            // target on the same side later.
            if (target != null && target.canReceive()) {
                targets[direction.get3DDataValue()] = guardContainerTarget(target::receiveEnergy);
            }
        }
        return targets;
    }

    private boolean canOutput() {
        // A null level means the entity is not yet in a world, and nothing is sent.
        return mAuthorized && mEnabled && !mOutputPerTick.isEmpty() && level != null;
    }

    private void serverTick() {
        // A tick that arrives while a guarded transfer is in progress is dropped entirely, leaving
        // mLastTickOutput untouched.
        if (mDispatchingExternalEnergy) {
            return;
        }
        // Starts at zero each tick, so an engine that cannot output reports zero rather than its
        // previous amount.
        BigNumber lastTickOutput = new BigNumber(0L);
        if (canOutput()) {
            // Both phases start from the side saved before the first one; if the second phase
            // runs, its nextStartSide wins.
            int startSide = mNextStartSide;
            TestEngineOutputScheduler.ContainerTarget[] bigTargets = findContainerTargets();
            if (hasTarget(bigTargets)) {
                // The two true arguments sit where getNeighborReceivable passes mAuthorized and
                // mEnabled, since canOutput has already confirmed both.
                TestEngineOutputScheduler.ContainerResult bigResult = TestEngineOutputScheduler.transferToContainer(
                        mOutputPerTick,
                        true,
                        true,
                        startSide,
                        bigTargets
                );
                lastTickOutput = bigResult.transferred();
                mNextStartSide = bigResult.nextStartSide();
            }

            // With a valid network only the container phase runs, even if it took less than the
            // full output. Example: output 1000 and containers took 400 gives an ordinary request
            // of 600, and whatever that phase moves is added to the 400.
            if (!hasValidNetwork() && lastTickOutput.compareTo(mOutputPerTick) < 0) {
                // Copied so that subtract does not reduce the configured output itself.
                BigNumber ordinaryRequest = mOutputPerTick.deepCopy();
                ordinaryRequest.subtract(lastTickOutput);
                TestEngineOutputScheduler.Result ordinaryResult = TestEngineOutputScheduler.transferGenerated(
                        true,
                        true,
                        ordinaryRequest,
                        startSide,
                        findTargets(bigTargets)
                );
                lastTickOutput.addEnergy(ordinaryResult.transferred());
                mNextStartSide = ordinaryResult.nextStartSide();
            }
        }
        // The entity is marked changed only when the amount differs, so a steady output does not
        // dirty the chunk every tick.
        if (mLastTickOutput.compareTo(lastTickOutput) != 0) {
            mLastTickOutput = lastTickOutput;
            setChanged();
        }
    }

    private static boolean hasTarget(Object[] targets) {
        for (Object target : targets) {
            if (target != null) {
                return true;
            }
        }
        return false;
    }

    private boolean hasValidNetwork() {
        return mNetworkId > 0 && FluxNetworkData.getNetwork(mNetworkId).isValid();
    }

    @Nullable
    private TestEngineOutputScheduler.Target findTarget(Direction direction) {
        BlockPos targetPos = worldPosition.relative(direction);
        Direction opposite = direction.getOpposite();
        // level is not null-checked here because findTargets only calls this after canOutput has
        // confirmed a level.
        boolean mekanismBlock = "mekanism".equals(BuiltInRegistries.BLOCK
                .getKey(level.getBlockState(targetPos).getBlock())
                .getNamespace());

        if (mekanismBlock && ModList.get().isLoaded("mekanism")) {
            TestEngineOutputScheduler.Target mekanism = MekanismEnergyTarget.find(level, targetPos, opposite);
            if (mekanism != null) {
                return guardTarget(mekanism);
            }
            IEnergyStorage forge = getBlockEntity(targetPos)
                    .map(tile -> tile.getCapability(ForgeCapabilities.ENERGY, opposite).<IEnergyStorage>orElse(null))
                    .orElse(null);
            if (forge != null) {
                return guardTarget((amount, simulate) -> forge.receiveEnergy(
                        (int) Math.min(amount, Integer.MAX_VALUE),
                        simulate
                ));
            }
        }

        IFNEnergyStorage fn = getBlockEntity(targetPos)
                .map(tile -> tile.getCapability(FluxCapabilities.FN_ENERGY_STORAGE, opposite)
                        .<IFNEnergyStorage>orElse(null))
                .orElse(null);
        if (fn != null) {
            return guardTarget(fn::receiveEnergyL);
        }

        IEnergyStorage forge = getBlockEntity(targetPos)
                .map(tile -> tile.getCapability(ForgeCapabilities.ENERGY, opposite).<IEnergyStorage>orElse(null))
                .orElse(null);
        if (forge == null) {
            return null;
        }
        return guardTarget((amount, simulate) -> forge.receiveEnergy((int) Math.min(amount, Integer.MAX_VALUE), simulate));
    }

    /**
     * While the flag is set, a nested call returns 0 without reaching the target. The finally
     * block clears the flag even if the target throws, so later ticks are not blocked.
     */
    private TestEngineOutputScheduler.Target guardTarget(TestEngineOutputScheduler.Target target) {
        return (amount, simulate) -> {
            if (mDispatchingExternalEnergy) {
                return 0L;
            }
            mDispatchingExternalEnergy = true;
            try {
                return target.receive(amount, simulate);
            } finally {
                mDispatchingExternalEnergy = false;
            }
        };
    }

    /**
     * Same guard for big-number targets, returning a fresh zero BigNumber when blocked.
     */
    private TestEngineOutputScheduler.ContainerTarget guardContainerTarget(TestEngineOutputScheduler.ContainerTarget target) {
        return (amount, simulate) -> {
            if (mDispatchingExternalEnergy) {
                return new BigNumber(0L);
            }
            mDispatchingExternalEnergy = true;
            try {
                return target.receive(amount, simulate);
            } finally {
                mDispatchingExternalEnergy = false;
            }
        };
    }

    /**
     * Only opens on the server and only for players allowed by canPlayerAccess. The client menu
     * must read the extra data in exactly this order. Opening also runs a full neighbour preview
     * through getNeighborReceivable.
     */
    public void openMenu(Player player) {
        if (level == null || level.isClientSide || !canPlayerAccess(player)) {
            return;
        }
        Consumer<FriendlyByteBuf> extraData = buf -> {
            buf.writeBlockPos(worldPosition);
            buf.writeBoolean(mEnabled);
            ContainerState.STREAM_CODEC.encode(buf, mOutputPerTick.toContainerState());
            buf.writeBoolean(mAuthorized);
            ContainerState.STREAM_CODEC.encode(buf, mLastTickOutput.toContainerState());
            ContainerState.STREAM_CODEC.encode(buf, getNeighborReceivable().toContainerState());
            ContainerState.STREAM_CODEC.encode(buf, mEnergy.getContainer().toContainerState());
            buf.writeInt(mNetworkId);
        };
        NetworkHooks.openScreen((ServerPlayer) player, this, extraData);
    }

    @Nonnull
    @Override
    public Component getDisplayName() {
        return Component.translatable("block.fluxnetworks.test_engine");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new TestEngineMenu(id, inventory, this);
    }

    /**
     * Overwrites the flag from the item, so an unauthorized stack clears a previously authorized
     * engine.
     */
    public void applyAuthorizedFromItemStack(ItemStack stack) {
        mAuthorized = TestEngineItem.isAuthorized(stack);
        setChanged();
    }

    /**
     * Big-number values are stored as compound tags built from their ContainerState.
     */
    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putBoolean(NBT_AUTHORIZED, mAuthorized);
        tag.putBoolean(NBT_ENABLED, mEnabled);
        tag.put(NBT_OUTPUT_PER_TICK, mOutputPerTick.toContainerState().toTag());
        tag.putInt(NBT_NEXT_START_SIDE, mNextStartSide);
        tag.put(NBT_LAST_TICK_OUTPUT, mLastTickOutput.toContainerState().toTag());
        tag.put(NBT_ENERGY, mEnergy.getContainer().toContainerState().toTag());
        tag.putInt(NBT_NETWORK_ID, mNetworkId);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        mAuthorized = tag.getBoolean(NBT_AUTHORIZED);
        mEnabled = tag.getBoolean(NBT_ENABLED);
        // When the tag is absent, the current output is kept rather than reset to zero.
        if (tag.contains(NBT_OUTPUT_PER_TICK, Tag.TAG_COMPOUND)) {
            mOutputPerTick.fromContainerState(ContainerState.fromTag(tag.getCompound(NBT_OUTPUT_PER_TICK)));
        }
        // floorMod keeps a stored value in 0..5; for example, -1 becomes 5 and 7 becomes 1.
        mNextStartSide = Math.floorMod(tag.getInt(NBT_NEXT_START_SIDE), 6);
        // parseBigNumber accepts compound, string or long encodings of the last output.
        mLastTickOutput = parseBigNumber(tag, NBT_LAST_TICK_OUTPUT);
        if (tag.contains(NBT_ENERGY, Tag.TAG_COMPOUND)) {
            mEnergy.getContainer().fromContainerState(ContainerState.fromTag(tag.getCompound(NBT_ENERGY)));
        }
        // A missing key reads as 0, meaning unbound.
        mNetworkId = tag.getInt(NBT_NETWORK_ID);
    }

    /**
     * Authorization is not touched here; it only changes through applyAuthorizedFromItemStack and
     * load. The network id is stored as given, without any access check.
     */
    public void applyConfiguration(boolean enabled, ContainerState outputState, int networkId) {
        mOutputPerTick.fromContainerState(outputState);
        mEnabled = enabled;
        mNetworkId = networkId;
        setChanged();
    }

    /**
     * The maximum-output state is accepted but discarded.
     */
    @Deprecated
    public void applyConfiguration(boolean enabled, ContainerState outputState, ContainerState ignoredMaxOutputState, int networkId) {
        applyConfiguration(enabled, outputState, networkId);
    }

    public boolean isAuthorized() {
        return mAuthorized;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public BigNumber getOutputPerTick() {
        return mOutputPerTick.deepCopy();
    }

    public int getNextStartSide() {
        return mNextStartSide;
    }

    public BigNumber getLastTickOutput() {
        return mLastTickOutput.deepCopy();
    }

    /**
     * Mirrors serverTick's two phases using previews instead of transfers, and never advances
     * mNextStartSide. When the engine cannot output, both target arrays come back empty.
     */
    public BigNumber getNeighborReceivable() {
        TestEngineOutputScheduler.ContainerTarget[] bigTargets = findContainerTargets();
        BigNumber filled = TestEngineOutputScheduler.previewContainer(
                mOutputPerTick,
                mAuthorized,
                mEnabled,
                mNextStartSide,
                bigTargets
        );
        // The same no-network, shortfall rule as in serverTick decides whether ordinary targets
        // are previewed.
        if (!hasValidNetwork() && filled.compareTo(mOutputPerTick) < 0) {
            BigNumber ordinaryRequest = mOutputPerTick.deepCopy();
            ordinaryRequest.subtract(filled);
            filled.addEnergy(TestEngineOutputScheduler.previewGenerated(
                    mAuthorized,
                    mEnabled,
                    ordinaryRequest,
                    mNextStartSide,
                    findTargets(bigTargets)
            ));
        }
        return filled;
    }

    public ContainerState getEnergyState() {
        return mEnergy.getContainer().toContainerState();
    }

    public UltimateEnergyStorage getEnergyStorage() {
        return mEnergy;
    }

    public int getNetworkId() {
        return mNetworkId;
    }

    public void setNetworkId(int networkId) {
        // The entity is marked changed only when the id actually differs.
        if (mNetworkId != networkId) {
            mNetworkId = networkId;
            setChanged();
        }
    }

    /**
     * An unbound engine is open to everyone. A bound engine whose network is no longer valid is
     * open to no one.
     */
    public boolean canPlayerAccess(Player player) {
        if (mNetworkId <= 0) {
            return true;
        }
        FluxNetwork network = FluxNetworkData.getNetwork(mNetworkId);
        return network.isValid() && network.canPlayerAccess(player);
    }

    /**
     * A compound is read as a ContainerState, and a string is parsed, falling back to zero if it
     * is malformed. Any other case uses getLong, which yields 0 for a missing key.
     */
    private static BigNumber parseBigNumber(CompoundTag tag, String key) {
        if (tag.contains(key, Tag.TAG_COMPOUND)) {
            BigNumber parsed = new BigNumber(0L);
            parsed.fromContainerState(ContainerState.fromTag(tag.getCompound(key)));
            return parsed;
        }
        if (tag.contains(key, Tag.TAG_STRING)) {
            try {
                return new BigNumber(tag.getString(key));
            } catch (NumberFormatException ignored) {
                return new BigNumber(0L);
            }
        }
        return BigNumber.valueOf(tag.getLong(key));
    }

    private Optional<BlockEntity> getBlockEntity(BlockPos pos) {
        // Empty when the entity has no level, so callers fall back to their null target.
        return level == null ? Optional.empty() : Optional.ofNullable(level.getBlockEntity(pos));
    }
}
