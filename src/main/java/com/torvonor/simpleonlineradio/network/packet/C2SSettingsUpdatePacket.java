/*
 * Carries an auto-play choice for the radio block at a position from client to server. toBytes
 * writes the position and then the flag, and the buffer constructor reads them in that order. On
 * the main thread the handler needs a sending player within reach and a radio block entity at the
 * position. It then passes the flag to updateSettingsFromClient, and otherwise does nothing.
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
 * Client → Server: update auto-play setting.
 */
public class C2SSettingsUpdatePacket {

    private final BlockPos pos;
    private final boolean  autoPlay;

    public C2SSettingsUpdatePacket(BlockPos pos, boolean autoPlay) {
        this.pos      = pos;
        this.autoPlay = autoPlay;
    }

    public C2SSettingsUpdatePacket(FriendlyByteBuf buf) {
        this.pos      = buf.m_130135_();
        this.autoPlay = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeBoolean(autoPlay);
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
            // Any other block entity at the position, or none, leaves the world untouched.
            if (be instanceof RadioBlockEntity radio) {
                radio.updateSettingsFromClient(autoPlay);
            }
        });
        return true;
    }
}
