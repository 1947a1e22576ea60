/*
 * Holds a menu-side snapshot of a test engine: enabled flag, output per tick, authorization, last
 * tick output, neighbour receivable amount, energy state and network id. Both constructors funnel
 * their values through update, which loads the BigNumber fields in place, refreshes the display
 * strings and pushes the network id into the private provider passed to the parent menu. Getters
 * hand out deep copies of the numbers, so callers cannot change the menu's state. The validity
 * check ties the menu to the exact engine instance at the stored position, and the provider only
 * reports a network id.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.connection;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileTestEngine;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import sonar.fluxnetworks.api.device.IFluxProvider;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.register.RegistryMenuTypes;

public final class TestEngineMenu extends FluxMenu {

    /**
     * Position that the validity check compares against, passed through m_7949_ in both
     * constructors.
     */
    private final BlockPos mPos;
    /**
     * Null when the value-based constructor finds no TileTestEngine at the position; the validity
     * check then always fails.
     */
    @Nullable
    private final TileTestEngine mEngine;

    private boolean mEnabled;
    /**
     * These BigNumber fields are final and refilled in place by fromContainerState on every
     * update, never replaced.
     */
    private final BigNumber mOutputPerTick = new BigNumber(0L);
    private boolean mAuthorized;
    private final BigNumber mLastTickOutput = new BigNumber(0L);
    private final BigNumber mNeighborReceivable = new BigNumber(0L);
    /**
     * The "0 FE" defaults last only until the constructor's update call recomputes them.
     */
    private String mLastTickOutputDisplay = "0 FE";
    private String mNeighborReceivableDisplay = "0 FE";
    private ContainerState mEnergyState;
    private int mNetworkId;

    /**
     * Seeds the provider with the engine's network id before update copies the engine's current
     * values.
     */
    public TestEngineMenu(int containerId, Inventory inventory, TileTestEngine engine) {
        super(RegistryMenuTypes.TEST_ENGINE_MENU.get(), containerId, inventory,
                new TestEngineProvider(engine.getNetworkId()));
        this.mPos = engine.m_58899_().m_7949_();
        this.mEngine = engine;
        update(
                engine.isEnabled(),
                engine.getOutputPerTick(),
                engine.isAuthorized(),
                engine.getLastTickOutput(),
                engine.getNeighborReceivable(),
                engine.getEnergyState(),
                engine.getNetworkId());
    }

    /**
     * Takes values already in ContainerState form and resolves the engine by looking up the block
     * entity at pos in the inventory owner's level.
     */
    public TestEngineMenu(int containerId, Inventory inventory, BlockPos pos, boolean enabled,
                          ContainerState outputPerTickState,
                          boolean authorized, ContainerState lastTickOutputState, ContainerState neighborReceivableState,
                          ContainerState state, int networkId) {
        super(RegistryMenuTypes.TEST_ENGINE_MENU.get(), containerId, inventory,
                new TestEngineProvider(networkId));
        this.mPos = pos.m_7949_();
        this.mEngine = inventory.f_35978_.m_9236_().m_7702_(pos) instanceof TileTestEngine te ? te : null;
        update(enabled, outputPerTickState, authorized, lastTickOutputState, neighborReceivableState, state,
                networkId);
    }

    /**
     * Converts each BigNumber to a ContainerState and delegates, so both kinds of input share one
     * loading path.
     */
    public void update(boolean enabled, BigNumber outputPerTick, boolean authorized, BigNumber lastTickOutput,
                       BigNumber neighborReceivable, ContainerState state, int networkId) {
        update(enabled, outputPerTick.toContainerState(), authorized, lastTickOutput.toContainerState(),
                neighborReceivable.toContainerState(), state, networkId);
    }

    public void update(boolean enabled, ContainerState outputPerTickState, boolean authorized,
                       ContainerState lastTickOutputState,
                       ContainerState neighborReceivableState, ContainerState state, int networkId) {
        mEnabled = enabled;
        // The numbers are loaded before the display strings are built, because those strings read
        // the freshly loaded fields.
        mOutputPerTick.fromContainerState(outputPerTickState);
        mAuthorized = authorized;
        mLastTickOutput.fromContainerState(lastTickOutputState);
        mNeighborReceivable.fromContainerState(neighborReceivableState);
        mLastTickOutputDisplay = mLastTickOutput.toCalculationString();
        mNeighborReceivableDisplay = mNeighborReceivable.toCalculationString();
        // Goes through setNetworkId so the menu and its provider never disagree on the network.
        setNetworkId(networkId);
        mEnergyState = state;
    }

    @Override
    public boolean m_6875_(@Nonnull Player player) {
        // Each check must pass in turn: the engine exists and is not flagged by m_58901_, sits in
        // the player's level, the position passes m_46805_, and the same instance still occupies
        // it.
        if (this.mEngine == null || this.mEngine.m_58901_()) {
            return false;
        }
        if (this.mEngine.m_58904_() != player.m_9236_()) {
            return false;
        }
        if (!player.m_9236_().m_46805_(this.mPos)) {
            return false;
        }
        if (player.m_9236_().m_7702_(this.mPos) != this.mEngine) {
            return false;
        }
        // The +0.5 offsets measure from the block's centre, and the result must not exceed 64.0.
        return player.m_20275_(this.mPos.m_123341_() + 0.5D,
                this.mPos.m_123342_() + 0.5D,
                this.mPos.m_123343_() + 0.5D) <= 64.0D;
    }

    @Override
    @Nonnull
    public ItemStack m_7648_(@Nonnull Player player, int index) {
        // Returns the same ItemStack constant whatever the index.
        return ItemStack.f_41583_;
    }

    public BlockPos getBlockPos() {
        return this.mPos;
    }

    public boolean isEnabled() {
        return this.mEnabled;
    }

    public BigNumber getOutputPerTick() {
        // A deep copy, so callers may modify the result without touching the menu.
        return this.mOutputPerTick.deepCopy();
    }

    public boolean isAuthorized() {
        return this.mAuthorized;
    }

    public BigNumber getLastTickOutput() {
        return this.mLastTickOutput.deepCopy();
    }

    public BigNumber getNeighborReceivable() {
        return this.mNeighborReceivable.deepCopy();
    }

    public String getLastTickOutputDisplay() {
        return this.mLastTickOutputDisplay;
    }

    public String getNeighborReceivableDisplay() {
        return this.mNeighborReceivableDisplay;
    }

    public ContainerState getEnergyState() {
        return this.mEnergyState;
    }

    public int getNetworkId() {
        return this.mNetworkId;
    }

    /**
     * The cast holds because both constructors give the parent a TestEngineProvider.
     */
    public void setNetworkId(int networkId) {
        this.mNetworkId = networkId;
        ((TestEngineProvider) this.mProvider).mNetworkId = networkId;
    }

    private static final class TestEngineProvider implements IFluxProvider {
        /**
         * Mutable so that setNetworkId can retarget the provider after construction.
         */
        private int mNetworkId;

        private TestEngineProvider(int networkId) {
            this.mNetworkId = networkId;
        }

        @Override
        public int getNetworkID() {
            return this.mNetworkId;
        }

        @Override
        public void onPlayerOpened(@Nonnull Player player) {
        }

        @Override
        public void onPlayerClosed(@Nonnull Player player) {
        }

        /**
         * Returns null, so this provider never builds a menu itself.
         */
        @Nullable
        @Override
        public AbstractContainerMenu m_7208_(int windowId, @Nonnull Inventory playerInventory,
                                             @Nonnull Player player) {
            return null;
        }
    }
}
