package com.torvonor.simpleonlineradio.client.audio;

import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.Packet;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.Page;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.StreamState;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.SyncState;
import com.torvonor.simpleonlineradio.shadow.jflac.FLACDecoder;
import com.torvonor.simpleonlineradio.shadow.jflac.PCMProcessor;
import com.torvonor.simpleonlineradio.shadow.jflac.metadata.StreamInfo;
import com.torvonor.simpleonlineradio.shadow.jflac.util.ByteData;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays Ogg FLAC streams: demuxes the Ogg bitstream, decodes each FLAC stream, and plays through SourceDataLine.
 * The IcyInputStream supplies the station name and, when present, the song title.
 */
public class OggFlacPlayer implements IRadioPlayer {

    private static final int BUFFER_BYTES = 4096;

    /**
     * 1 MiB pipe. Once the decoder lags by that much, demux blocks on write.
     */
    private static final int PIPE_BYTES = 1 << 20;

    private final InputStream in;
    private final IcyInputStream icyStream;

    /**
     * Capacity 1 makes a handoff: demux cannot queue the next stream's pipe until the player has
     * taken the current one.
     */
    private final BlockingQueue<PipedInputStream> sessions = new ArrayBlockingQueue<>(1);

    private volatile SourceDataLine line;
    private volatile float volume = 1.0f;
    private volatile boolean playing = false;
    private volatile boolean audioStarted = false;
    private volatile boolean softwareVolume = false;
    private volatile boolean demuxFinished = false;
    private volatile int bitsPerSample = 16;

    private volatile String songTitle = "";

    public OggFlacPlayer(InputStream in, IcyInputStream icy) {
        this.in = in;
        this.icyStream = icy;
    }

    @Override
    public void play() throws Exception {
        playing = true;

        // This thread pulls Ogg packets and forwards FLAC data to decoder
        // sessions, one per logical stream.
        Thread demux = new Thread(this::demux);
        demux.setDaemon(true);
        demux.start();

        while (playing) {
            // The 200 ms poll lets a stop or a finished demux be noticed while idle.
            PipedInputStream pin = sessions.poll(200, TimeUnit.MILLISECONDS);
            if (pin != null) {
                playSession(pin);
            } else if (demuxFinished) {
                break; // no queued session and no more data coming.
            }
        }
    }

    // Decodes one FLAC stream and drains it onto the audio line.
    private void playSession(PipedInputStream pin) {
        try {
            FLACDecoder decoder = new FLACDecoder(pin);
            decoder.addPCMProcessor(new PCMProcessor() {
                @Override public void processStreamInfo(StreamInfo info) {
                    bitsPerSample = info.getBitsPerSample();
                    // If opening fails, line stays null and write drops the PCM without error.
                    try { openLine(info.getSampleRate(), info.getChannels()); } catch (Exception ignored) {}
                }
                @Override public void processPCM(ByteData data) { write(data); }
            });
            decoder.readMetadata();
            decoder.decodeFrames();
        } catch (Exception ignored) {
            // Corrupt session
        }
    }

    // Demuxes the Ogg stream on the network with libogg. Each (serial number / FLAC session) gets
    // its own pipe and the decoder for it.
    // Each serial is a separate song stream, so start a new pipe at every serial. After the last page
    // of a stream, flush pending metadata and close the pipe so the decoder sees the end of the stream.
    private void demux() {
        SyncState oy = new SyncState();
        Page og = new Page();
        Packet op = new Packet();
        oy.init();
        try {
            boolean havePage = nextPage(oy, og);

            while (playing && havePage) { // once for each song stream
                int serial = og.serialno();
                StreamState os = new StreamState();
                os.init(serial);
                // nextPage has already consumed the first page of this serial, so it must be fed
                // in before packets are read.
                os.pagein(og); // load the page that carried the stream headers.

                PipedInputStream pin = new PipedInputStream(PIPE_BYTES);
                PipedOutputStream pout = new PipedOutputStream(pin);
                // Retried every 200 ms so that stop() is noticed while waiting for the player.
                while (playing && !sessions.offer(pin, 200, TimeUnit.MILLISECONDS)) {
                    // wait for decoder
                }
                if (!playing) { closeQuietly(pout); os.clear(); return; }

                List<byte[]> metadata = new ArrayList<>();

                while (playing) {
                    while (playing && os.packetout(op) == 1) { // libogg to produce Packets
                        writePacket(pout, op, metadata);
                    }
                    if (!playing) break;
                    havePage = nextPage(oy, og);
                    // A page with another serial ends this session. It stays in og and seeds the
                    // next outer iteration.
                    if (!havePage || og.serialno() != serial) break;
                    os.pagein(og);
                }

                // Flushes here too, because a stream can end before any audio frame has flushed
                // its metadata.
                flushMetadata(pout, metadata);
                closeQuietly(pout); // EOF to decoder.
                os.clear();
                // loop again if another FLAC stream begins; nextPage returns false when the socket ends.
            }
        } catch (Exception ignored) {
            // End or corruption
        } finally {
            demuxFinished = true;
        }
    }

