// Stand-in for the host mod's EnergyConnectors: registry of connectors that side transfers fall back to for foreign blocks.
package sonar.fluxnetworks.api.energy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EnergyConnectors {
    private static final List<IBlockEnergyConnector> CONNECTORS = new ArrayList<>();

    private EnergyConnectors() {
    }

    /** Registering the same connector twice keeps one entry. */
    public static void register(IBlockEnergyConnector connector) {
        if (!CONNECTORS.contains(connector)) {
            CONNECTORS.add(connector);
        }
    }

    public static List<IBlockEnergyConnector> all() {
        return Collections.unmodifiableList(CONNECTORS);
    }
}
