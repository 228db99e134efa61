/*
 * Sets the auto-play flag on a portable radio stack found by inventory slot. The slot is encoded
 * first and then the flag, and the buffer constructor reads them in that order. On the main thread
 * the handler ignores the packet if there is no sender, the slot is out of range or the slot's
 * item is not a PortableRadioItem. Otherwise it stores the flag and marks the inventory and the
 * player's menu for resync.
 */
package com.torvonor.simpleonlineradio.network.packet;

import com.torvonor.simpleonlineradio.item.PortableRadioItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: change auto-play on a portable radio.
 */
public class C2SPortableSettingsPacket {

    private final int     slot;
    private final boolean autoPlay;

    public C2SPortableSettingsPacket(int slot, boolean autoPlay) {
        this.slot = slot; this.autoPlay = autoPlay;
    }

    public C2SPortableSettingsPacket(FriendlyByteBuf buf) {
        this.slot     = buf.m_130242_();
        this.autoPlay = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(slot);
        buf.writeBoolean(autoPlay);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            Inventory inv = player.m_150109_();
            // Rejects negative slots and slots at or past the inventory size before the stack is
            // read.
            if (slot < 0 || slot >= inv.m_6643_()) return;

            ItemStack stack = inv.m_8020_(slot);
            if (!(stack.m_41720_() instanceof PortableRadioItem)) return;

            PortableRadioItem.setAutoPlay(stack, autoPlay);

            inv.m_6596_();
            player.f_36095_.m_38946_();
        });
        return true;
    }
}
