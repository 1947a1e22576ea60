package dev.tortevio.fluxnetworksultimateaddon.example;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import sonar.fluxnetworks.FluxNetworks;
import sonar.fluxnetworks.register.RegistryBlocks;
import sonar.fluxnetworks.register.RegistryItems;

/**
 * The README's example: plays the host's part through the stand-ins and prints what each of the
 * add-on's jobs gives.
 */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) {
        ExampleWorld world = ExampleWorld.create();
        modStart(world);
        EnergyFlowExample.run();
        StorageExample.run();
        ScreensExample.run();
        NumbersExample.run();
    }

    /**
     * What the mod registered, and one block of each kind (each energy state) placed.
     */
    static void modStart(ExampleWorld world) {
        System.out.println("== Mod start");
        System.out.println("registered blocks: " + count(BuiltInRegistries.BLOCK.keySet()) + ", items: "
                + count(BuiltInRegistries.ITEM.keySet()) + ", block entity types: "
                + count(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet()) + ", menu types: "
                + count(BuiltInRegistries.MENU.keySet()));
        for (ItemStack stack : FluxNetworks.CREATIVE_TAB.getDisplayItems()) {
            System.out.println("creative tab: " + stack);
        }
        int x = 0;
        for (int state = 0; state < RegistryBlocks.ENERGY_STATES; state++) {
            placeAndPrint(world, RegistryItems.ULTIMATE_FLUX_PLUGS[state].get(), new BlockPos(x++, 64, 0));
            placeAndPrint(world, RegistryItems.ULTIMATE_FLUX_POINTS[state].get(), new BlockPos(x++, 64, 0));
            placeAndPrint(world, RegistryItems.PERSONAL_NETWORK_INTERFACES[state].get(), new BlockPos(x++, 64, 0));
        }
        placeAndPrint(world, RegistryItems.ULTIMATE_FLUX_STORAGE.get(), new BlockPos(x++, 64, 0));
        placeAndPrint(world, RegistryItems.TEST_ENGINE.get(), new BlockPos(x, 64, 0));
        world.tick(1);
    }

    private static void placeAndPrint(ExampleWorld world, net.minecraft.world.item.Item item, BlockPos pos) {
        BlockEntity placed = world.place(new ItemStack(item), pos);
        System.out.println("placed " + BuiltInRegistries.ITEM.getKey(item) + " -> "
                + placed.getClass().getSimpleName());
    }

    private static long count(java.util.Set<net.minecraft.resources.ResourceLocation> keys) {
        return keys.stream().filter(key -> key.getNamespace().equals(RegistryBlocks.NAMESPACE)).count();
    }
}
