/*
 * Registers the add-on's blocks in a deferred register under the fluxnetworks namespace. Three
 * families have one block per energy state, registered by perState as the prefix followed by the
 * state index. The storage and test engine are single blocks. The item and block entity registries
 * reuse NAMESPACE, ENERGY_STATES and perState and look blocks up by the same array index, so the
 * arrays here fix the state numbering everywhere.
 */
package sonar.fluxnetworks.register;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.block.PersonalNetworkInterfaceBlock;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.block.TestEngineBlock;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.block.UltimateFluxPlugBlock;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.block.UltimateFluxPointBlock;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.block.UltimateFluxStorageBlock;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.UltimateEnergyStorage;

import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The add-on's blocks, registered under the host's namespace so that their keys match the
 * translation keys the devices use ("block.fluxnetworks.test_engine").
 */
public final class RegistryBlocks {

    public static final String NAMESPACE = "fluxnetworks";

    /**
     * One plug, point and interface per energy state. The handlers pass the state to
     * UltimateEnergyStorage.setStateLevel, whose levels run from 0 to MAX_LEVEL, so that fixes the
     * length of every per-state array.
     */
    public static final int ENERGY_STATES = UltimateEnergyStorage.MAX_LEVEL + 1;

    /**
     * Only suppliers are handed to this register, so each block object is created later when the
     * register is processed, not while this class loads.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, NAMESPACE);

    /**
     * Each supplier passes its state to the block constructor, so the block at index n is built
     * with state n.
     */
    public static final RegistryObject<Block>[] ULTIMATE_FLUX_PLUGS = perState(BLOCKS, "ultimate_flux_plug_",
            state -> () -> new UltimateFluxPlugBlock(BlockBehaviour.Properties.of(), state));
    public static final RegistryObject<Block>[] ULTIMATE_FLUX_POINTS = perState(BLOCKS, "ultimate_flux_point_",
            state -> () -> new UltimateFluxPointBlock(BlockBehaviour.Properties.of(), state));
    public static final RegistryObject<Block>[] PERSONAL_NETWORK_INTERFACES = perState(BLOCKS,
            "personal_network_interface_",
            state -> () -> new PersonalNetworkInterfaceBlock(BlockBehaviour.Properties.of(), state));
    /**
     * The storage and the engine have no per-state variants, so each is registered once under a
     * fixed name.
     */
    public static final RegistryObject<Block> ULTIMATE_FLUX_STORAGE = BLOCKS.register("ultimate_flux_storage",
            () -> new UltimateFluxStorageBlock(BlockBehaviour.Properties.of()));
    public static final RegistryObject<Block> TEST_ENGINE = BLOCKS.register("test_engine",
            () -> new TestEngineBlock(BlockBehaviour.Properties.of()));

    private RegistryBlocks() {
    }

    /**
     * Registers one entry per energy state and returns them in an array indexed by state. For
     * example, if ENERGY_STATES were 3, the prefix "ultimate_flux_plug_" would give
     * ultimate_flux_plug_0, _1 and _2 at indices 0 to 2. Every caller relies on this index
     * matching the state.
     */
    @SuppressWarnings("unchecked")
    static <T> RegistryObject<T>[] perState(DeferredRegister<T> register, String prefix,
                                            IntFunction<Supplier<? extends T>> factory) {
        // Java cannot create a generic array directly, so a raw array is made and cast unchecked,
        // which the annotation above suppresses.
        RegistryObject<T>[] entries = new RegistryObject[ENERGY_STATES];
        for (int state = 0; state < ENERGY_STATES; state++) {
            // The factory is applied now, but it only returns a supplier, so the block, item or
            // type itself is still created later by the register.
            entries[state] = register.register(prefix + state, factory.apply(state));
        }
        return entries;
    }
}
