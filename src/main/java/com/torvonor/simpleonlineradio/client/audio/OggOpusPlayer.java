/*
 * Plays an Ogg stream of Opus audio. play() frames pages with a sync state and treats each serial
 * number as one logical stream. An OpusHead packet builds a decoder and opens a 48 kHz sound line,
 * and OpusTags sets a fallback song title. Later packets decode to 16-bit PCM, which is written to
 * the line once the header's pre-skip has been spent. stop() may run on another thread, and it
 * shares the volatile flags and the line with the decoding loop.
 */
package com.torvonor.simpleonlineradio.client.audio;

import com.torvonor.simpleonlineradio.shadow.concentus.OpusDecoder;
import com.torvonor.simpleonlineradio.shadow.concentus.OpusException;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.Packet;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.Page;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.StreamState;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.SyncState;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

public class OggOpusPlayer implements IRadioPlayer {

  private static final int BUFFER_BYTES = 4096;
  private static final int SAMPLE_RATE = 48000;
  /**
   * The largest Opus frame is 120 ms at 48 kHz, so 48 * 120 = 5760 samples per channel; this is
   * the capacity passed to each decode call.
   */
  private static final int MAX_FRAME = SAMPLE_RATE / 1000 * 120;

  private final InputStream in;
  private final IcyInputStream icyStream;
  /**
   * Each user reads this once into a local, so a stop() that nulls it between two uses cannot
   * cause a null dereference.
   */
  private volatile SourceDataLine line;
  private volatile float volume = 1.0f;
  private volatile boolean playing = false;
  private volatile boolean audioStarted = false;
  private volatile boolean softwareVolume = false;
  private volatile String songTitle = "";

  public OggOpusPlayer(InputStream in, IcyInputStream icyStream) {
    this.in = in;
    this.icyStream = icyStream;
  }

  @Override
  public void play() throws Exception {
    SyncState oy = new SyncState();
    oy.init();

    playing = true;
    Page og = new Page();
    Packet op = new Packet();
    boolean havePage = nextPage(oy, og);

    // Each pass handles one logical stream. When the inner loop meets a page with another serial,
    // og already holds that page and the next pass starts from it.
    while (playing && havePage) {
      int serial = og.serialno();
      StreamState os = new StreamState();
      os.init(serial);
      os.pagein(og);

      // These are reset for each stream, so a chained stream must send its own OpusHead before its
      // audio is decoded; packets before it are ignored.
      OpusDecoder decoder = null;
      short[] pcm = null;
      int channels = 2;
      int skip = 0;

      while (playing) {
        while (playing && os.packetout(op) == 1) {
          byte[] data = new byte[op.bytes];
          System.arraycopy(op.packet_base, op.packet, data, 0, op.bytes);

          if (startsWith(data, "OpusHead")) {
            // The channel count is header byte 9 and the pre-skip is bytes 10-11, little-endian,
            // so bytes 0x38 0x01 give 312 samples to drop. Short headers fall back to stereo with
            // no skip.
            channels = data.length > 9 ? data[9] & 0xff : 2;
            skip = data.length > 11 ? (data[10] & 0xff) | ((data[11] & 0xff) << 8) : 0;
            pcm = new short[MAX_FRAME * Math.max(channels, 1)];
            try {
              decoder = new OpusDecoder(SAMPLE_RATE, channels);
            } catch (OpusException e) {
              decoder = null;
            }
            if (decoder != null) openLine(SAMPLE_RATE, channels);
          } else if (startsWith(data, "OpusTags")) {
            songTitle = readTitle(data);
          } else if (decoder != null) {
            int samples;
            try {
              // A packet that fails to decode counts as zero samples and is dropped rather than
              // ending playback.
              samples = decoder.decode(data, 0, data.length, pcm, 0, MAX_FRAME, false);
            } catch (OpusException e) {
              samples = 0;
            }
            int offset = 0;
            // Pre-skip is spent across packets. With skip 312 and a 960-sample packet, offset
            // becomes 312, skip becomes 0, and 648 frames are written.
            if (skip > 0 && samples > 0) {
              offset = Math.min(skip, samples);
              skip -= offset;
            }
            if (samples > offset) {
              write(pcm, offset, samples, channels);
            }
          }
        }

        if (!playing) break;
        havePage = nextPage(oy, og);
        // End of input or a new serial ends this stream; the outer loop then stops or starts the
        // new one.
        if (!havePage || og.serialno() != serial) break;
        os.pagein(og);
      }

      os.clear();
    }

    oy.clear();
  }

  /**
   * Returns true with og filled, or false once input runs out or playing is cleared. pageout gives
   * 1 for a page and a negative value after skipping bytes to resync, which is retried. It gives 0
   * when it needs more data, which is then read in chunks of up to BUFFER_BYTES.
   */
  private boolean nextPage(SyncState oy, Page og) throws IOException {
    while (playing) {
      int result = oy.pageout(og);
      if (result == 1) return true;
      if (result < 0) continue;
      int offset = oy.buffer(BUFFER_BYTES);
      int read = in.read(oy.data, offset, BUFFER_BYTES);
      if (read <= 0) return false;
      oy.wrote(read);
    }
    return false;
  }

