/*
 * Registers one item per add-on block under the same names as the blocks, so each per-state item
 * has the same index as its block. Most entries wrap their block in a plain BlockItem through
 * blockItem. The test engine gets a TestEngineItem instead. Every supplier calls get() on a
 * block's registry object, so items can only be built after the blocks.
 */
package sonar.fluxnetworks.register;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.item.TestEngineItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * One item per add-on block, named after it.
 */
public final class RegistryItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
            RegistryBlocks.NAMESPACE);

    /**
     * The same prefix and perState loop as the block array make item n place block n.
     */
    public static final RegistryObject<Item>[] ULTIMATE_FLUX_PLUGS = RegistryBlocks.perState(ITEMS,
            "ultimate_flux_plug_", state -> () -> blockItem(RegistryBlocks.ULTIMATE_FLUX_PLUGS[state]));
    public static final RegistryObject<Item>[] ULTIMATE_FLUX_POINTS = RegistryBlocks.perState(ITEMS,
            "ultimate_flux_point_", state -> () -> blockItem(RegistryBlocks.ULTIMATE_FLUX_POINTS[state]));
    public static final RegistryObject<Item>[] PERSONAL_NETWORK_INTERFACES = RegistryBlocks.perState(ITEMS,
            "personal_network_interface_",
            state -> () -> blockItem(RegistryBlocks.PERSONAL_NETWORK_INTERFACES[state]));
    public static final RegistryObject<Item> ULTIMATE_FLUX_STORAGE = ITEMS.register("ultimate_flux_storage",
            () -> blockItem(RegistryBlocks.ULTIMATE_FLUX_STORAGE));
    /**
     * Unlike the other blocks, the engine gets its own item class, built from the block directly
     * rather than through blockItem.
     */
    public static final RegistryObject<Item> TEST_ENGINE = ITEMS.register("test_engine",
            () -> new TestEngineItem(RegistryBlocks.TEST_ENGINE.get(), new Item.Properties()));

    private RegistryItems() {
    }

    /**
     * Reads the block only when the item supplier runs, and gives it default item properties.
     */
    private static Item blockItem(RegistryObject<? extends Block> block) {
        return new BlockItem(block.get(), new Item.Properties());
    }
}
