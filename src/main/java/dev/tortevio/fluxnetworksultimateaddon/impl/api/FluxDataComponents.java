/*
 * Key names and accessors for item stack NBT; each accessor passes a fixed key to m_41698_ and
 * returns the resulting CompoundTag.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class FluxDataComponents {
    public static final String FLUX_CONFIG = "FluxConfig";
    public static final String FLUX_COLOR = "FluxColor";
    public static final String STORED_ENERGY = "energy";
    public static final String SYMBOL_ENERGY = "energy_symbol";
    public static final String TEST_ENGINE_AUTHORIZED = "authorized";

    private FluxDataComponents() {
    }

    /**
     * The key here is the literal "FluxData"; no constant in this class holds it.
     */
    public static CompoundTag fluxData(ItemStack stack) {
        return stack.m_41698_("FluxData");
    }

    public static CompoundTag fluxConfig(ItemStack stack) {
        return stack.m_41698_(FLUX_CONFIG);
    }
}
