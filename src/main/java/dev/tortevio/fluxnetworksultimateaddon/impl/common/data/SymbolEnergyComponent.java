/*
 * Wraps a CompoundTag holding a container state, copying it on every way in and out so the
 * record's tag is never shared.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.data;

import com.mojang.serialization.Codec;

import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import net.minecraft.nbt.CompoundTag;

/**
 * Container state payload for symbolic energy.
 */
public record SymbolEnergyComponent(CompoundTag data) {

    /**
     * The codec uses the raw tag, and the constructor copies it again.
     */
    public static final Codec<SymbolEnergyComponent> CODEC = CompoundTag.f_128325_
            .xmap(SymbolEnergyComponent::new, SymbolEnergyComponent::data);

    public SymbolEnergyComponent {
        // A null tag becomes an empty tag.
        data = data == null ? new CompoundTag() : data.m_6426_();
    }

    public static SymbolEnergyComponent of(BigNumber container) {
        return new SymbolEnergyComponent(container.toContainerState().toTag());
    }

    public CompoundTag data() {
        return data.m_6426_();
    }

    public CompoundTag tag() {
        return data.m_6426_();
    }

    public ContainerState containerState() {
        // A tag with "big_number" is read as is; a bare "coefficient" tag is first wrapped under
        // "big_number"; anything else is passed straight through.
        if (data.m_128441_("big_number")) {
            return ContainerState.fromTag(data);
        }
        if (data.m_128441_("coefficient")) {
            CompoundTag wrapper = new CompoundTag();
            wrapper.m_128365_("big_number", data.m_6426_());
            return ContainerState.fromTag(wrapper);
        }
        return ContainerState.fromTag(data);
    }
}
