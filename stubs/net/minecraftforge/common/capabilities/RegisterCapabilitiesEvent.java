// Stand-in for the loader's RegisterCapabilitiesEvent: mods register their capability types.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {

    public void register(Class<?> type) {
        CapabilityManager.get(type.getTypeName()).registered = true;
    }
}
