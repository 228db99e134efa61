/*
 * Covers stream decoding through RadioAudioManager.syncState for each format, two direct player
 * cases for Ogg and AAC, and error reporting on radio screens. assertPlays starts all given
 * streams before waiting, so they decode side by side. It then measures each tone with
 * dominantFrequency in the WAV file of the line that radio's thread opened. Every synced position
 * is kept in started so stopAll can sync it off after the test, along with closing the screen,
 * clearing slot 0 and clearing the portable error.
 */
package com.torvonor.simpleonlineradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvonor.simpleonlineradio.client.audio.AacPlayer;
import com.torvonor.simpleonlineradio.client.audio.IRadioPlayer;
import com.torvonor.simpleonlineradio.client.audio.OggPlayer;
import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.client.audio.RadioErrorManager;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.Packet;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.Page;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.StreamState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.radio.RadioServices;
import standin.sound.SoundLine;

/**
 * Every stream format plays through RadioAudioManager as the sync packet starts it: the thread
 * leaves Loading, the expected station and song show, and the WAV the sound device wrote holds the
 * clip's tone. Stream errors reach the screen and the HUD.
 */
class StreamFormatsTest {
    private final Game game = TestGame.start();
    private final RadioServices services = RadioServices.start();
    private final List<BlockPos> started = new ArrayList<>();

    /**
     * hz is the expected tone. Station and song are the expected metadata, empty where the stream
     * carries none.
     */
    private record Stream(String path, int hz, String station, String song) { }

    @AfterEach
    void stopAll() {
        started.forEach(pos -> RadioAudioManager.syncState(pos, "", false));
        game.closeScreen();
        game.clearSlot(0);
        game.tick();
        RadioAudioManager.clearPortableError();
    }

    /** Starts every stream at once, each at its own position, then checks each of them. */
    private void assertPlays(Stream... streams) throws Exception {
        for (int i = 0; i < streams.length; i++) {
            // Positions run east from x = 1000 in start order, so three streams in one call get
            // 1000, 1001 and 1002.
            BlockPos pos = new BlockPos(1000 + started.size(), 64, 0);
            started.add(pos);
            RadioAudioManager.syncState(pos, services.url(streams[i].path()), true);
        }
        for (int i = 0; i < streams.length; i++) {
            Stream stream = streams[i];
            // started.size() - streams.length + i picks the positions this call added, in the
            // order they were started.
            RadioAudioManager.RadioThread thread = RadioAudioManager.ACTIVE_RADIOS.get(started.get(started.size() - streams.length + i));
            game.tickUntil(() -> !thread.isLoading() && thread.getCurrentSong().equals(stream.song()), 10_000);
            assertEquals(stream.station(), thread.getStationName(), stream.path());
            SoundLine line = TestGame.lineOpenedBy(thread);
            // Bytes in one second of audio are frame rate × frame size; at 44100 frames of 4 bytes
            // that is 176400. Waiting for more than this leaves audio beyond the 0.2 s the
            // frequency count skips.
            int oneSecond = (int) (line.format().getFrameRate() * line.format().getFrameSize());
            game.tickUntil(() -> line.bytesWritten() > oneSecond, 10_000);
            // The measured tone may be off by 5 % of the expected one, for example 440 ± 22 Hz.
            assertEquals(stream.hz(), dominantFrequency(Files.readAllBytes(line.wavFile()), line.format().getChannels(),
                    line.format().getSampleRate()), stream.hz() * 0.05, stream.path());
        }
    }

    /** Zero crossings (with a little hysteresis) of the first channel, after the first 0.2 s. */
    private static double dominantFrequency(byte[] wav, int channels, float rate) {
        // Skips the 44-byte WAV header and reads 16-bit little-endian samples.
        ByteBuffer data = ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        int frames = (wav.length - 44) / (2 * channels), skip = (int) (rate * 0.2), crossings = 0, sign = 0;
        for (int i = skip; i < frames; i++) {
            // wrap only moves the buffer's position, so absolute getShort indexes still count from
            // the start of the array, which is why 44 is added. Adding i × 2 × channels reaches
            // frame i's first-channel sample.
            short s = data.getShort(44 + i * 2 * channels);
            // Samples between −200 and 200 keep the previous sign, so noise around zero is not
            // counted as a crossing.
            int now = s > 200 ? 1 : s < -200 ? -1 : sign;
            if (sign != 0 && now != sign) crossings++;
            sign = now;
        }
        // Each cycle crosses zero twice: 704 crossings over 0.8 s give 704 / 2 / 0.8 = 440 Hz.
        return crossings / 2.0 / ((frames - skip) / rate);
    }

    @Test
    void mp3AndAacWithIcyMetadata() throws Exception {
        assertPlays(new Stream("stream/mp3", 440, "Test Tone FM", "Test Artist - Sine 440"),
                new Stream("stream/aac", 660, "AAC Tone Radio", "Test Artist - Sine 660"));
    }

    @Test
    void oggVorbisFlacAndOpusTakeTheSongFromTheStreamComments() throws Exception {
        assertPlays(new Stream("stream/vorbis", 770, "Vorbis Tone Radio", "Vorbis Artist - Vorbis Song"),
                new Stream("stream/flac", 880, "FLAC Tone Radio", "Flac Artist - Flac Song"),
                new Stream("stream/opus", 990, "Opus Tone Radio", "Opus Artist - Opus Song"));
    }

