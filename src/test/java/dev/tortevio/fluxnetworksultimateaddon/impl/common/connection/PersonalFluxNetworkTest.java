/*
 * Saves a personal flux network to NBT, edits the tag and loads it back, checking that good values
 * survive and bad ones are clamped or reset.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;

import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.network.AccessLevel;

class PersonalFluxNetworkTest {

    @Test
    void loadKeepsSavedValuesAndClampsOrResetsBadOnes() {
        TestWorld world = TestWorld.create();
        ServerPlayer other = new ServerPlayer(world.level, UUID.randomUUID());
        PersonalFluxNetwork network = new PersonalFluxNetwork(world.player.m_20148_());
        BigInteger big = BigInteger.TEN.pow(30);
        network.addEnergyInput(big);
        network.addEnergyOutput(BigInteger.ONE);
        // Totals are taken at the end of a server tick, so the input of 2 after it reaches stored
        // energy but not the totals.
        network.onEndServerTick();
        network.addEnergyInput(BigInteger.TWO);
        network.setEnergyType(5);
        CompoundTag tag = network.save();
        tag.m_128359_("security", "PUBLIC");

        PersonalFluxNetwork loaded = PersonalFluxNetwork.load(tag);
        assertEquals(world.player.m_20148_(), loaded.getOwnerUUID());
        // Stored is 10^30 in, 1 out, plus the later 2, giving 10^30 + 1; the last-tick input reads
        // 0 after loading.
        assertEquals(big.add(BigInteger.ONE), loaded.getStoredEnergy());
        assertEquals(big, loaded.getTotalInput());
        assertEquals(BigInteger.ONE, loaded.getTotalOutput());
        assertEquals(BigInteger.ZERO, loaded.getLastTickInput());
        assertEquals(5, loaded.getEnergyType());
        // PUBLIC security lets another player in as USER, while the owner stays OWNER.
        assertEquals(AccessLevel.USER, loaded.getPlayerAccess(other));
        assertEquals(AccessLevel.OWNER, loaded.getPlayerAccess(world.player));

        tag.m_128359_("security", "NOPE");
        tag.m_128405_("energy_type", 12);
        tag.m_128359_("total_input", "-5");
        tag.m_128359_("total_output", "many");
        loaded = PersonalFluxNetwork.load(tag);
        // An unknown security name blocks non-owners; energy type 12 clamps to 8 and -3 to 0;
        // totals that are negative or not numbers read as zero.
        assertEquals(AccessLevel.BLOCKED, loaded.getPlayerAccess(other));
        assertEquals(8, loaded.getEnergyType());
        assertEquals(BigInteger.ZERO, loaded.getTotalInput());
        assertEquals(BigInteger.ZERO, loaded.getTotalOutput());
        tag.m_128405_("energy_type", -3);
        assertEquals(0, PersonalFluxNetwork.load(tag).getEnergyType());
    }
}
