// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;

/** The game's packet buffer over a netty ByteBuf: var-ints, length-prefixed UTF-8 and packed positions. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public ByteBuf writeInt(int value) { return source.writeInt(value); }
    public int readInt() { return source.readInt(); }
    public ByteBuf writeBoolean(boolean value) { return source.writeBoolean(value); }
    public boolean readBoolean() { return source.readBoolean(); }
    public ByteBuf writeByte(int value) { return source.writeByte(value); }
    public byte readByte() { return source.readByte(); }
    public int readableBytes() { return source.readableBytes(); }
    public void readBytesInto(byte[] target) { source.readBytes(target); }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /**
     * Writes text of any length, while the game rejects strings over 32767 characters.
     */
    public FriendlyByteBuf m_130070_(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130277_() {
        int length = m_130242_();
        // Throws IllegalStateException, not the game's DecoderException, and skips the game's
        // check that the decoded text holds at most 32767 characters.
        if (length < 0 || length > 32767 * 3) throw new IllegalStateException("String too long: " + length);
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf m_130064_(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public BlockPos m_130135_() { return BlockPos.of(source.readLong()); }
}
