// Stand-in for the host mod's FluxUtils: the six directions and a capability lookup on entities.
package sonar.fluxnetworks.common.util;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;

public final class FluxUtils {
    public static final Direction[] DIRECTIONS = Direction.values();

    private FluxUtils() {
    }

    @Nullable
    public static <T> T get(Entity entity, Capability<T> capability) {
        return entity.getCapability(capability, null).orElse(null);
    }
}
