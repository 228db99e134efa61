/*
 * Adapts the PortableRadioItem stack in one inventory slot to IRadioTarget. Every call re-reads
 * the slot through getStack, so a moved or replaced item is seen at once. Writes update the stack
 * locally and then send a packet naming the slot so the server stores the same change. Status
 * comes from the single RadioAudioManager.portableThread, and counts only when that thread is
 * bound to this slot.
 */
package com.torvonor.simpleonlineradio.menu;

import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.item.PortableRadioItem;
import com.torvonor.simpleonlineradio.network.ModMessages;
import com.torvonor.simpleonlineradio.network.packet.C2SPortableControlPacket;
import com.torvonor.simpleonlineradio.network.packet.C2SPortableFavoritePacket;
import com.torvonor.simpleonlineradio.network.packet.C2SPortableSettingsPacket;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class PortableRadioTarget implements IRadioTarget {
    private final Inventory inventory;
    private final int slot;

    public PortableRadioTarget(Inventory inventory, int slot) {
        this.inventory = inventory;
        this.slot = slot;
    }

    public int getSlot() { return slot; }

    public ItemStack getStack() {
        // An out-of-range slot and a slot holding any other item both yield the f_41583_ stack, so
        // an unrelated item is never read or written.
        if (slot < 0 || slot >= inventory.m_6643_()) return ItemStack.f_41583_;
        ItemStack s = inventory.m_8020_(slot);
        return s.m_41720_() instanceof PortableRadioItem ? s : ItemStack.f_41583_;
    }

    @Override
    public String getUrl() { return PortableRadioItem.getUrl(getStack()); }

    @Override
    public String getFavoriteName(int index) { return PortableRadioItem.getFavoriteName(getStack(), index); }

    @Override
    public String getFavoriteUrl(int index) { return PortableRadioItem.getFavoriteUrl(getStack(), index); }

    @Override
    public int getFavoriteStationId(int index) { return PortableRadioItem.getFavoriteStationId(getStack(), index); }

    @Override
    public String getDefaultFavoriteName(int index) { return "Portable Favorite " + (index + 1); }

    @Override
    public void saveFavorite(int index, String name, String url, int stationId) {
        ItemStack stack = getStack();
        // The local write is guarded by m_41619_, but the packet is sent either way, so the server
        // still gets the change when no radio stack was found here.
        if (!stack.m_41619_()) {
            PortableRadioItem.setFavorite(stack, index, name, url, stationId);
        }
        // Send to server to persist
        ModMessages.sendToServer(new C2SPortableFavoritePacket(slot, index, name, url, stationId));
    }

    @Override
    public void deleteFavorite(int index) {
        saveFavorite(index, getDefaultFavoriteName(index), "", 0);
    }

    @Override
    public void play(String url, int stationId) {
        RadioAudioManager.clearPortableError();
        // Optimistic local update
        ItemStack stack = getStack();
        // URL, station id and playing flag are written together so the item's stored state agrees
        // with the request before any server reply.
        if (!stack.m_41619_()) {
            PortableRadioItem.setUrl(stack, url);
            PortableRadioItem.setStationId(stack, stationId);
            PortableRadioItem.setPlaying(stack, true);
        }
        ModMessages.sendToServer(new C2SPortableControlPacket(slot, url, stationId, true));
    }

    @Override
    public void stop(String url) {
        RadioAudioManager.clearPortableError();
        // Optimistic local update
        ItemStack stack = getStack();
        if (!stack.m_41619_()) {
            PortableRadioItem.setUrl(stack, url);
            PortableRadioItem.setPlaying(stack, false);
        }
        // The station id is read back from the stack, so stop resends the last stored station
        // rather than taking one as an argument.
        int stationId = PortableRadioItem.getStationId(stack);
        ModMessages.sendToServer(new C2SPortableControlPacket(slot, url, stationId, false));
    }

    @Override
    public int getStationId() { return PortableRadioItem.getStationId(getStack()); }

    @Override
    public boolean isAutoPlay() { return PortableRadioItem.isAutoPlay(getStack()); }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        ItemStack stack = getStack();
        if (!stack.m_41619_()) {
            PortableRadioItem.setAutoPlay(stack, autoPlay);
        }
        ModMessages.sendToServer(new C2SPortableSettingsPacket(slot, autoPlay));
    }

    // ─── Runtime state (client-side only) ──────────────────────────────────

    // Only return non-null if this thread belongs to our slot
    private RadioAudioManager.RadioThread ownThread() {
        // Only one portable thread exists at a time; e.g. if it plays slot 5, a target for slot 2
        // reports inactive with an empty station and song.
        RadioAudioManager.RadioThread t = RadioAudioManager.portableThread;
        return (t != null && t.getSlot() == slot) ? t : null;
    }

    @Override
    public boolean isActive() { return ownThread() != null; }

    @Override
    public boolean isLoading() { RadioAudioManager.RadioThread t = ownThread(); return t != null && t.isLoading(); }

    @Override
    public String getStationName() { RadioAudioManager.RadioThread t = ownThread(); return t != null ? t.getStationName() : ""; }

    @Override
    public String getCurrentSong() { RadioAudioManager.RadioThread t = ownThread(); return t != null ? t.getCurrentSong() : ""; }

    /**
     * With no thread bound to this slot, the URL stored on the item is returned instead of an
     * empty string.
     */
    @Override
    public String getPlayingUrl() { RadioAudioManager.RadioThread t = ownThread(); return t != null ? t.getUrlString() : PortableRadioItem.getUrl(getStack()); }

    @Override
    public String getError() {
        // Only pull the error if it belongs to this item's URL
        String currentUrl = PortableRadioItem.getUrl(getStack());
        // The error shows only when the stored URL is non-empty and equals the failed one; after a
        // failure on one URL and a switch to another, the result is empty.
        if (!currentUrl.isEmpty() && currentUrl.equals(RadioAudioManager.portableFailedUrl)) {
            return RadioAudioManager.portableError;
        }
        return "";
    }

    @Override
    public boolean isPortable() { return true; }
}
