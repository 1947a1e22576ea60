package dev.tortevio.fluxnetworksultimateaddon.impl.common.connection;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.TileTestEngine;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import javax.annotation.Nullable;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handling of the test engine screen's messages, which the host's ClientMessages carries: the
 * server applies a configuration or answers a state request for the engine behind the player's
 * open menu, and the client updates that menu from the answer.
 */
public final class TestEngineMessages {

    private TestEngineMessages() {
    }

    public static void onApply(ServerPlayer player, FriendlyByteBuf buf) {
        int containerId = buf.readInt();
        BlockPos pos = buf.readBlockPos();
        boolean enabled = buf.readBoolean();
        ContainerState output = ContainerState.STREAM_CODEC.decode(buf);
        // The energy state is the engine's own, so the copy the screen sends back is not applied.
        ContainerState.STREAM_CODEC.decode(buf);
        int networkId = buf.readInt();
        TileTestEngine engine = findEngine(player, containerId, pos);
        if (engine != null) {
            engine.applyConfiguration(enabled, output, networkId);
        }
    }

    /**
     * Returns the reply for the client, or null when the player has no valid menu on that engine.
     */
    @Nullable
    public static FriendlyByteBuf onStateRequest(ServerPlayer player, FriendlyByteBuf buf) {
        int containerId = buf.readInt();
        TileTestEngine engine = findEngine(player, containerId, buf.readBlockPos());
        if (engine == null) {
            return null;
        }
        FriendlyByteBuf reply = new FriendlyByteBuf(Unpooled.buffer());
        reply.writeInt(containerId);
        reply.writeBoolean(engine.isEnabled());
        ContainerState.STREAM_CODEC.encode(reply, engine.getOutputPerTick().toContainerState());
        reply.writeBoolean(engine.isAuthorized());
        ContainerState.STREAM_CODEC.encode(reply, engine.getLastTickOutput().toContainerState());
        ContainerState.STREAM_CODEC.encode(reply, engine.getNeighborReceivable().toContainerState());
        ContainerState.STREAM_CODEC.encode(reply, engine.getEnergyState());
        reply.writeInt(engine.getNetworkId());
        return reply;
    }

    public static void onState(FriendlyByteBuf buf) {
        int containerId = buf.readInt();
        if (Minecraft.getInstance().f_91074_.f_36096_ instanceof TestEngineMenu menu && menu.f_38840_ == containerId) {
            menu.update(buf.readBoolean(), ContainerState.STREAM_CODEC.decode(buf), buf.readBoolean(),
                    ContainerState.STREAM_CODEC.decode(buf), ContainerState.STREAM_CODEC.decode(buf),
                    ContainerState.STREAM_CODEC.decode(buf), buf.readInt());
        }
    }

    /**
     * The engine at pos, when the player's open menu is that engine's menu, is still valid, and
     * the player may use the engine.
     */
    @Nullable
    private static TileTestEngine findEngine(ServerPlayer player, int containerId, BlockPos pos) {
        if (player.f_36096_ instanceof TestEngineMenu menu && menu.f_38840_ == containerId
                && menu.getBlockPos().equals(pos) && menu.m_6875_(player)
                && player.m_9236_().m_7702_(pos) instanceof TileTestEngine engine
                && engine.canPlayerAccess(player)) {
            return engine;
        }
        return null;
    }
}
