/*
 * Checks that SymbolEnergyComponent yields exactly the same container-state payload from every
 * layout it accepts: its own wrapped layout, the same after a round trip through its codec, and
 * the bare number tag. Any other tag, an empty tag or null must give the zero payload. A second
 * test builds the nested layer, exponent and number tags by hand to show that an entry holding
 * zero leaves the value unchanged.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class SymbolEnergyComponentTest {

    @Test
    void acceptsItsThreeLayouts() {
        // A negative scientific value with its level set, so the expected bytes carry sign,
        // exponent and level, and every layout below must reproduce all three.
        BigNumber value = BigNumber.scientific("-3.14159", "12345");
        value.setEnergyLevel("2");
        byte[] expected = value.toContainerState().payload();
        SymbolEnergyComponent component = SymbolEnergyComponent.of(value);
        // Its own layout {big_number: {...}}, also after the item data codec.
        assertArrayEquals(expected, component.containerState().payload());
        SymbolEnergyComponent decoded = SymbolEnergyComponent.CODEC.decode(SymbolEnergyComponent.CODEC.encode(component));
        assertArrayEquals(expected, decoded.containerState().payload());
        // The bare number tag with a coefficient.
        CompoundTag bare = component.data().m_128469_("big_number");
        assertArrayEquals(expected, new SymbolEnergyComponent(bare).containerState().payload());
        // Anything else is read as it is: unreadable gives zero.
        CompoundTag other = new CompoundTag();
        other.m_128359_("energy", "5");
        // A tag with an unrelated key, an empty tag and null each take the fallback path and must
        // read as zero rather than throw.
        for (CompoundTag tag : new CompoundTag[] {other, new CompoundTag(), null}) {
            ContainerState state = new SymbolEnergyComponent(tag).containerState();
            assertArrayEquals(BigNumber.ZERO.toContainerState().payload(), state.payload());
        }
    }

    @Test
    void aZeroDigitInATagAddsNothing() {
        CompoundTag layer = new CompoundTag();
        layer.m_128356_("0", 3L);
        layer.m_128356_("5", 0L);
        CompoundTag exponent = new CompoundTag();
        exponent.m_128365_("layer0", layer);
        CompoundTag number = new CompoundTag();
        number.m_128359_("coefficient", "10");
        number.m_128365_("exponent", exponent);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("big_number", number);
        // The expected 10,000 is what the coefficient and the "0" entry produce on their own, so
        // the "5" entry with count 0 must contribute nothing.
        assertArrayEquals(BigNumber.valueOf(10_000L).toContainerState().payload(),
                new SymbolEnergyComponent(tag).containerState().payload());
    }
}
