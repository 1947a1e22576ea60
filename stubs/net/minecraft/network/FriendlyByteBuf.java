// Stand-in for the game's FriendlyByteBuf: a packet buffer over a netty
// ByteBuf with the game's helpers for positions and byte arrays.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.m_121878_());
    }

    public BlockPos readBlockPos() {
        return BlockPos.m_122022_(readLong());
    }

    /**
     * Writes the length as a fixed four-byte int, where the game's buffer writes it as a VarInt.
     */
    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        source.writeInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** Reads a length-prefixed array, refusing one longer than maxLength. */
    public byte[] readByteArray(int maxLength) {
        // Reads a four-byte int length rather than the game's VarInt, and fails with
        // IllegalArgumentException where the game throws a DecoderException.
        int length = source.readInt();
        if (length < 0 || length > maxLength || length > source.readableBytes()) {
            throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    public int readableBytes() {
        return source.readableBytes();
    }
}
