/*
 * Asks the server to start or stop a radio block and to set its stream URL and station id. toBytes
 * writes the position, URL, station id and play flag in that order, and the buffer constructor
 * reads them back in the same order. The queued handler checks for a sending player and for reach,
 * then hands the three values to updateFromClient on the radio block entity.
 */
package com.torvonor.simpleonlineradio.network.packet;

import com.torvonor.simpleonlineradio.block.entity.RadioBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: play / stop / change the URL of the radio at {@code pos}.
 */
public class C2SRadioControlPacket {

    private final BlockPos pos;
    private final String   url;
    private final int      stationId;
    private final boolean  play;

    public C2SRadioControlPacket(BlockPos pos, String url, int stationId, boolean play) {
        this.pos  = pos;
        this.url  = url;
        this.stationId = stationId;
        this.play = play;
    }

    public C2SRadioControlPacket(FriendlyByteBuf buf) {
        this.pos  = buf.m_130135_();
        this.url  = buf.m_130277_();
        this.stationId = buf.readInt();
        this.play = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130070_(url);
        buf.writeInt(stationId);
        buf.writeBoolean(play);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            ServerLevel level = player.m_284548_();
            // Only a player within reach of the radio, as its menu requires, may change it.
            if (player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 64.0) return;
            BlockEntity be = level.m_7702_(pos);
            // If the position holds no block entity or a different kind, the packet is silently
            // ignored, so a radio broken before the packet arrives causes no error.
            if (be instanceof RadioBlockEntity radio) {
                radio.updateFromClient(url, stationId, play);
            }
        });
        return true;
    }
}
