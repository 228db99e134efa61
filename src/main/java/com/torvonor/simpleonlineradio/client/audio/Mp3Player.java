/*
 * Plays an MP3 stream with the library Player one frame at a time, so the loop can check the
 * playing flag between frames. stop() ends playback by clearing that flag and closing the player
 * and the ICY stream. Player exposes no volume control, so a static initializer opens up its
 * private audio device field and that device's private source-line field through reflection.
 * applyVolume then sets MASTER_GAIN on that line in decibels, once after the first frame and again
 * on every setVolume call.
 */
package com.torvonor.simpleonlineradio.client.audio;

import com.torvonor.simpleonlineradio.shadow.javazoom.jl.player.JavaSoundAudioDevice;
import com.torvonor.simpleonlineradio.shadow.javazoom.jl.player.Player;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

public class Mp3Player implements IRadioPlayer {

    /**
     * Resolved once per class; if either lookup fails, fieldsInitialized stays false and volume
     * changes do nothing.
     */
    private static Field audioField;
    private static Field sourceField;
    private static boolean fieldsInitialized = false;

    static {
        try {
            audioField = Player.class.getDeclaredField("audio");
            audioField.setAccessible(true);
            sourceField = JavaSoundAudioDevice.class.getDeclaredField("source");
            sourceField.setAccessible(true);
            fieldsInitialized = true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private final InputStream in;
    private final IcyInputStream icyStream;
    private Player player;

    private float volume = 1.0f;
    private boolean playing = false;
    private boolean audioStarted = false;

    public Mp3Player(InputStream in, IcyInputStream icyStream) {
        this.in = in;
        this.icyStream = icyStream;
    }

    @Override
    public void play() throws Exception {
        this.player = new Player(in);
        this.playing = true;

        boolean isFirstFrame = true;
        while (playing && player != null && !player.isComplete()) {
            // Decodes and plays a single frame, so stop() takes effect within one frame.
            player.play(1);

            // Volume is applied only after the first frame; before that the line may still be
            // null, and applyVolume would skip it.
            if (isFirstFrame) {
                applyVolume();
                audioStarted = true;
                isFirstFrame = false;
            }
        }
    }

    @Override
    public void stop() {
        this.playing = false;
        this.audioStarted = false;

        if (player != null) {
            try {
                this.player.close();
            } catch (Exception ignored) {}
        }
        if (icyStream != null) {
            try { icyStream.close(); } catch (Exception ignored) {}
        }
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    @Override
    public String getStationName() {
        return icyStream != null ? icyStream.getStationName() : "";
    }

    @Override
    public String getSongTitle() {
        return icyStream != null ? icyStream.getCurrentSong() : "";
    }

    @Override
    public boolean isAudioPlaying() {
        return audioStarted;
    }

    private void applyVolume() {
        if (player == null || !fieldsInitialized) return;

        try {
            Object device = audioField.get(player);
            // Only the JavaSound device carries a source line; with any other device the volume is
            // left unchanged.
            if (device instanceof JavaSoundAudioDevice) {
                SourceDataLine line = (SourceDataLine) sourceField.get(device);

                if (line != null && line.isOpen() && line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                    FloatControl control = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
                    // Same curve as the AAC player: 0.25 gives about -12.04 dB, and 0 is clamped
                    // to -80 dB.
                    float dB = (float) (Math.log10(Math.max(volume, 0.0001f)) * 20.0);
                    control.setValue(dB);
                }
            }
        } catch (Exception ignored) {}
    }
}
