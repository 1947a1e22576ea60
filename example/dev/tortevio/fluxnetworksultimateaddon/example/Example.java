package dev.tortevio.fluxnetworksultimateaddon.example;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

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
        for (RegistryObject<Item>[] kind : List.of(RegistryItems.ULTIMATE_FLUX_PLUGS, RegistryItems.ULTIMATE_FLUX_POINTS,
                RegistryItems.PERSONAL_NETWORK_INTERFACES, new RegistryObject[] {RegistryItems.ULTIMATE_FLUX_STORAGE},
                new RegistryObject[] {RegistryItems.TEST_ENGINE})) {
            Set<String> devices = new TreeSet<>();
            for (RegistryObject<Item> item : kind) {
                devices.add(world.place(item, new BlockPos(x++, 64, 0)).getClass().getSimpleName());
            }
            System.out.println("placed " + kind[0].getId() + (kind.length > 1 ? " .. " + kind[kind.length - 1].getId()
                    : "") + " -> " + String.join(", ", devices));
        }
        world.tick(1);
    }

    private static long count(Set<ResourceLocation> keys) {
        return keys.stream().filter(key -> key.getNamespace().equals(RegistryBlocks.NAMESPACE)).count();
    }
}
