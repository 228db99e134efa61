/*
 * Carries one edited favorite slot (name, URL and station id) for a radio block from client to
 * server and writes it into that block entity's favorite arrays. The buffer constructor must read
 * the fields in the same order toBytes writes them: position, index, name, URL, station id. The
 * handler queues its work onto the main thread. It drops the packet when there is no sending
 * player, the player is out of reach or the index is outside the arrays, and otherwise marks the
 * block entity changed and sends a block update.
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
 * Client → Server: we edited a favorite name/URL.
 */
public class C2SFavoriteUpdatePacket {

    private final BlockPos pos;
    private final int      index;
    private final String   name;
    private final String   url;
    private final int      stationId;

    public C2SFavoriteUpdatePacket(BlockPos pos, int index, String name, String url, int stationId) {
        this.pos = pos; this.index = index; this.name = name; this.url = url; this.stationId = stationId;
    }

    public C2SFavoriteUpdatePacket(FriendlyByteBuf buf) {
        this.pos   = buf.m_130135_();
        this.index = buf.readInt();
        this.name  = buf.m_130277_();
        this.url   = buf.m_130277_();
        this.stationId = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeInt(index);
        buf.m_130070_(name);
        buf.m_130070_(url);
        buf.writeInt(stationId);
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
            if (be instanceof RadioBlockEntity radio) {
                // Valid slots run from 0 to length minus one, so an index equal to the array
                // length is rejected as well as a negative one.
                if (index < 0 || index >= radio.favoriteNames.length || index >= radio.favoriteUrls.length) return;
                radio.favoriteNames[index] = name;
                radio.favoriteUrls[index]  = url;
                radio.favoriteIds[index]   = stationId;
                radio.m_6596_();
                // The same state is passed as both old and new, so the block itself is unchanged
                // and only the update notification goes out.
                level.m_7260_(pos, radio.m_58900_(), radio.m_58900_(), 3);
            }
        });
        return true;
    }
}
