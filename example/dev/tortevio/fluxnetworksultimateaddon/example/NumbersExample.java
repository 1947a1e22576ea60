package dev.tortevio.fluxnetworksultimateaddon.example;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.client.gui.BigNumberDisplayFormatter;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.BigNumberStateCodec;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.integration.energy.EnergyTypeConverter;

import net.minecraft.nbt.CompoundTag;

/**
 * Jobs 10 and 11: energy units, and a value past 10^300 shown and carried through the codec and
 * the tag form of its state.
 */
public final class NumbersExample {

    private NumbersExample() {
    }

    static void run() {
        System.out.println("== Numbers");
        int eu = EnergyTypeConverter.getEnergyTypeFromName("EU");
        System.out.println("1000 EU -> " + EnergyTypeConverter.convertToFE(BigNumber.valueOf(1000L), eu).getEnergy()
                + " FE, 39 FE -> " + EnergyTypeConverter.convertFromFE(BigNumber.valueOf(39L), eu).getEnergy() + " EU");
        BigNumber value = BigNumber.scientific("1.2345", "400");
        value.setEnergyLevel("1");
        System.out.println("value: " + value.toCalculationString() + " at energy level "
                + value.getEnergyLevelString() + " -> shown "
                + BigNumberDisplayFormatter.compactEnergy(value) + ", exponent "
                + BigNumberDisplayFormatter.compactExponent(value) + ", level "
                + BigNumberDisplayFormatter.compactEnergyLevel(value));
        byte[] encoded = BigNumberStateCodec.encode(value);
        BigNumber decoded = BigNumber.valueOf(0L);
        BigNumberStateCodec.decodeInto(encoded, decoded);
        CompoundTag tag = value.toContainerState().toTag();
        BigNumber fromTag = BigNumber.valueOf(0L);
        fromTag.fromContainerState(ContainerState.fromTag(tag));
        System.out.println("codec: " + encoded.length + " bytes, equal " + (decoded.compareTo(value) == 0)
                + "; tag " + tag + ", equal " + (fromTag.compareTo(value) == 0));
    }
}
