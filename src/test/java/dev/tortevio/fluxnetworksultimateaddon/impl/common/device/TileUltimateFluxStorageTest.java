/*
 * Fills two ultimate flux storages, one beyond 1e300 and one with an exact 30-digit amount. Each
 * must keep its value across a server save and reload, a chunk unload and reload, and breaking the
 * block and placing its drop again. The saved data's entry count shows that breaking the block
 * removes its entry and placing the drop brings one back. Helpers push energy in through the
 * big-number capability, compare both stored values, and count saved entries.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;
import dev.tortevio.fluxnetworksultimateaddon.impl.api.energy.BigNumber;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.register.RegistryItems;

class TileUltimateFluxStorageTest {

    private static final BlockPos HUGE_POS = new BlockPos(1, 64, 1);
    private static final BlockPos EXACT_POS = new BlockPos(3, 64, 1);

    @Test
    void energyPastAndBelow1e300SurvivesSaveChunkReloadAndDropAndBreakingDropsTheEntry() {
        TestWorld world = TestWorld.create();
        BigNumber huge = new BigNumber("1.5E305");
        // The exact amount is later checked digit for digit as a BigInteger, while the huge one is
        // compared as a big number.
        BigNumber exact = new BigNumber("123456789012345678901234567890");
        fill(world.place(RegistryItems.ULTIMATE_FLUX_STORAGE, HUGE_POS), huge);
        fill(world.place(RegistryItems.ULTIMATE_FLUX_STORAGE, EXACT_POS), exact);
        world.tick(1);

        MinecraftServer server = new MinecraftServer(world.server.saveAll());
        server.tick();
        ServerLevel level = server.overworld();
        assertStored(level, huge, exact);
        level.unloadChunk(0, 0);
        // With the chunk unloaded, no block entity is found at the position.
        assertNull(level.m_7702_(HUGE_POS));
        level.loadChunk(0, 0);
        server.tick();
        assertStored(level, huge, exact);

        assertEquals(2, entries(level));
        List<ItemStack> drops = level.destroyBlock(HUGE_POS);
        // Breaking the block removes its saved entry, dropping the count from 2 to 1.
        assertEquals(1, entries(level));
        ((BlockItem) drops.get(0).getItem()).place(level, HUGE_POS, null, drops.get(0));
        server.tick();
        assertStored(level, huge, exact);
        assertEquals(2, entries(level));
    }

    private static void fill(TileUltimateFluxStorage storage, BigNumber amount) {
        // An outside block pushing big-number energy in.
        storage.getCapability(FluxCapabilities.BIG_NUMBER_ENERGY, Direction.UP).orElse(null)
                .receiveEnergy(amount, false);
    }

    private static void assertStored(ServerLevel level, BigNumber huge, BigNumber exact) {
        assertEquals(0, ((TileUltimateFluxStorage) level.m_7702_(HUGE_POS)).getContainer().compareTo(huge));
        assertEquals(exact.getEnergy(), ((TileUltimateFluxStorage) level.m_7702_(EXACT_POS)).getStoredEnergyBigInteger());
    }

    private static int entries(ServerLevel level) {
        // Saves into a new tag and counts the keys under "states", one per storage entry.
        return UltimateFluxStorageSavedData.get(level).m_7176_(new CompoundTag()).m_128469_("states").m_128431_().size();
    }
}
