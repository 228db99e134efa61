/*
 * Tells a client the URL and playing state of the radio block at a position, and hands both to
 * RadioAudioManager.syncState on the client's main thread. The position, URL and flag are written
 * and read in the same order.
 */
package com.torvonor.simpleonlineradio.network.packet;

import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: the playback state of the radio at {@code pos}.
 */
public class S2CRadioSyncPacket {

    private final BlockPos pos;
    private final String   url;
    private final boolean  playing;

    public S2CRadioSyncPacket(BlockPos pos, String url, boolean playing) {
        this.pos     = pos;
        this.url     = url;
        this.playing = playing;
    }

    public S2CRadioSyncPacket(FriendlyByteBuf buf) {
        this.pos     = buf.m_130135_();
        this.url     = buf.m_130277_();
        this.playing = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130070_(url);
        buf.writeBoolean(playing);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The packet makes no checks of its own, so whatever position and URL the server sends are
        // passed straight through.
        ctx.enqueueWork(() ->
            RadioAudioManager.syncState(pos, url, playing)
        );
        return true;
    }
}