    private void writePacket(PipedOutputStream pout, Packet op, List<byte[]> metadata) throws IOException {
        byte[] packet = new byte[op.bytes];
        // Copied because libogg reuses the packet buffer on the next packetout.
        System.arraycopy(op.packet_base, op.packet, packet, 0, op.bytes);

        if (isFrame(packet)) {
            // Audio frame: write any pending metadata first, then the frame as is.
            flushMetadata(pout, metadata);
            pout.write(packet, 0, packet.length);
        } else if (packet.length > 12 && (packet[0] & 0xFF) == 0x7F) {
            // Ogg FLAC mapping header packet (0x7F): forward its body without
            // the 9-byte mapping prefix.
            pout.write(packet, 9, packet.length - 9);
        } else if (packet.length > 4) {
            // Other metadata blocks; a VORBIS_COMMENT block (type 4) carries the song title.
            if ((packet[0] & 0x7F) == 4) {
                songTitle = readTitle(packet);
            }
            // Defer until the next audio frame, then mark it last so jFLAC knows when
            // metadata ends.
            metadata.add(packet);
        }
        pout.flush();
    }

    // FLAC frame sync code in the first 2 bytes.
    private static boolean isFrame(byte[] packet) {
        // Accepts 0xFF then 0xF8 to 0xFB, the FLAC frame sync plus the blocking-strategy bit.
        return packet.length > 1
                && (packet[0] & 0xFF) == 0xFF
                && (packet[1] & 0xFC) == 0xF8;
    }

    // Flush all metadata blocks, and mark the last block as last-metadata.
    private static void flushMetadata(PipedOutputStream pout, List<byte[]> metadata) throws IOException {
        for (int i = 0; i < metadata.size(); i++) {
            byte[] block = metadata.get(i);
            if (i == metadata.size() - 1) {
                // The high bit of the block header is the last-metadata flag. OR keeps the type
                // bits. The array is changed in place.
                block[0] |= 0x80; // header 0x04 -> 0x84
            }
            pout.write(block, 0, block.length);
        }
        metadata.clear();
    }

    // Reads the Vorbis-comment metadata block; finds TITLE and ARTIST so ARTIST - TITLE can be displayed.
    private static String readTitle(byte[] block) {
        // Vorbis comment lengths are 32-bit little-endian. With vendorLen 10, the comment count
        // sits at byte 4+4+10 = 18. The check also reserves room for that count.
        int p = 4; // skip the FLAC metadata block header and look into the data
        int vendorLen = readInt(block, p);
        if (vendorLen < 0 || vendorLen > block.length - p - 8) return "";
        p += 4 + vendorLen;

        int count = readInt(block, p);
        if (count < 0) return "";
        p += 4;

        String title = "";
        String artist = "";
        for (int i = 0; i < count && p + 4 <= block.length; i++) {
            int len = readInt(block, p);
            p += 4;
            if (len < 0 || len > block.length - p) break;
            String comment = new String(block, p, len, StandardCharsets.UTF_8);
            p += len;
            // Matching ignores case and needs a non-empty value; if a tag repeats, the last one
            // wins.
            if (comment.length() > 6 && comment.regionMatches(true, 0, "TITLE=", 0, 6)) {
                title = comment.substring(6);
            } else if (comment.length() > 7 && comment.regionMatches(true, 0, "ARTIST=", 0, 7)) {
                artist = comment.substring(7);
            }
        }

        if (title.isEmpty()) return "";
        return artist.isEmpty() ? title : artist + " - " + title;
    }

    private static int readInt(byte[] a, int p) {
        // Returns -1 when fewer than 4 bytes remain. Lengths of 2^31 or more also come out
        // negative, and callers treat them as invalid.
        if (p + 4 > a.length) return -1;
        return (a[p] & 0xFF) | ((a[p + 1] & 0xFF) << 8) | ((a[p + 2] & 0xFF) << 16) | ((a[p + 3] & 0xFF) << 24);
    }

