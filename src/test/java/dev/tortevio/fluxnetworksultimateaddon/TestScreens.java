package dev.tortevio.fluxnetworksultimateaddon;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.IBigNumberEnergyStorage;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileTestEngine;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileUltimateFluxStorage;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import sonar.fluxnetworks.FluxNetworks;
import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.common.connection.FluxNetworkData;
import sonar.fluxnetworks.common.connection.ServerFluxNetwork;
import sonar.fluxnetworks.common.device.TileFluxDevice;
import sonar.fluxnetworks.register.RegistryItems;

/**
 * Drives the add-on's blocks and screens the way a player would: a storage on a network, an
 * authorized engine, using a block, ticking, typing, pressing and reading what a screen draws.
 */
public final class TestScreens {

    /** The test engine screen's fields, in the order the screen adds them. */
    public static final int VALUE = 0, EXPONENT = 1, LAYER = 2, INDEX = 3, DIGIT = 4, LEVEL = 5;

    private TestScreens() {
    }

    /**
     * An ultimate storage at 0,64,0 holding stored, on a new network of the player's with a plug fed
     * by a generator (input per tick) and a point beside a consumer (output per tick; 0 for none).
     */
    public static TileUltimateFluxStorage storageOnNetwork(TestWorld world, BigNumber stored, long input,
                                                           long output) {
        ServerFluxNetwork network = FluxNetworkData.get().createNetwork(world.player, "Storage Net", 0x45D483);
        TileUltimateFluxStorage storage = world.place(RegistryItems.ULTIMATE_FLUX_STORAGE, new BlockPos(0, 64, 0));
        TileFluxDevice plug = world.place(RegistryItems.ULTIMATE_FLUX_PLUGS[0], new BlockPos(4, 64, 0));
        world.<Neighbours.Neighbour>put(Neighbours.GENERATOR, new BlockPos(5, 64, 0)).mRate = input;
        TileFluxDevice point = world.place(RegistryItems.ULTIMATE_FLUX_POINTS[0], new BlockPos(-4, 64, 0));
        if (output > 0) {
            world.<Neighbours.Neighbour>put(Neighbours.CONSUMER, new BlockPos(-5, 64, 0)).mRate = output;
        }
        for (TileFluxDevice device : List.of(storage, plug, point)) {
            device.connect(network);
        }
        IBigNumberEnergyStorage energy = storage.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, Direction.UP)
                .orElse(null);
        energy.receiveEnergy(stored, false);
        return storage;
    }

    /** Places an engine from the creative tab's authorized stack, the one path that authorizes. */
    public static TileTestEngine placeAuthorizedEngine(TestWorld world, BlockPos pos) {
        ItemStack stack = FluxNetworks.CREATIVE_TAB.getDisplayItems().stream()
                .filter(s -> s.getItem() == RegistryItems.TEST_ENGINE.get()).findFirst().orElseThrow();
        return world.place(stack.m_41777_(), pos);
    }

    /** The player steps next to the block at pos and uses it; returns the screen that opened. */
    public static Screen use(TestWorld world, BlockPos pos) {
        world.player.setPos(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 2.5);
        BlockState state = world.level.m_8055_(pos);
        state.getBlock().m_6227_(state, world.level, pos, world.player, InteractionHand.MAIN_HAND);
        return Minecraft.getInstance().f_91080_;
    }

    /** Ticks the world and the open screen together. */
    public static void tick(TestWorld world, Screen screen, int ticks) {
        for (int i = 0; i < ticks; i++) {
            world.tick(1);
            screen.tick();
        }
    }

    private static EditBox field(Screen screen, int field) {
        return screen.renderables().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
                .skip(field).findFirst().orElseThrow();
    }

    /** Types text into a field (as setting the value, which tells the screen). */
    public static void type(Screen screen, int field, String text) {
        field(screen, field).m_94144_(text);
    }

    public static String text(Screen screen, int field) {
        return field(screen, field).m_94155_();
    }

    public static void press(Screen screen, String label) {
        screen.renderables().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow().m_5691_();
    }

    /** What the screen draws with the mouse at x, y, without positions. */
    public static List<String> draw(Screen screen, int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, mouseX, mouseY, 0f);
        return graphics.drawn().stream().map(s -> s.substring(0, s.lastIndexOf('@'))).toList();
    }

    /** The tooltip drawn with the mouse on the text that starts with prefix ("" when none). */
    public static String hover(Screen screen, String prefix) {
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, -1, -1, 0f);
        String line = graphics.drawn().stream().filter(s -> s.startsWith(prefix)).findFirst().orElseThrow();
        String[] at = line.substring(line.lastIndexOf('@') + 1).split(",");
        return draw(screen, Integer.parseInt(at[0]) + 1, Integer.parseInt(at[1]) + 1).stream()
                .filter(s -> s.startsWith("tooltip:")).findFirst().orElse("");
    }

    /** The value drawn after a label (a test engine metric). */
    public static String metric(Screen screen, String label) {
        List<String> drawn = draw(screen, -1, -1);
        return drawn.get(drawn.indexOf(label) + 1);
    }

    /** The test engine screen's error line, drawn after its status line; "" when none. */
    public static String error(Screen screen) {
        List<String> drawn = draw(screen, -1, -1);
        int status = drawn.indexOf(drawn.stream().filter(s -> s.contains("  |  ")).findFirst().orElseThrow());
        return status + 1 < drawn.size() ? drawn.get(status + 1) : "";
    }
}
