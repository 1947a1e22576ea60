/*
 * Runs a complete demonstration. It loads the addon, starts a server with one player, and puts
 * three ultimate devices on one flux network. A generator sits next to the plug and a consumer
 * next to the point. The example ticks the world 100 times and prints what the consumer received
 * and what the storage holds. The player then uses the storage block, the resulting client screen
 * is ticked and drawn, and each line it drew is printed.
 */
package dev.tortevio.fluxnetworksultimateaddon.example;

import dev.tortevio.fluxnetworksultimateaddon.FluxNetworksUltimateAddon;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.RegistryObject;

import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.connection.ServerFluxNetwork;
import sonar.fluxnetworks.common.device.TileFluxDevice;
import sonar.fluxnetworks.register.RegistryItems;

/**
 * The README's example: plays the host's part through the stand-ins. It loads the mod as the loader
 * would, starts a server with a player, puts an ultimate plug fed by another mod's generator, an
 * ultimate point feeding another mod's consumer and an ultimate storage on one network, ticks, and
 * prints what the consumer got, what the storage holds and what its home tab draws when the player
 * uses it.
 */
public final class Example {

    /**
     * Building a Machine registers its block, so both blocks enter the registry during class
     * initialisation, before main runs.
     */
    private static final Machine GENERATOR = new Machine("generator", true);
    private static final Machine CONSUMER = new Machine("consumer", false);

    private Example() {
    }

    public static void main(String[] args) {
        // Loads the addon as the mod loader would, before any server, player or registry item
        // below is touched.
        ModLoader.load(FluxNetworksUltimateAddon.class);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(level, UUID.nameUUIDFromBytes("example-player".getBytes()));
        Minecraft.getInstance().login(player);

        // The player owns this network; the three devices placed next are connected to it.
        ServerFluxNetwork network = FluxNetworkData.get().createNetwork(player, "Example", 0x44AAFF);
        BlockPos storagePos = new BlockPos(0, 64, 0);
        TileUltimateFluxStorage storage = place(level, player, RegistryItems.ULTIMATE_FLUX_STORAGE, storagePos);
        // Plug at x=4 sits beside the generator placed at x=5; the point at x=-4 sits beside the
        // consumer at x=-5.
        TileFluxDevice plug = place(level, player, RegistryItems.ULTIMATE_FLUX_PLUGS[0], new BlockPos(4, 64, 0));
        TileFluxDevice point = place(level, player, RegistryItems.ULTIMATE_FLUX_POINTS[0], new BlockPos(-4, 64, 0));
        for (TileFluxDevice device : List.of(storage, plug, point)) {
            device.connect(network);
        }
        level.setBlock(new BlockPos(5, 64, 0), GENERATOR.defaultBlockState());
        BlockPos consumerPos = new BlockPos(-5, 64, 0);
        level.setBlock(consumerPos, CONSUMER.defaultBlockState());
        // The generator offers 4000 FE per tick to each neighbour, but the consumer takes at most
        // 2000 per tick, so it can gain at most 100 x 2000 = 200000 FE here.
        for (int i = 0; i < 100; i++) {
            server.tick();
        }
        // Machine.RATE / 2 is 4000 / 2 = 2000 FE per tick.
        System.out.println("generator " + Machine.RATE + " FE/t -> ultimate plug; ultimate point -> consumer up to "
                + Machine.RATE / 2 + " FE/t; 100 ticks");
        System.out.println("consumer got: " + ((MachineEntity) level.m_7702_(consumerPos)).mTotal + " FE");
        System.out.println("ultimate storage holds: " + storage.getContainer().toCalculationString());

        player.setPos(0.5, 65, 2.5);
        BlockState state = level.m_8055_(storagePos);
        // The screen read next is whatever the client holds as f_91080_ after this call with the
        // player's main hand.
        state.getBlock().m_6227_(state, level, storagePos, player, InteractionHand.MAIN_HAND);
        Screen screen = Minecraft.getInstance().f_91080_;
        // Ticks server and screen together so the screen has had updates before it is drawn.
        for (int i = 0; i < 20; i++) {
            server.tick();
            screen.tick();
        }
        GuiGraphics graphics = new GuiGraphics();
        // The mouse at (-1, -1) lies outside the screen area; partial tick is 0.
        screen.m_88315_(graphics, -1, -1, 0f);
        System.out.println("the player uses the storage -> " + screen.getClass().getSimpleName() + ":");
        for (String line : graphics.drawn()) {
            // Every recorded line must contain '@', otherwise substring(0, -1) throws; the text
            // from the last '@' on is dropped.
            System.out.println("  " + line.substring(0, line.lastIndexOf('@')));
        }
    }