    @Test
    void hlsMasterAndMediaPlaylistsOfTsAacTsMp3AndRawAdtsWithAnId3Title() throws Exception {
        // These HLS streams carry no station name. Only the ADTS playlist gives a song, taken from
        // its ID3 title.
        assertPlays(new Stream("hls/master.m3u8", 1100, "", ""),
                new Stream("hls/mp3.m3u8", 1210, "", ""),
                new Stream("hls/adts.m3u8", 1320, "", "HLS Title"));
    }

    @Test
    void plsAndM3uPlaylistsPlayTheirFirstStream() throws Exception {
        // Both playlists resolve to a stream with the mp3 tone and metadata.
        assertPlays(new Stream("playlist.pls", 440, "Test Tone FM", "Test Artist - Sine 440"),
                new Stream("playlist.m3u", 440, "Test Tone FM", "Test Artist - Sine 440"));
    }

    /** The player's play() on its own thread, as the radio thread runs it; the thread once play() returned or after the timeout. */
    private static Thread playFor(IRadioPlayer player, long millis) throws Exception {
        Thread thread = new Thread(() -> {
            try {
                player.play();
            } catch (Exception e) {
                // A failure in play() ends this thread with an unchecked exception. join waits at
                // most millis, so callers check isAlive to learn whether play() returned.
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        thread.join(millis);
        return thread;
    }

    private static byte[] media(String name) throws Exception {
        return RadioServices.class.getClassLoader().getResourceAsStream("standin/radio/" + name).readAllBytes();
    }

    @Test
    void anOggStreamWhoseHeadersDoNotDecodeIsSkippedForTheNextChainedOne() throws Exception {
        // One page of its own serial: an identification header of an unknown Vorbis version
        StreamState broken = new StreamState();
        broken.init(1);
        Packet header = new Packet();
        header.packet_base = new byte[] {1, 'v', 'o', 'r', 'b', 'i', 's', 9, 9, 9, 9};
        header.bytes = header.packet_base.length;
        header.b_o_s = 1;
        broken.packetin(header);
        Page page = new Page();
        // flush emits the broken header as a page. Its header and body bytes go first and the real
        // Ogg file follows, making a chained stream.
        broken.flush(page);
        ByteArrayOutputStream ogg = new ByteArrayOutputStream();
        ogg.write(page.header_base, page.header, page.header_len);
        ogg.write(page.body_base, page.body, page.body_len);
        ogg.write(media("tone770.ogg"));

        OggPlayer player = new OggPlayer(new ByteArrayInputStream(ogg.toByteArray()), null);
        Thread thread = playFor(player, 10_000);
        // Whether play() has ended is read before stop is called, so it reflects the input running
        // out.
        boolean ended = !thread.isAlive();
        player.stop();
        assertTrue(ended, "play() returns at the end of the input");
        assertTrue(TestGame.lineOpenedBy(thread).bytesWritten() > 8000 * 2, "the chained stream played");
    }

    @Test
    void anAacPlayerStoppedWhileItDecodesItsFirstFrameLeavesNoLineOpen() throws Exception {
        AacPlayer[] player = new AacPlayer[1];
        // The ADTS header is read a byte at a time; the first block read is a frame, after play() has begun
        player[0] = new AacPlayer(new ByteArrayInputStream(media("tone660.aac")) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Every block read first calls stop, so stop lands while play() decodes its first
                // frame.
                player[0].stop();
                return super.read(b, off, len);
            }
        }, null);
        Thread thread = playFor(player[0], 5_000);
        assertFalse(TestGame.lineOpenedBy(thread).isOpen());
    }

    @Test
    void streamErrorsShowOnTheScreenAndTheHud() {
        BlockPos silent = new BlockPos(1100, 64, 0), ts = new BlockPos(1140, 64, 0);
        game.moveTo(1098.5, 64, 0.5);
        game.face(Direction.EAST);
        for (BlockPos pos : List.of(silent, ts)) game.place(pos, game.item("simpleonlineradio:radio"));
        try {
            // The player moves next to each block before using it.
            game.moveTo(1138.5, 64, 0.5);
            game.useBlock(ts);
            game.type("URL", services.url("stream/ts"));
            game.click("▶");
            game.tickUntil(() -> game.screenText().containsAll(List.of("Status: Error", "Radio: " + RadioErrorManager.UNSUPPORTED_ERROR)), 5_000);
            game.closeScreen();

            game.moveTo(1098.5, 64, 0.5);
            game.useBlock(silent);
            game.type("URL", services.url("stream/silent"));
            game.click("▶");
            // One tick after play, the silent stream is still Loading. Within eight seconds it
            // turns into the timeout error, both on the screen and as the HUD's single line.
            game.tick();
            assertTrue(game.screenText().contains("Status: Loading"));
            game.tickUntil(() -> game.screenText().contains("Status: Error"), 8_000);
            assertTrue(game.screenText().contains("Radio: " + RadioErrorManager.TIMEOUT_ERROR));
            assertEquals(List.of(RadioErrorManager.TIMEOUT_ERROR), game.hudText());
            game.closeScreen();
        } finally {
            game.breakBlock(silent);
            game.breakBlock(ts);
        }

        // Something that is not audio, or a stream that ends at once, fails a portable radio
        game.give(0, game.item("simpleonlineradio:portable_radio"));
        game.select(0);
        // Each path reopens the screen with useItem, because the loop closes it at the end. Each
        // must end in the load error on both the screen and the HUD.
        for (String path : List.of("page.html", "stream/empty")) {
            game.useItem();
            game.click("X");
            game.type("URL", services.url(path));
            game.click("▶");
            game.tickUntil(() -> game.screenText().contains("Radio: " + RadioErrorManager.LOAD_ERROR), 5_000);
            assertEquals(List.of(RadioErrorManager.LOAD_ERROR), game.hudText());
            game.closeScreen();
        }
    }
}
