/*
 * Tests how the Ultimate device handler divides its state between custom-tag types and how often
 * its GUI packet carries the full container. The first test writes one handler under several tag
 * types, with externalized persistence on and off. It then reads those tags into fresh handlers to
 * see what each one restores. The second test places a storage in a TestWorld and encodes its GUI
 * packet again and again. isFull decodes each packet into a new client handler and reports whether
 * the container came through.
 */
package dev.tortevio.fluxnetworksultimateaddon.impl.common.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tortevio.fluxnetworksultimateaddon.TestWorld;

import java.math.BigInteger;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.register.RegistryItems;

class UltimateTest {

    @Test
    void customTagCarriesTheFullStateForDropsAndEmbeddedSavesAndOnlyASummaryOtherwise() {
        Ultimate server = new Ultimate();
        server.addToBuffer(5000);
        server.setExternalizedPersistence(true);
        // With externalized persistence on, the type 1 save carries no persistent state, only the
        // summary that the next assertions check.
        CompoundTag externalSave = tag(server, 1);
        server.setExternalizedPersistence(false);
        // Clearing the flag before this write makes the same type 1 embed the full state. The drop
        // (15) and update (11) writes below run with the flag off.
        CompoundTag embeddedSave = tag(server, 1);
        CompoundTag drop = tag(server, 15);
        // Type 11, the update, must stay summary-only, so hasPersistentState is false for it even
        // with the flag off.
        CompoundTag update = tag(server, 11);
        assertFalse(UltimateFluxStorageHandler.hasPersistentState(externalSave));
        assertTrue(externalSave.m_128471_("ultimate_state_summary"));
        assertTrue(UltimateFluxStorageHandler.hasPersistentState(embeddedSave));
        assertTrue(UltimateFluxStorageHandler.hasPersistentState(drop));
        assertFalse(UltimateFluxStorageHandler.hasPersistentState(update));

        // A summary only drives the shown buffer; a full read restores the container and ends that.
        Ultimate client = new Ultimate();
        client.readCustomTag(update, (byte) 11);
        assertEquals(5000, client.getBuffer());
        assertTrue(client.getUltimateHandler().getContainer().isZero());
        client.readCustomTag(drop, (byte) 15);
        // The buffer now follows the restored container: 5000 from the drop's state plus 1 gives
        // 5001.
        client.addToBuffer(1);
        assertEquals(5001, client.getBuffer());
        // A save without the state falls back to its long energy.
        Ultimate fallback = new Ultimate();
        fallback.readCustomTag(externalSave, (byte) 1);
        assertEquals(BigInteger.valueOf(5000), fallback.getStoredEnergyBigInteger());
    }

    @Test
    void guiPacketIsFullFirstOnRequestWhenTheMenuOpensAndAfter200LightSyncsOnlyIfChanged() {
        TestWorld world = TestWorld.create();
        BlockPos pos = new BlockPos(1, 64, 1);
        TileUltimateFluxStorage storage = world.place(RegistryItems.ULTIMATE_FLUX_STORAGE, pos);
        Ultimate handler = storage.getUltimateHandler();
        handler.addToBuffer(5000);
        // The first packet after placement is full. The next one, with nothing changed and no
        // request, is light.
        assertTrue(isFull(storage));
        assertFalse(isFull(storage));
        // A request makes only the next packet full. It does not switch the device to full packets
        // for good.
        handler.requestFullGuiSnapshot();
        assertTrue(isFull(storage));
        BlockState state = world.level.m_8055_(pos);
        // This block interaction with the player's main hand counts as the menu opening, so the
        // packet after it is full again.
        state.getBlock().m_6227_(state, world.level, pos, world.player, InteractionHand.MAIN_HAND);
        assertTrue(isFull(storage));

        // After a change, 200 light packets pass and the 201st is full.
        handler.addToBuffer(1);
        for (int i = 0; i < 200; i++) {
            assertFalse(isFull(storage));
        }
        assertTrue(isFull(storage));
        // With no change since the last full packet, even 201 more packets all stay light.
        for (int i = 0; i < 201; i++) {
            assertFalse(isFull(storage));
        }
    }

    /**
     * A fresh compound for each call keeps each tag type's contents apart from the others.
     */
    private static CompoundTag tag(Ultimate handler, int type) {
        CompoundTag tag = new CompoundTag();
        handler.writeCustomTag(tag, (byte) type);
        return tag;
    }

    /** Whether a new client reading the device's next GUI packet gets its state. */
    private static boolean isFull(TileUltimateFluxStorage storage) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        storage.writePacketBuffer(buf, (byte) -1);
        Ultimate client = new Ultimate();
        client.readPacketBuffer(buf, (byte) -1);
        return !client.getUltimateHandler().getContainer().isZero();
    }
}
