/*
 * Plays a live HLS radio stream: a daemon producer thread fetches segment bytes and the thread
 * that calls play() decodes them. The constructor follows master playlists down to a media
 * playlist, marks all but the last three segments as seen and keeps those as the starting point.
 * Segments pass through a two-slot blocking queue. The consumer skips ID3 tags, detects ADTS AAC,
 * MP3 or MPEG-TS data, decodes it to 16-bit little-endian PCM and writes it to a SourceDataLine
 * opened on the first decoded frame. The volatile playing flag is shared by both threads and
 * stop(), and ends both loops when cleared.
 */
package com.torvonor.simpleonlineradio.client.audio.hls;

import com.torvonor.simpleonlineradio.ModInfo;
import com.torvonor.simpleonlineradio.client.audio.IRadioPlayer;
import com.torvonor.simpleonlineradio.shadow.jaad.SampleBuffer;
import com.torvonor.simpleonlineradio.shadow.jaad.aac.Decoder;
import com.torvonor.simpleonlineradio.shadow.jaad.adts.ADTSDemultiplexer;
import com.torvonor.simpleonlineradio.shadow.javazoom.jl.decoder.Bitstream;
import com.torvonor.simpleonlineradio.shadow.javazoom.jl.decoder.BitstreamException;
import com.torvonor.simpleonlineradio.shadow.javazoom.jl.decoder.DecoderException;
import com.torvonor.simpleonlineradio.shadow.javazoom.jl.decoder.Header;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

public class HlsPlayer implements IRadioPlayer {

    /**
     * At most two downloaded segments wait for decoding; put() blocks the producer beyond that, so
     * downloads stay at most two segments ahead of playback.
     */
    private static final int QUEUE_DEPTH = 2;
    /**
     * Line buffer length in seconds; openLine multiplies it by bytes per second, so 44100 Hz
     * stereo gives 44100 * 2 * 2 * 8 = 1,411,200 bytes.
     */
    private static final int LINE_SECONDS = 8;
    /**
     * Playback starts this many segments before the newest, so with ten listed segments it begins
     * at index 7.
     */
    private static final int START_BEHIND = 2;

    private final String playlistUrl;
    private final List<String> startSegments;
    /**
     * Segment URLs already downloaded or skipped at start; after construction only the producer
     * thread touches it.
     */
    private final Set<String> seen = new HashSet<>();
    private final BlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(QUEUE_DEPTH);
    private final MpegTsDemuxer demuxer = new MpegTsDemuxer();
    private final SampleBuffer buffer = new SampleBuffer();

    private Decoder decoder;
    private volatile SourceDataLine line;
    private volatile float volume = 1.0f;
    private volatile boolean playing = false;
    private volatile boolean audioStarted = false;
    private volatile boolean softwareVolume = false;
    private volatile String currentSong = "";
    /**
     * Refreshed on every playlist refetch; sets how long the producer sleeps when nothing new is
     * listed.
     */
    private double targetDuration;
    /**
     * Consecutive producer failures; reset after each successful segment download.
     */
    private int failures;
    /**
     * Set by toAudio for each segment and read by decode to choose the MP3 or AAC path.
     */
    private MpegTsDemuxer.AudioType audioType = MpegTsDemuxer.AudioType.UNKNOWN;

    public HlsPlayer(String url) throws Exception {
        // Little-endian output matches the AudioFormat that openLine requests.
        buffer.setBigEndian(false);
        this.playlistUrl = resolveVariant(url);
        HlsPlaylist playlist = HlsPlaylist.parse(playlistUrl, fetchText(playlistUrl));
        this.targetDuration = playlist.getTargetDuration();
        List<String> segments = playlist.getSegments();
        if (segments.isEmpty()) throw new IOException("empty playlist");

        // With 5 segments, start = max(0, 5 - 1 - 2) = 2: segments 0 and 1 are marked seen, 2 to 4
        // are played first.
        int start = Math.max(0, segments.size() - 1 - START_BEHIND);
        seen.addAll(segments.subList(0, start));
        this.startSegments = new ArrayList<>(segments.subList(start, segments.size()));
    }

    /**
     * Compares only the part before any query string, case-insensitively, so a path ending in
     * "Live.M3U8?t=1" counts as a playlist.
     */
    public static boolean isPlaylistUrl(String urlString) {
        String path = urlString.toLowerCase();
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        return path.endsWith(".m3u8");
    }

