/*
 * Adapts a RadioBlockEntity to IRadioTarget. Favourites and settings are read from the entity's
 * public fields, and each change updates those fields locally and then sends a packet so the
 * server can persist it. Runtime status comes from RadioAudioManager.ACTIVE_RADIOS and errors from
 * RadioErrorManager, both keyed by the block's m_58899_ value, which also addresses every packet.
 */
package com.torvonor.simpleonlineradio.menu;

import com.torvonor.simpleonlineradio.block.entity.RadioBlockEntity;
import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.client.audio.RadioErrorManager;
import com.torvonor.simpleonlineradio.network.ModMessages;
import com.torvonor.simpleonlineradio.network.packet.C2SFavoriteUpdatePacket;
import com.torvonor.simpleonlineradio.network.packet.C2SRadioControlPacket;
import com.torvonor.simpleonlineradio.network.packet.C2SSettingsUpdatePacket;

public class BlockRadioTarget implements IRadioTarget {
    private final RadioBlockEntity blockEntity;

    public BlockRadioTarget(RadioBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    @Override
    public String getUrl() { return blockEntity.currentUrl; }

    /**
     * The index goes straight into the entity's arrays, so an index outside their length throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public String getFavoriteName(int index) { return blockEntity.favoriteNames[index]; }

    @Override
    public String getFavoriteUrl(int index) { return blockEntity.favoriteUrls[index]; }

    @Override
    public int getFavoriteStationId(int index) { return blockEntity.favoriteIds[index]; }

    @Override
    public String getDefaultFavoriteName(int index) { return "Block Favorite " + (index + 1); }

    @Override
    public void saveFavorite(int index, String name, String url, int stationId) {
        // Fields are set before the packet is sent, so the menu shows the new favourite without
        // waiting for the server.
        blockEntity.favoriteNames[index] = name;
        blockEntity.favoriteUrls[index] = url;
        blockEntity.favoriteIds[index] = stationId;
        // Send to server to persist
        ModMessages.sendToServer(new C2SFavoriteUpdatePacket(blockEntity.m_58899_(), index, name, url, stationId));
    }

    @Override
    public void deleteFavorite(int index) {
        // Deleting is a save of the default label, an empty URL and station id 0, so it also
        // reaches the server.
        saveFavorite(index, getDefaultFavoriteName(index), "", 0);
    }

    @Override
    public void play(String url, int stationId) {
        // Clearing the stored error first keeps a message from an earlier failed stream from
        // showing; unlike the portable target, no local fields change here, and the packet carries
        // the flag true.
        RadioErrorManager.clearError(blockEntity.m_58899_());
        ModMessages.sendToServer(new C2SRadioControlPacket(blockEntity.m_58899_(), url, stationId, true));
    }

    @Override
    public void stop(String url) {
        RadioErrorManager.clearError(blockEntity.m_58899_());
        // Stop reuses the entity's current station id and sends the flag false.
        ModMessages.sendToServer(new C2SRadioControlPacket(blockEntity.m_58899_(), url, blockEntity.currentStationId, false));
    }

    @Override
    public int getStationId() { return blockEntity.currentStationId; }

    @Override
    public boolean isAutoPlay() { return blockEntity.autoPlay; }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        blockEntity.autoPlay = autoPlay;
        ModMessages.sendToServer(new C2SSettingsUpdatePacket(blockEntity.m_58899_(), autoPlay));
    }

    @Override
    public boolean isActive() { return RadioAudioManager.ACTIVE_RADIOS.containsKey(blockEntity.m_58899_()); }

    @Override
    public boolean isLoading() {
        RadioAudioManager.RadioThread t = RadioAudioManager.ACTIVE_RADIOS.get(blockEntity.m_58899_());
        return t != null && t.isLoading();
    }

    @Override
    public String getStationName() {
        RadioAudioManager.RadioThread t = RadioAudioManager.ACTIVE_RADIOS.get(blockEntity.m_58899_());
        return t != null ? t.getStationName() : "";
    }

    @Override
    public String getCurrentSong() {
        RadioAudioManager.RadioThread t = RadioAudioManager.ACTIVE_RADIOS.get(blockEntity.m_58899_());
        return t != null ? t.getCurrentSong() : "";
    }

    @Override
    public String getPlayingUrl() {
        RadioAudioManager.RadioThread t = RadioAudioManager.ACTIVE_RADIOS.get(blockEntity.m_58899_());
        return t != null ? t.getUrlString() : "";
    }

    @Override
    public String getError() { return RadioErrorManager.getError(blockEntity.m_58899_()); }

    @Override
    public boolean isPortable() { return false; }
}