    // Pulls the next Ogg page, reading more input as needed.
    private boolean nextPage(SyncState oy, Page og) throws IOException {
        while (playing) {
            int got = oy.pageout(og);
            if (got == 1) return true;
            // A negative result means bytes were skipped to regain sync, so retry before reading
            // more.
            if (got < 0) continue; // resync
            int off = oy.buffer(BUFFER_BYTES);
            int n = in.read(oy.data, off, BUFFER_BYTES);
            // read blocks until data arrives; 0 or -1 ends the demux.
            if (n <= 0) return false;
            oy.wrote(n);
        }
        return false;
    }

    private void write(ByteData data) {
        SourceDataLine l = line;
        int len = data.getLen();
        if (l == null || len <= 0) return;

        byte[] out;
        // The line is always opened as 16-bit. 24-bit input keeps its two high bytes, unsigned
        // 8-bit input becomes the high byte of a signed sample, and other depths pass through.
        if (bitsPerSample == 24) {
            out = to16Bit(data.getData(), len);
        } else if (bitsPerSample == 8) {
            out = new byte[len * 2];
            for (int i = 0; i < len; i++) out[i * 2 + 1] = (byte) (data.getData()[i] ^ 0x80);
        } else {
            out = new byte[len];
            System.arraycopy(data.getData(), 0, out, 0, len);
        }

        if (softwareVolume) scale(out, volume);
        l.write(out, 0, out.length);
        // Set only after PCM has actually reached the line.
        audioStarted = true;
    }

    private static byte[] to16Bit(byte[] src, int len) {
        int frames = len / 3;
        byte[] dst = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            // Keeps the two high bytes of each little-endian 24-bit sample and drops the low byte,
            // so 6 input bytes give 4.
            dst[i * 2] = src[i * 3 + 1];
            dst[i * 2 + 1] = src[i * 3 + 2];
        }
        return dst;
    }

    private static void scale(byte[] pcm, float vol) {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // The high byte is sign-extended, giving a signed little-endian 16-bit sample. Volume
            // 0.5 turns 1000 into 500.
            int s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            s = (int) (s * vol);
            pcm[i] = (byte) s;
            pcm[i + 1] = (byte) (s >> 8);
        }
    }

    private void openLine(int sampleRate, int channels) throws Exception {
        // Each new STREAMINFO replaces the line, so a rate or channel change between songs takes
        // effect.
        SourceDataLine old = line;
        if (old != null) {
            try {
                old.stop(); old.flush(); old.close();
            } catch (Exception ignored) {}
            line = null;
        }
        AudioFormat fmt = new AudioFormat(sampleRate, 16, channels, true, false);
        SourceDataLine l = AudioSystem.getSourceDataLine(fmt);
        // 4 bytes per frame per channel is twice the 16-bit frame size, so the buffer holds about
        // 2 s: 44100 Hz stereo gives 352800 bytes.
        l.open(fmt, sampleRate * channels * 4);
        l.start();
        // Without MASTER_GAIN, volume is applied by scaling samples in write.
        softwareVolume = !l.isControlSupported(FloatControl.Type.MASTER_GAIN);
        line = l;
        applyVolume();
        // stop() may have run while the line was opening, and found no line to close.
        if (!playing) stop();
    }

    private void applyVolume() {
        SourceDataLine l = line;
        if (l == null || softwareVolume) return;
        FloatControl c = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
        // 20·log10 converts gain to dB: 0.5 gives about -6 dB. The 0.0001 floor gives -80 dB
        // instead of log10(0), which is negative infinity.
        float db = (float) (20.0 * Math.log10(Math.max(volume, 0.0001f)));
        c.setValue(db);
    }

    @Override
    public void stop() {
        playing = false;
        audioStarted = false;
        SourceDataLine l = line;
        line = null;
        if (l != null) {
            try { l.stop(); l.flush(); l.close(); } catch (Exception ignored) {}
        }
        try { in.close(); } catch (Exception ignored) {}
    }

    @Override
    public void setVolume(float volume) { this.volume = volume; applyVolume(); }

    @Override
    public String getStationName() { return icyStream.getStationName(); }

    @Override
    public String getSongTitle() {
        String icy = icyStream.getCurrentSong();
        // The ICY title wins; the Vorbis comment title is used only when ICY has none.
        return (icy != null && !icy.isEmpty()) ? icy : songTitle;
    }

    @Override
    public boolean isAudioPlaying() { return audioStarted; }

    private static void closeQuietly(PipedOutputStream out) {
        try { out.close(); } catch (IOException ignored) {}
    }
}
