package com.torvonor.simpleonlineradio.client.audio;

/**
 * Common surface of the audio players (mp3/aac).
 */
public interface IRadioPlayer {

    /** Blocks the calling thread until the stream ends (or was stopped). */
    void play() throws Exception;

    /** Callable from another thread; ends playback and closes the stream. */
    void stop();

    /**
     * Linear factor where 1.0 is full level. Players turn it into decibel gain or sample scaling.
     */
    void setVolume(float volume);

    String getStationName();

    String getSongTitle();

    boolean isAudioPlaying();
}
