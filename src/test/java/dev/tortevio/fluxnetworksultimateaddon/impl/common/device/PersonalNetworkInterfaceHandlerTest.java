/*
 * Drives a PersonalNetworkInterfaceHandler against the owner's personal network. With no owner it
 * receives and extracts nothing. Once it has an owner, each call is capped by its limit, and
 * extraction is also capped by the stored amount. A simulated call reports the amount without
 * changing the buffer, and real moves are recorded on the network as last-tick input and output.
 * When the network holds more than a long, the handler clamps both the buffer it reports and what
 * it extracts to Long.MAX_VALUE.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.PersonalFluxNetwork;

import java.math.BigInteger;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.common.connection.FluxNetworkData;

class PersonalNetworkInterfaceHandlerTest {

    @Test
    void handlerMovesNothingWithoutAnOwnerAndStaysWithinItsLimitAndTheStoredAmount() {
        TestWorld.create();
        PersonalNetworkInterfaceHandler handler = new PersonalNetworkInterfaceHandler(0);
        assertEquals(0, handler.receive(100, false));
        assertEquals(0, handler.extract(100, false));
        assertEquals(0, handler.getBuffer());

        UUID owner = UUID.randomUUID();
        handler.setOwner(owner);
        handler.setLimit(1000);
        // Simulated receive reports the full limit of 1000 out of the 5000 asked, while the buffer
        // stays at 0.
        assertEquals(1000, handler.receive(5000, true));
        assertEquals(0, handler.getBuffer());
        assertEquals(1000, handler.receive(5000, false));
        // A negative request moves nothing.
        assertEquals(0, handler.receive(-5, false));
        handler.setLimit(300);
        // The limit of 300 caps extraction even though 1000 is stored; raising the limit to 5000
        // makes the stored 1000 the cap instead.
        assertEquals(300, handler.extract(5000, true));
        handler.setLimit(5000);
        assertEquals(1000, handler.extract(5000, true));
        assertEquals(1000, handler.getBuffer());
        assertEquals(1000, handler.extract(5000, false));
        // After the real extraction empties the network, even a request for 1 returns 0.
        assertEquals(0, handler.extract(1, false));
        PersonalFluxNetwork network = FluxNetworkData.getOrCreatePersonalNetwork(owner);
        // The real receive of 1000 and the real extraction of 1000 both show up in the network's
        // last-tick counters.
        assertEquals(BigInteger.valueOf(1000), network.getLastTickInput());
        assertEquals(BigInteger.valueOf(1000), network.getLastTickOutput());

        // The network holds more than a long; the handler shows and gives at most Long.MAX_VALUE.
        network.addEnergyInput(BigInteger.TEN.pow(30));
        assertEquals(Long.MAX_VALUE, handler.getBuffer());
        handler.setLimit(Long.MAX_VALUE);
        assertEquals(Long.MAX_VALUE, handler.extract(Long.MAX_VALUE, false));
    }
}
