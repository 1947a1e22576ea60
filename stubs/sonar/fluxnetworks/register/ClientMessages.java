// Stand-in for the host mod's ClientMessages: client-to-server messages, encoded into a buffer and handed to the server-side handler in-process.
package sonar.fluxnetworks.register;

import dev.tortevio.fluxnetworksultimateaddon.impl.common.connection.TestEngineMessages;
import dev.tortevio.fluxnetworksultimateaddon.impl.common.device.energy.container.ContainerState;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import sonar.fluxnetworks.common.connection.FluxNetwork;

public final class ClientMessages {
    private ClientMessages() {
    }

    /**
     * Asks the server to send the network's data of the given type. The client cache of this
     * single-process stand-in reads the server's networks directly, so there is nothing to send.
     */
    public static void updateNetwork(int token, FluxNetwork network, byte type) {
    }

    /** Wire: containerId (int), pos. The reply, if any, goes back to the client handler. */
    public static void requestTestEngineState(int containerId, BlockPos pos) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(containerId);
        buf.writeBlockPos(pos);
        FriendlyByteBuf reply = TestEngineMessages.onStateRequest(serverPlayer(), buf);
        if (reply != null) {
            TestEngineMessages.onState(reply);
        }
    }

    /** Wire: containerId (int), pos, enabled, output state, energy state, networkId (int). */
    public static void applyTestEngine(int containerId, BlockPos pos, boolean enabled, ContainerState output,
                                       ContainerState energy, int networkId) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(containerId);
        buf.writeBlockPos(pos);
        buf.writeBoolean(enabled);
        ContainerState.STREAM_CODEC.encode(buf, output);
        ContainerState.STREAM_CODEC.encode(buf, energy);
        buf.writeInt(networkId);
        TestEngineMessages.onApply(serverPlayer(), buf);
    }

    /** The server's counterpart of the client player. */
    private static ServerPlayer serverPlayer() {
        return Minecraft.getInstance().f_91074_.server;
    }
}
