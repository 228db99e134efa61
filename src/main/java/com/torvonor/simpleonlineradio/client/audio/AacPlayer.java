/*
 * Decodes an ADTS-framed AAC stream frame by frame and writes 16-bit little-endian PCM to a Java
 * Sound line. The line is opened lazily on the first decoded frame, once the sample rate and
 * channel count are known. play() runs the decode loop on the calling thread, while stop(),
 * setVolume() and the getters may run on others. For that reason the shared state is volatile and
 * each method copies line into a local once. Volume goes to the line's MASTER_GAIN in decibels
 * when supported; otherwise each PCM buffer is scaled in software before it is written.
 */
package com.torvonor.simpleonlineradio.client.audio;

import com.torvonor.simpleonlineradio.shadow.jaad.SampleBuffer;
import com.torvonor.simpleonlineradio.shadow.jaad.aac.Decoder;
import com.torvonor.simpleonlineradio.shadow.jaad.adts.ADTSDemultiplexer;

import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * Streaming AAC player: decodes ADTS frames and plays the PCM through a {@link SourceDataLine}
 * that stop() closes from another thread.
 */
public class AacPlayer implements IRadioPlayer {

    private final InputStream in;
    private final IcyInputStream icyStream;
    /**
     * Reused for every frame; decodeFrame overwrites its data, and only the play() thread touches
     * it.
     */
    private final SampleBuffer buffer = new SampleBuffer();

    /**
     * Null until the first frame opens it, and set back to null by stop().
     */
    private volatile SourceDataLine line;
    private volatile float volume = 1.0f;
    private volatile boolean playing = false;
    /**
     * Becomes true after the first non-empty PCM write and is cleared by stop(); this is what
     * isAudioPlaying() reports.
     */
    private volatile boolean audioStarted = false;
    /**
     * Decided once when the line opens, from whether that line offers MASTER_GAIN.
     */
    private volatile boolean softwareVolume = false;

    public AacPlayer(InputStream in, IcyInputStream icyStream) {
        this.in = in;
        this.icyStream = icyStream;
        this.buffer.setBigEndian(false); // matches the little-endian line format
    }

    @Override
    public void play() throws Exception {
        ADTSDemultiplexer demux = new ADTSDemultiplexer(in);
        Decoder decoder = Decoder.create(demux.getDecoderInfo());
        playing = true;

        byte[] frame;
        while (playing && (frame = demux.readNextFrame()) != null) {
            decoder.decodeFrame(frame, buffer);
            // Only the first frame opens the line, so its rate and channel count fix the format
            // for the rest of the stream.
            if (line == null) {
                openLine(buffer.getSampleRate(), buffer.getChannels());
            }
            write(buffer.getData());
        }
    }

    @Override
    public void stop() {
        playing = false;
        audioStarted = false;
        // Taking a local copy and nulling the field first means a concurrent write() or
        // applyVolume() sees either the old line or null, never a half-closed field.
        SourceDataLine l = line;
        line = null;
        if (l != null) {
            try {
                l.stop();
                l.flush();
                l.close();
            } catch (Exception ignored) {}
        }
        try {
            in.close();
        } catch (Exception ignored) {}
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    @Override
    public String getStationName() {
        return icyStream.getStationName();
    }

    @Override
    public String getSongTitle() {
        return icyStream.getCurrentSong();
    }

    @Override
    public boolean isAudioPlaying() {
        return audioStarted;
    }

    private void openLine(int rate, int channels) throws Exception {
        AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
        SourceDataLine l = AudioSystem.getSourceDataLine(format);
        // Buffer size is rate × channels × 4 bytes, which is two seconds of 2-byte samples; for
        // example, 44100 Hz stereo gives 352800 bytes against 176400 bytes per second.
        l.open(format, rate * channels * 4 /* ~2 s of 16-bit audio */);
        l.start();
        softwareVolume = !l.isControlSupported(FloatControl.Type.MASTER_GAIN);
        // Published only after softwareVolume is set, so write() never pairs this line with a
        // stale mode.
        line = l;
        // Applies any volume that was set before the line existed.
        applyVolume();
        // stop() may have run while the line was opening, and found no line to close.
        if (!playing) stop();
    }

    private void write(byte[] pcm) {
        SourceDataLine l = line;
        if (l == null || pcm.length == 0) return;
        if (softwareVolume) scale(pcm, volume);
        // Blocks while the line's buffer is full, which paces decoding to playback speed.
        l.write(pcm, 0, pcm.length);
        audioStarted = true;
    }

    private static void scale(byte[] pcm, float volume) {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Rebuilds a signed little-endian sample. For example, bytes 0x00, 0x80 give -32768;
            // at volume 0.5 that becomes -16384, written back as 0x00, 0xC0.
            int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            sample = (int) (sample * volume);
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
    }

    private void applyVolume() {
        SourceDataLine l = line;
        if (l == null || softwareVolume) return;
        FloatControl control = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
        // Converts linear volume to gain as 20·log10(v); 0.5 gives about -6.02 dB, and 0 is
        // clamped to 0.0001, giving -80 dB.
        float dB = (float) (Math.log10(Math.max(volume, 0.0001f)) * 20.0);
        control.setValue(dB);
    }
}
