/*
 * Describes a controllable radio, either a block or a portable item, as indexed favourites, play
 * and stop commands, an auto-play setting and read-only playback status.
 */
package com.torvonor.simpleonlineradio.menu;

public interface IRadioTarget {
    String getUrl();
    String getFavoriteName(int index);
    String getFavoriteUrl(int index);
    int getFavoriteStationId(int index);
    /**
     * Label a cleared favourite reverts to.
     */
    String getDefaultFavoriteName(int index);

    void saveFavorite(int index, String name, String url, int stationId);
    void deleteFavorite(int index);

    void play(String url, int stationId);
    void stop(String url);

    boolean isAutoPlay();
    void setAutoPlay(boolean autoPlay);

    boolean isActive();
    boolean isLoading();
    String getStationName();
    String getCurrentSong();
    String getPlayingUrl();

    int getStationId();
    String getError();
    boolean isPortable();
}