    /**
     * The item must be a BlockItem; the unchecked cast means a wrong block-entity type fails with
     * ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> T place(ServerLevel level, ServerPlayer player,
                                                   RegistryObject<? extends Item> item,
                                                   BlockPos pos) {
        ItemStack stack = new ItemStack(item.get());
        ((BlockItem) stack.getItem()).place(level, pos, player, stack);
        return (T) level.m_7702_(pos);
    }

    /**
     * A block of another mod: a generator offers RATE FE a tick to each neighbour's Forge energy;
     * a consumer takes up to half of that a tick.
     */
    static final class Machine extends Block implements EntityBlock {
        /**
         * Generator output per neighbour per tick; consumers accept half of it.
         */
        static final int RATE = 4000;

        final boolean mGenerator;
        /**
         * Built with this block as its only valid block; build(null) supplies no data-fixer type.
         */
        final BlockEntityType<MachineEntity> mType;

        Machine(String name, boolean generator) {
            super(BlockBehaviour.Properties.of());
            mGenerator = generator;
            mType = BlockEntityType.Builder.<MachineEntity>of(MachineEntity::new, this).build(null);
            // Registered under the "example" namespace with the given name.
            BuiltInRegistries.BLOCK.register(new ResourceLocation("example", name), this);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return mType.create(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                       BlockEntityType<T> type) {
            // The same ticker is returned for every level and type; consumers only reset their
            // per-tick counter in it.
            return (lvl, pos, st, entity) -> ((MachineEntity) entity).tick();
        }
    }

    static final class MachineEntity extends BlockEntity implements IEnergyStorage {
        /**
         * Generator: energy its neighbours accepted. Consumer: energy it accepted.
         */
        long mTotal;
        /**
         * Amount accepted since this entity last ticked, against the 2000 cap.
         */
        int mThisTick;

        MachineEntity(BlockPos pos, BlockState state) {
            super(((Machine) state.getBlock()).mType, pos, state);
        }

        void tick() {
            // The 2000 cap therefore spans from one of this entity's ticks to the next, not a
            // fixed world tick.
            mThisTick = 0;
            if (!((Machine) getBlockState().getBlock()).mGenerator) {
                return;
            }
            for (Direction side : Direction.values()) {
                BlockEntity target = f_58857_.m_7702_(f_58858_.relative(side));
                IEnergyStorage storage = target == null ? null
                        : target.getCapability(ForgeCapabilities.ENERGY, side.getOpposite()).orElse(null);
                if (storage != null && storage.canReceive()) {
                    // Not simulated, so only what the neighbour actually took is counted.
                    mTotal += storage.receiveEnergy(Machine.RATE, false);
                }
            }
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
            // Generators fall through to super, so a plug cannot find an energy storage on them to
            // push into.
            return capability == ForgeCapabilities.ENERGY && canReceive() ? LazyOptional.of(() -> this).cast()
                    : super.getCapability(capability, side);
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // With 1500 already taken and 4000 offered: min(4000, 2000 - 1500) = 500; the max(0,
            // ...) keeps a negative offer from returning less than zero.
            int taken = Math.max(0, Math.min(maxReceive, Machine.RATE / 2 - mThisTick));
            // A simulated call reports the same amount without counting it.
            if (!simulate) {
                mThisTick += taken;
                mTotal += taken;
            }
            return taken;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Never gives energy out.
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return 0;
        }

        @Override
        public int getMaxEnergyStored() {
            // Reports unlimited capacity while holding nothing, so its fill level is always zero.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            // Only consumers accept energy; this also decides whether getCapability exposes the
            // energy storage.
            return !((Machine) getBlockState().getBlock()).mGenerator;
        }
    }
}
