// Stand-in for the loader's AttachCapabilitiesEvent: lets listeners attach capability objects to a
// new game object (here: entities).
package net.minecraftforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final T object;
    private final Map<Capability<?>, Object> capabilities = new LinkedHashMap<>();

    public AttachCapabilitiesEvent(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public void attach(Capability<?> capability, Object instance) {
        capabilities.put(capability, instance);
    }

    public Map<Capability<?>, Object> getCapabilities() {
        return capabilities;
    }
}
