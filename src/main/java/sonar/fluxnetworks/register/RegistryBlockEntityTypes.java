/*
 * Declares the block entity types for the add-on blocks in a deferred register under the shared
 * namespace. The plug, point and interface families each get one type per energy state, built
 * through RegistryBlocks.perState with the same prefixes as their blocks, so the type at index n
 * belongs to the block at index n. The storage and test engine get one type each. Every supplier
 * calls get() on the matching block's registry object, so a type can only be built once its block
 * exists.
 */
package sonar.fluxnetworks.register;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TilePersonalNetworkInterface;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileTestEngine;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxPlug;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxPoint;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block entity types of the add-on blocks; each per-state type is valid for its state's block.
 */
public final class RegistryBlockEntityTypes {

    /**
     * Each entry's key is the namespace plus the name passed to register, for example
     * fluxnetworks:ultimate_flux_plug_0.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, RegistryBlocks.NAMESPACE);

    /**
     * The outer lambda captures state, so every device this type creates is built with its own
     * state index. Indexing RegistryBlocks.ULTIMATE_FLUX_PLUGS[state] works because both arrays
     * are filled by the same perState loop in the same order.
     */
    public static final RegistryObject<BlockEntityType<?>>[] ULTIMATE_FLUX_PLUGS = RegistryBlocks.perState(
            BLOCK_ENTITY_TYPES, "ultimate_flux_plug_",
            state -> () -> BlockEntityType.Builder.of((pos, blockState) -> new TileUltimateFluxPlug(state, pos,
                    blockState), RegistryBlocks.ULTIMATE_FLUX_PLUGS[state].get()).build(null));
    public static final RegistryObject<BlockEntityType<?>>[] ULTIMATE_FLUX_POINTS = RegistryBlocks.perState(
            BLOCK_ENTITY_TYPES, "ultimate_flux_point_",
            state -> () -> BlockEntityType.Builder.of((pos, blockState) -> new TileUltimateFluxPoint(state, pos,
                    blockState), RegistryBlocks.ULTIMATE_FLUX_POINTS[state].get()).build(null));
    public static final RegistryObject<BlockEntityType<?>>[] PERSONAL_NETWORK_INTERFACES = RegistryBlocks.perState(
            BLOCK_ENTITY_TYPES, "personal_network_interface_",
            state -> () -> BlockEntityType.Builder.of((pos, blockState) -> new TilePersonalNetworkInterface(state,
                    pos, blockState), RegistryBlocks.PERSONAL_NETWORK_INTERFACES[state].get()).build(null));
    /**
     * The single types use a constructor reference, so the device class needs a (pos, blockState)
     * constructor. build(null) passes no data fixer type.
     */
    public static final RegistryObject<BlockEntityType<TileUltimateFluxStorage>> ULTIMATE_FLUX_STORAGE =
            BLOCK_ENTITY_TYPES.register("ultimate_flux_storage", () -> BlockEntityType.Builder.of(
                    TileUltimateFluxStorage::new, RegistryBlocks.ULTIMATE_FLUX_STORAGE.get()).build(null));
    public static final RegistryObject<BlockEntityType<TileTestEngine>> TEST_ENGINE =
            BLOCK_ENTITY_TYPES.register("test_engine", () -> BlockEntityType.Builder.of(
                    TileTestEngine::new, RegistryBlocks.TEST_ENGINE.get()).build(null));

    /**
     * The class only holds static registrations, and the private constructor keeps it from being
     * instantiated.
     */
    private RegistryBlockEntityTypes() {
    }
}
