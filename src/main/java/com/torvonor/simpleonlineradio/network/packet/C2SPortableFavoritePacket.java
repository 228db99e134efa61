package com.torvonor.simpleonlineradio.network.packet;

import com.torvonor.simpleonlineradio.item.PortableRadioItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: save a favorite on the portable radio the player is holding.
 *
 * <p>We send the <em>inventory slot index</em> so the server can verify the
 * slot still holds a portable radio.  If it doesn't, the packet is silently
 * dropped.
 */
public class C2SPortableFavoritePacket {

    private final int    slot;    // inventory slot index
    private final int    index;   // favorite 0-4
    private final String name;
    private final String url;
    private final int    stationId;

    public C2SPortableFavoritePacket(int slot, int index, String name, String url, int stationId) {
        this.slot = slot; this.index = index; this.name = name; this.url = url; this.stationId = stationId;
    }

    public C2SPortableFavoritePacket(FriendlyByteBuf buf) {
        this.slot  = buf.m_130242_();
        this.index = buf.m_130242_();
        this.name  = buf.m_130277_();
        this.url   = buf.m_130277_();
        this.stationId = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(slot);
        buf.m_130130_(index);
        buf.m_130070_(name);
        buf.m_130070_(url);
        buf.writeInt(stationId);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            Inventory inv = player.m_150109_();
            if (slot < 0 || slot >= inv.m_6643_()) return;
            if (index < 0 || index >= PortableRadioItem.FAVORITE_COUNT) return;

            ItemStack stack = inv.m_8020_(slot);
            if (!(stack.m_41720_() instanceof PortableRadioItem)) return;

            PortableRadioItem.setFavorite(stack, index, name, url, stationId);

            inv.m_6596_();
            player.f_36095_.m_38946_();
        });
        return true;
    }
}
