/*
 * Registers the test engine's menu type in the shared namespace. Its client-side factory reads, in
 * order, a block position, a flag, a container state, a flag, three more container states and an
 * int from the buffer. Any change to what the server writes has to change these reads in the same
 * order, or every later field will be decoded from the wrong bytes.
 */
package sonar.fluxnetworks.register;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.TestEngineMenu;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The class holds only static registrations, and the private constructor keeps it from being
 * instantiated.
 */
public final class RegistryMenuTypes {

    /**
     * Using the shared namespace gives the menu the key fluxnetworks:test_engine, the same path as
     * the block.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(ForgeRegistries.MENU_TYPES,
            RegistryBlocks.NAMESPACE);

    /**
     * The client builds the menu from what TileTestEngine.openMenu writes, read back in the same
     * order.
     */
    public static final RegistryObject<MenuType<TestEngineMenu>> TEST_ENGINE_MENU = MENU_TYPES.register("test_engine",
            () -> IForgeMenuType.create((containerId, inventory, buf) -> new TestEngineMenu(containerId, inventory,
                    buf.readBlockPos(),
                    buf.readBoolean(),
                    ContainerState.STREAM_CODEC.decode(buf),
                    buf.readBoolean(),
                    ContainerState.STREAM_CODEC.decode(buf),
                    ContainerState.STREAM_CODEC.decode(buf),
                    ContainerState.STREAM_CODEC.decode(buf),
                    buf.readInt())));

    private RegistryMenuTypes() {
    }
}
