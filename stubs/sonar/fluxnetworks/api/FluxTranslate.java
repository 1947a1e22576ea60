// Stand-in for the host mod's FluxTranslate: translation keys as constants that turn into components.
package sonar.fluxnetworks.api;

import net.minecraft.network.chat.Component;

public final class FluxTranslate {
    public static final FluxTranslate FLUX_PLUG_TOOLTIP = new FluxTranslate("tooltip.fluxnetworks.flux_plug");
    public static final FluxTranslate FLUX_POINT_TOOLTIP = new FluxTranslate("tooltip.fluxnetworks.flux_point");

    private final String mKey;

    private FluxTranslate(String key) {
        mKey = key;
    }

    public Component getComponent() {
        return Component.m_237115_(mKey);
    }
}