    @Override
    public void play() throws Exception {
        playing = true;
        Thread producer = new Thread(this::produce, "SOR-HLS");
        producer.setDaemon(true);
        producer.start();

        try {
            while (playing) {
                byte[] segment;
                try {
                    // The one-second timeout lets the loop notice playing being cleared by stop()
                    // or by the producer even when no segment arrives.
                    segment = queue.poll(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (segment == null) continue;

                byte[] audio = toAudio(segment);
                if (audio != null) decode(audio);
            }
        } finally {
            // Interrupt wakes a producer blocked in queue.put() or sleeping between refetches, also
            // when decoding or opening the line threw.
            producer.interrupt();
        }
    }

    private void produce() {
        // Walks the pending list one download at a time; once exhausted, the playlist is refetched
        // and only unseen URLs are kept.
        List<String> pending = new ArrayList<>(startSegments);
        int index = 0;
        while (playing) {
            try {
                if (index >= pending.size()) {
                    HlsPlaylist playlist = HlsPlaylist.parse(playlistUrl, fetchText(playlistUrl));
                    targetDuration = playlist.getTargetDuration();
                    pending = new ArrayList<>();
                    for (String segment : playlist.getSegments()) {
                        if (!seen.contains(segment)) pending.add(segment);
                    }
                    index = 0;
                    if (pending.isEmpty()) {
                        // forget only segments that have left the playlist
                        if (seen.size() > 512) seen.retainAll(new HashSet<>(playlist.getSegments()));
                        // Waits a quarter of the target duration before refetching, e.g. 1500 ms
                        // for a 6-second target.
                        Thread.sleep((long) (targetDuration * 250));
                        continue;
                    }
                }

                String segment = pending.get(index++);
                byte[] data = fetchBytes(segment);
                // Marked seen only after the download succeeds, so a failed segment is tried again
                // if the refetched playlist still lists it.
                seen.add(segment);
                failures = 0;
                // Blocks while both queue slots are full; the interrupt from play() ends the wait
                // through InterruptedException.
                queue.put(data);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                index = Integer.MAX_VALUE; // force a playlist refetch
                // Three failures in a row end playback: clearing playing makes play() return
                // within one poll timeout.
                if (++failures >= 3) {
                    playing = false;
                    return;
                }
            }
        }
    }

    private byte[] toAudio(byte[] data) {
        // Sniffs the first bytes after any ID3 tags; returns the audio bytes to decode, or null
        // when the data is too short, empty or unrecognised.
        int i = skipId3(data);
        if (i + 2 > data.length) return null;

        // ADTS sync: 0xFF then a second byte with the top four bits set and layer bits zero, e.g.
        // 0xF1 & 0xF6 = 0xF0. Tested first because ADTS headers also pass the MP3 mask.
        if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xF6) == 0xF0) {
            audioType = MpegTsDemuxer.AudioType.AAC;
            return Arrays.copyOfRange(data, i, data.length);
        }
        // MPEG audio frame sync: the top three bits of the second byte set, e.g. 0xFB.
        if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xE0) == 0xE0) {
            audioType = MpegTsDemuxer.AudioType.MP3;
            return Arrays.copyOfRange(data, i, data.length);
        }
        // 0x47 is the MPEG-TS packet sync byte; the demuxer also reports the carried audio type
        // and any ID3 tag it found.
        if ((data[i] & 0xFF) == 0x47) {
            byte[] audio = demuxer.demux(data);
            audioType = demuxer.getAudioType();
            byte[] tag = demuxer.takeId3Tag();
            if (tag != null) updateSong(tag, 0, tag.length);
            return audio.length > 0 ? audio : null;
        }
        return null;
    }

    /**
     * Walks consecutive ID3v2 tags; the size is a synchsafe integer of four 7-bit bytes, so 00 00
     * 02 01 gives (2 << 7) | 1 = 257 and a tag length of 267, plus 10 when flag 0x10 announces a
     * footer. The result may pass the array end, which toAudio treats as no audio.
     */
    private int skipId3(byte[] data) {
        int i = 0;
        while (i + 10 <= data.length && data[i] == 'I' && data[i + 1] == 'D' && data[i + 2] == '3') {
            int size = ((data[i + 6] & 0x7F) << 21) | ((data[i + 7] & 0x7F) << 14)
                    | ((data[i + 8] & 0x7F) << 7) | (data[i + 9] & 0x7F);
            int tagLength = 10 + size + ((data[i + 5] & 0x10) != 0 ? 10 : 0);
            // Length is capped so a tag claiming more bytes than remain is parsed only up to the
            // array end.
            updateSong(data, i, Math.min(tagLength, data.length - i));
            i += tagLength;
        }
        return i;
    }

    private void updateSong(byte[] data, int offset, int length) {
        String title = Id3Metadata.title(data, offset, length);
        // A tag without a title keeps the previous song.
        if (!title.isEmpty()) currentSong = title;
    }

    private void decode(byte[] audio) throws Exception {
        if (audioType == MpegTsDemuxer.AudioType.MP3) {
            decodeMp3(audio);
            return;
        }

        // A new demultiplexer per segment, but the AAC decoder is built from the first segment's
        // decoder info and reused afterwards.
        ADTSDemultiplexer demux = new ADTSDemultiplexer(new ByteArrayInputStream(audio));
        if (decoder == null) decoder = Decoder.create(demux.getDecoderInfo());

        try {
            byte[] frame;
            // Checking playing per frame lets stop() end decoding within one frame.
            while (playing && (frame = demux.readNextFrame()) != null) {
                decoder.decodeFrame(frame, buffer);
                // The line takes the rate and channel count of the first decoded frame; later
                // changes do not reopen it.
                if (line == null) openLine(buffer.getSampleRate(), buffer.getChannels());
                write(buffer.getData());
            }
        } catch (EOFException e) {
            // end of segment
        }
    }

    private void decodeMp3(byte[] audio) throws Exception {
        // Each segment gets a fresh bitstream and decoder; closeFrame must follow each frame
        // before the next readFrame.
        Bitstream bitstream = new Bitstream(new ByteArrayInputStream(audio));
        com.torvonor.simpleonlineradio.shadow.javazoom.jl.decoder.Decoder decoder =
                new com.torvonor.simpleonlineradio.shadow.javazoom.jl.decoder.Decoder();
        try {
            Header header;
            while (playing && (header = bitstream.readFrame()) != null) {
                com.torvonor.simpleonlineradio.shadow.javazoom.jl.decoder.SampleBuffer samples =
                        (com.torvonor.simpleonlineradio.shadow.javazoom.jl.decoder.SampleBuffer) decoder.decodeFrame(header, bitstream);
                if (line == null) openLine(samples.getSampleFrequency(), samples.getChannelCount());
                write(pcm(samples));
                bitstream.closeFrame();
            }
        } catch (BitstreamException | DecoderException | RuntimeException e) {
            // damaged or truncated — drop the rest of the segment
        }
    }

    /**
     * Packs signed 16-bit samples as little-endian bytes, low byte first: 0x1234 becomes 0x34,
     * 0x12. Only the filled length of the buffer is used.
     */
    private static byte[] pcm(com.torvonor.simpleonlineradio.shadow.javazoom.jl.decoder.SampleBuffer samples) {
        short[] samplesBuffer = samples.getBuffer();
        int length = samples.getBufferLength();
        byte[] pcm = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            pcm[i * 2] = (byte) samplesBuffer[i];
            pcm[i * 2 + 1] = (byte) (samplesBuffer[i] >> 8);
        }
        return pcm;
    }

    private void openLine(int rate, int channels) throws Exception {
        AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
        SourceDataLine l = AudioSystem.getSourceDataLine(format);
        // Format is signed 16-bit little-endian, matching the bytes that pcm() and the AAC buffer
        // produce.
        l.open(format, rate * channels * 2 * LINE_SECONDS);
        l.start();
        // Without a master gain control, volume is applied by scaling samples in write().
        softwareVolume = !l.isControlSupported(FloatControl.Type.MASTER_GAIN);
        // Assigned after softwareVolume is set, so write() never sees the line before the volume
        // mode is known.
        line = l;
        applyVolume();
        // stop() may have run while the line was opening, and found no line to close.
        if (!playing) stop();
    }

    private void write(byte[] pcm) {
        // Reads the volatile line once so stop() nulling it mid-call cannot cause a null
        // dereference.
        SourceDataLine l = line;
        if (l == null || pcm.length == 0) return;
        if (softwareVolume) scale(pcm, volume);
        l.write(pcm, 0, pcm.length); // blocking: throttles to realtime
        audioStarted = true;
    }

    /**
     * Reads each signed little-endian sample, multiplies and stores the low 16 bits: 0x00 0x40
     * (16384) at volume 0.5 becomes 8192, 0x00 0x20.
     */
    private static void scale(byte[] pcm, float volume) {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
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
        // Linear volume to decibels: 0.5 gives about -6.02 dB; zero is clamped to 0.0001, giving
        // -80 dB.
        float dB = (float) (Math.log10(Math.max(volume, 0.0001f)) * 20.0);
        control.setValue(dB);
    }

    /**
     * Follows preferred variant or audio URLs for at most four hops; returns the first playlist
     * that names none, or the fourth hop's URL unchecked.
     */
    private static String resolveVariant(String urlString) throws Exception {
        String current = urlString;
        for (int depth = 0; depth < 4; depth++) {
            HlsPlaylist playlist = HlsPlaylist.parse(current, fetchText(current));
            String variant = playlist.preferredPlaylistUrl();
            if (variant == null) return current;
            current = variant;
        }
        return current;
    }

    private static HttpURLConnection open(String urlString) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setRequestProperty("User-Agent", "SimpleOnlineRadioMod/" + ModInfo.getVersion());
        connection.setConnectTimeout(5000);
        // Five-second connect and read timeouts turn a stalled server into an exception the
        // producer counts as a failure.
        connection.setReadTimeout(5000);
        return connection;
    }

    private static String fetchText(String urlString) throws Exception {
        HttpURLConnection connection = open(urlString);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] fetchBytes(String urlString) throws Exception {
        HttpURLConnection connection = open(urlString);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void stop() {
        playing = false;
        audioStarted = false;
        SourceDataLine l = line;
        line = null;
        if (l != null) {
            try {
                l.stop();
                l.flush();
                l.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    @Override
    public String getStationName() {
        return "";
    }

    @Override
    public String getSongTitle() {
        return currentSong;
    }

    @Override
    public boolean isAudioPlaying() {
        return audioStarted;
    }
}
