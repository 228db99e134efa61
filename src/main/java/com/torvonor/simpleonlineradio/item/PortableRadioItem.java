/*
 * Stores a portable radio's current URL, station id, playing and auto-play flags, and numbered
 * favourites as keys in an ItemStack's tag. Static getters fall back to defaults when no tag is
 * present, and setters write through m_41784_. The m_7203_ override finds the inventory slot
 * holding the used stack and opens PortableRadioMenu for that slot, writing the slot into the
 * open-screen buffer so both sides build their menu for the same slot. The tooltip shows live
 * station and song text only for the stack that RadioAudioManager.portableThread is bound to.
 */
package com.torvonor.simpleonlineradio.item;

import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.menu.PortableRadioMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Portable Radio item. Stores URL, playback state and favorites in the ItemStack's tag.
 */

public class PortableRadioItem extends Item {
    /**
     * Tag keys shared by the getters and setters below; favourite keys are built instead from a
     * prefix plus the index.
     */
    public static final String TAG_URL = "currentUrl";
    public static final String TAG_STATION_ID = "stationId";
    public static final String TAG_PLAYING = "isPlaying";
    public static final String TAG_AUTO_PLAY = "autoPlay";

    /**
     * Number of favourite slots offered to callers; the favourite accessors here build a key for
     * whatever index they receive.
     */
    public static final int FAVORITE_COUNT = 5;

    public PortableRadioItem(Properties properties) {
        super(properties);
    }

    public static String getUrl(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // With no tag the result is the empty string rather than null, and the other getters
        // likewise give 0 or false.
        return tag != null ? tag.m_128461_(TAG_URL) : "";
    }

    public static void setUrl(ItemStack stack, String url) {
        stack.m_41784_().m_128359_(TAG_URL, url);
    }

    public static int getStationId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128451_(TAG_STATION_ID) : 0;
    }

    public static void setStationId(ItemStack stack, int id) {
        stack.m_41784_().m_128405_(TAG_STATION_ID, id);
    }

    public static boolean isPlaying(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(TAG_PLAYING);
    }

    public static void setPlaying(ItemStack stack, boolean playing) {
        stack.m_41784_().m_128379_(TAG_PLAYING, playing);
    }

    public static boolean isAutoPlay(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(TAG_AUTO_PLAY);
    }

    public static void setAutoPlay(ItemStack stack, boolean autoPlay) {
        stack.m_41784_().m_128379_(TAG_AUTO_PLAY, autoPlay);
    }

    public static String getFavoriteName(ItemStack stack, int index) {
        CompoundTag tag = stack.m_41783_();
        String key = "favName" + index;
        // Keys append the index directly, so index 2 reads favName2. An unset slot shows a 1-based
        // label, e.g. index 0 gives Portable Favorite 1, which matches
        // PortableRadioTarget.getDefaultFavoriteName.
        if (tag != null && tag.m_128441_(key)) return tag.m_128461_(key);
        return "Portable Favorite " + (index + 1);
    }

    public static String getFavoriteUrl(ItemStack stack, int index) {
        CompoundTag tag = stack.m_41783_();
        String key = "favUrl" + index;
        if (tag != null && tag.m_128441_(key)) return tag.m_128461_(key);
        return "";
    }

    public static int getFavoriteStationId(ItemStack stack, int index) {
        CompoundTag tag = stack.m_41783_();
        String key = "favId" + index;
        if (tag != null && tag.m_128441_(key)) return tag.m_128451_(key);
        return 0;
    }

    /**
     * Writes all three keys for one index together so name, URL and id stay in step;
     * PortableRadioTarget deletes a favourite by passing the default label, an empty URL and 0.
     */
    public static void setFavorite(ItemStack stack, int index, String name, String url, int id) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("favName" + index, name);
        tag.m_128359_("favUrl" + index, url);
        tag.m_128405_("favId" + index, id);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level pLevel, Player pPlayer, InteractionHand pUsedHand) {
        ItemStack stack = pPlayer.m_21120_(pUsedHand);
        
        // The screen is opened only where m_5776_ is false, the side on which the player is cast
        // to ServerPlayer.
        if (!pLevel.m_5776_()) {
            // Find which inventory slot holds this exact ItemStack reference.
            int slot = findSlot(pPlayer, stack);
            // A slot of -1 means no inventory slot holds this exact stack, and then nothing opens.
            if (slot >= 0) {
                // The same slot reaches the server menu through the factory lambda and the client
                // through the buffer, so both menus address one stack.
                NetworkHooks.openScreen((ServerPlayer) pPlayer, new SimpleMenuProvider(
                        (id, inv, p) -> new PortableRadioMenu(id, inv, slot),
                        Component.m_237113_("Simple Online Radio")
                ), (FriendlyByteBuf buf) -> buf.m_130130_(slot));
            }
        }
        
        return InteractionResultHolder.m_19092_(stack, pLevel.m_5776_());
    }

    /**
     * Compares by reference, not by contents, so an identical copy never matches; the first slot
     * holding the very object wins.
     */
    private static int findSlot(Player player, ItemStack stack) {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i) == stack) return i;
        }
        return -1;
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        // Returns early unless a level is present and m_5776_ is true, the side on which the local
        // player is read below.
        if (pLevel == null || !pLevel.m_5776_()) return;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        RadioAudioManager.RadioThread thread = RadioAudioManager.portableThread;
        // While the stream is still loading no lines are added, so station and song text appear
        // only once loading ends.
        if (thread == null || thread.isLoading()) return;

        int slot = thread.getSlot();
        // The thread's slot is bounds-checked before indexing, and the stack there must be this
        // exact instance, so a second radio elsewhere in the inventory shows no live info.
        if (slot < 0 || slot >= player.m_150109_().m_6643_()) return;

        ItemStack ownedStack = player.m_150109_().m_8020_(slot);
        if (ownedStack != pStack) return;

        String sName = thread.getStationName();
        String sSong = thread.getCurrentSong();

        // An empty name or song gives a grey 0x808080 placeholder; e.g. a stream with a name but
        // no song yields a red station line and a grey song line.
        if (sName.isEmpty()) {
            pTooltipComponents.add(Component.m_237113_("▶ No station name broadcast").m_130938_(style -> style.m_178520_(0x808080)));
        } else {
            pTooltipComponents.add(Component.m_237113_("▶ " + sName).m_130940_(ChatFormatting.RED));
        }

        if (sSong.isEmpty()) {
            pTooltipComponents.add(Component.m_237113_("♪ No artist or title broadcast").m_130938_(style -> style.m_178520_(0x808080)));
        } else {
            pTooltipComponents.add(Component.m_237113_("♪ " + sSong).m_130940_(ChatFormatting.AQUA));
        }
    }
}
