// Stand-in for the host mod's FluxConfig: server config values as plain static fields (examples and tests may change them).
package sonar.fluxnetworks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FluxConfig {
    public static boolean enableSuperAdmin = true;
    public static int superAdminRequiredPermission = 1;
    /** Default per-tick transfer limit of a new connector. */
    public static long defaultLimit = 800_000L;
    /** Per-tick limit towards a neighbour that no entry of modTransferLimits matches. */
    public static long defaultTransferLimit = 1_000_000_000L;
    /** Neighbour class-name fragment to per-tick limit; -2 means unlimited. */
    public static Map<String, Long> modTransferLimits = new LinkedHashMap<>();

    private FluxConfig() {
    }
}