  private static boolean startsWith(byte[] data, String text) {
    if (data.length < text.length()) return false;
    for (int i = 0; i < text.length(); i++) {
      if (data[i] != (byte) text.charAt(i)) return false;
    }
    return true;
  }

  /**
   * Reads the 8-byte marker, a 32-bit vendor length and string, a 32-bit entry count, then
   * length-prefixed UTF-8 entries. It returns "Artist - Title", the title alone, or an empty
   * string when there is no title or the layout is cut short.
   */
  private static String readTitle(byte[] data) {
    int position = 8;
    int vendorLength = readInt(data, position);
    // The vendor length must leave at least four bytes after the vendor string for the entry
    // count.
    if (vendorLength < 0 || vendorLength > data.length - position - 8) return "";

    position += 4 + vendorLength;
    int count = readInt(data, position);
    if (count < 0) return "";
    position += 4;

    String title = "";
    String artist = "";

    for (int i = 0; i < count && position + 4 <= data.length; i++) {
      int length = readInt(data, position);
      position += 4;
      if (length < 0 || length > data.length - position) break;

      String entry = new String(data, position, length, StandardCharsets.UTF_8);
      position += length;

      // Keys match case-insensitively, an empty value is ignored, and a later TITLE or ARTIST
      // replaces an earlier one.
      if (entry.length() > 6 && entry.regionMatches(true, 0, "TITLE=", 0, 6)) {
        title = entry.substring(6);
      } else if (entry.length() > 7 && entry.regionMatches(true, 0, "ARTIST=", 0, 7)) {
        artist = entry.substring(7);
      }
    }

    if (title.isEmpty()) return "";
    return artist.isEmpty() ? title : artist + " - " + title;
  }

  private static int readInt(byte[] data, int position) {
    if (position + 4 > data.length) return -1;
    return (data[position] & 0xff)
        | ((data[position + 1] & 0xff) << 8)
        | ((data[position + 2] & 0xff) << 16)
        | ((data[position + 3] & 0xff) << 24);
  }

  private void write(short[] pcm, int offset, int samples, int channels) {
    SourceDataLine l = line;
    if (l == null) return;

    // Each frame takes two bytes per channel, so 648 stereo frames make 2592 bytes.
    byte[] bytes = new byte[(samples - offset) * channels * 2];
    int position = 0;

    for (int i = offset; i < samples; i++) {
      for (int channel = 0; channel < channels; channel++) {
        short sample = pcm[(i * channels) + channel];
        bytes[position++] = (byte) sample;
        bytes[position++] = (byte) (sample >> 8);
      }
    }

    if (softwareVolume) scale(bytes, volume);
    l.write(bytes, 0, bytes.length);
    audioStarted = true;
  }

  private static void scale(byte[] pcm, float volume) {
    for (int i = 0; i + 1 < pcm.length; i += 2) {
      int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
      sample = (int) (sample * volume);
      pcm[i] = (byte) sample;
      pcm[i + 1] = (byte) (sample >> 8);
    }
  }

  private void openLine(int rate, int channels) throws Exception {
    SourceDataLine current = line;
    if (current != null) {
      try {
        current.stop();
        current.flush();
        current.close();
      } catch (Exception ignored) {}
      line = null;
    }

    AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
    SourceDataLine l = AudioSystem.getSourceDataLine(format);
    // The buffer holds two seconds of 16-bit audio: 48000 * 2 * 4 = 384000 bytes for stereo.
    l.open(format, rate * channels * 4);
    l.start();
    softwareVolume = !l.isControlSupported(FloatControl.Type.MASTER_GAIN);
    line = l;
    applyVolume();
    // stop() may have run while the line was opening, and found no line to close.
    if (!playing) stop();
  }

  private void applyVolume() {
    SourceDataLine l = line;
    if (l == null || softwareVolume) return;
    FloatControl control = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
    // Converts linear volume to decibels, so 0.5 gives about -6.02 dB. The 0.0001 floor keeps zero
    // or negative volume away from log10 and maps it to -80 dB.
    float dB = (float) (20 * Math.log10(Math.max(volume, 0.0001f)));
    control.setValue(dB);
  }

  /**
   * Clearing playing ends the decoding loops, and the line is detached before it is closed so
   * write() no longer finds it. The input stream is closed too.
   */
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
      } catch (Exception ignored) {}
    }
    try { in.close(); } catch (Exception ignored) {}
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
    // ICY metadata from the connection wins; the OpusTags title is used only while it is null or
    // empty.
    String icy = icyStream.getCurrentSong();
    return (icy != null && !icy.isEmpty()) ? icy : songTitle;
  }

  @Override
  public boolean isAudioPlaying() {
    return audioStarted;
  }
}
