package com.torvonor.simpleonlineradio.network.packet;

import com.torvonor.simpleonlineradio.item.PortableRadioItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: play/stop/set URL on a held or inventory portable radio.
 *
 * <p>The packet carries the <em>slot index</em> in the player's inventory.
 * The server trusts this slot only after re-validating that the slot still
 * contains a {@code PortableRadioItem}.
 */
public class C2SPortableControlPacket {

    private final int     slot;
    private final String  url;
    private final int     stationId;
    private final boolean play;

    public C2SPortableControlPacket(int slot, String url, int stationId, boolean play) {
        this.slot = slot; this.url = url; this.stationId = stationId; this.play = play;
    }

    public C2SPortableControlPacket(FriendlyByteBuf buf) {
        this.slot = buf.m_130242_();
        this.url  = buf.m_130277_();
        this.stationId = buf.readInt();
        this.play = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(slot);
        buf.m_130070_(url);
        buf.writeInt(stationId);
        buf.writeBoolean(play);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            Inventory inv = player.m_150109_();
            if (slot < 0 || slot >= inv.m_6643_()) return;

            ItemStack stack = inv.m_8020_(slot);
            if (!(stack.m_41720_() instanceof PortableRadioItem)) return;

            // ── Stop All check ────────────────────────────────────────────
            // If we are starting playback, stop any other radios in the inventory first
            if (play) {
                for (int i = 0; i < inv.m_6643_(); i++) {
                    if (i == slot) continue;
                    
                    ItemStack otherStack = inv.m_8020_(i);
                    if (otherStack.m_41720_() instanceof PortableRadioItem) {
                        if (PortableRadioItem.isPlaying(otherStack)) {
                            PortableRadioItem.setPlaying(otherStack, false);
                        }
                    }
                }
            }

            PortableRadioItem.setUrl(stack, url);
            PortableRadioItem.setStationId(stack, stationId);
            PortableRadioItem.setPlaying(stack, play);

            // Force a menu sync.
            inv.m_6596_();
            player.f_36095_.m_38946_();
        });
        return true;
    }
}
