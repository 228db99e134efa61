/*
 * Plays an Ogg stream of Vorbis audio. play() frames pages with a sync state and treats each
 * serial number as one logical stream. A stream needs three intact header packets first; without
 * them, its pages are skipped. A sound line is then opened at the stream's rate and channel count,
 * and Vorbis synthesis output is converted from float to 16-bit PCM for that line. Titles come
 * from comment headers, with ICY metadata preferred. stop() may run on another thread and shares
 * the volatile flags and line with the loop.
 */
package com.torvonor.simpleonlineradio.client.audio;

import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.Packet;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.Page;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.StreamState;
import com.torvonor.simpleonlineradio.shadow.jcraft.jogg.SyncState;
import com.torvonor.simpleonlineradio.shadow.jcraft.jorbis.Block;
import com.torvonor.simpleonlineradio.shadow.jcraft.jorbis.Comment;
import com.torvonor.simpleonlineradio.shadow.jcraft.jorbis.DspState;
import com.torvonor.simpleonlineradio.shadow.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

public class OggPlayer implements IRadioPlayer {

  private static final int BUFFER_BYTES = 4096;

  private final InputStream in;
  private final IcyInputStream icyStream;
  private volatile SourceDataLine line;
  private volatile float volume = 1.0f;
  private volatile boolean playing = false;
  private volatile boolean audioStarted = false;
  private volatile boolean softwareVolume = false;
  private volatile String songTitle = "";

  public OggPlayer(InputStream in, IcyInputStream icyStream) {
    this.in = in;
    this.icyStream = icyStream;
  }

  @Override
  public void play() throws Exception {
    SyncState oy = new SyncState();
    oy.init();

    playing = true;
    Page og = new Page();
    boolean havePage = nextPage(oy, og);

    while (playing && havePage) {
      int serial = og.serialno();
      StreamState os = new StreamState();
      os.init(serial);
      os.pagein(og);

      Info vi = new Info();
      Comment vc = new Comment();
      Packet op = new Packet();
      // Counts the three Vorbis headers (identification, comment, setup) that must all arrive
      // before synthesis can start.
      int headers = 0;

      while (headers < 3 && playing) {
        int result = os.packetout(op);
        if (result == 1) {
          // The title is taken here, before headerin, so the stream's own comment header supplies
          // it.
          if (isCommentPacket(op)) songTitle = readTitle(op);
          // A rejected header or a gap in the packet sequence (packetout < 0) leaves headers below
          // 3, and the stream is dropped.
          if (vi.synthesis_headerin(vc, op) >= 0) { headers++; continue; }
          break;
        }
        if (result < 0) break;
        // Header packets can span several pages. A new serial or end of input at this point also
        // abandons the stream.
        havePage = nextPage(oy, og);
        if (!havePage || og.serialno() != serial) break;
        os.pagein(og);
      }

      // This logical stream is dropped: its remaining pages are skipped, so the next pass starts
      // from the first page with a new serial.
      if (headers < 3) {
        os.clear();
        while (havePage && og.serialno() == serial) havePage = nextPage(oy, og);
        continue;
      }

      // The line is opened once per logical stream, so a chained stream with another rate or
      // channel count gets a matching line; openLine closes the previous line first.
      openLine(vi.rate, vi.channels);

      DspState vd = new DspState();
      Block vb = new Block(vd);
      vd.synthesis_init(vi);
      vb.init(vd);

      // synthesis_pcmout fills pcm[0] with one float array per channel and fills index with each
      // channel's start offset. synthesis_read then marks those samples as consumed so the next
      // call returns new ones.
      float[][][] pcm = new float[1][][];
      int[] index = new int[vi.channels];

      decoding:
      while (playing) {
        while (playing && os.packetout(op) == 1) {
          // A return of 0 means an audio block. Otherwise, a comment packet arriving mid-stream
          // refreshes the title.
          if (vb.synthesis(op) == 0) {
            vd.synthesis_blockin(vb);
          } else if (isCommentPacket(op)) {
            songTitle = readTitle(op);
          }
          int samples;
          while ((samples = vd.synthesis_pcmout(pcm, index)) > 0) {
            write(toPcm(pcm[0], index, samples, vi.channels));
            vd.synthesis_read(samples);
          }
        }

        if (!playing) break decoding;
        havePage = nextPage(oy, og);
        if (!havePage || og.serialno() != serial) break decoding;
        os.pagein(og);
      }

      os.clear();
      vb.clear();
      vd.clear();
    }

    oy.clear();
  }

  /**
   * Reads from in until a whole page is framed and retries after resync skips. An empty or failed
   * read, or a stop, ends with false.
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

  /**
   * Matches a Vorbis comment header: first byte 3, then 'v' as the second byte, with more than 7
   * bytes in total.
   */
  private static boolean isCommentPacket(Packet op) {
    return op.bytes > 7
        && (op.packet_base[op.packet] & 1) == 1
        && (op.packet_base[op.packet] & 0xff) == 3
        && op.packet_base[op.packet + 1] == 'v';
  }

  /**
   * Copies the packet, then reads from position 7, past the type byte and the six-byte marker. It
   * walks the vendor string and the length-prefixed UTF-8 entries, keeping the last TITLE and
   * ARTIST values.
   */
  private static String readTitle(Packet op) {
    byte[] data = new byte[op.bytes];
    System.arraycopy(op.packet_base, op.packet, data, 0, op.bytes);

    int position = 7;
    int vendorLength = readInt(data, position);
    // Rejects vendor lengths that would leave no room for the 4-byte entry count.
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

      if (entry.length() > 6 && entry.regionMatches(true, 0, "TITLE=", 0, 6)) {
        title = entry.substring(6);
      } else if (entry.length() > 7 && entry.regionMatches(true, 0, "ARTIST=", 0, 7)) {
        artist = entry.substring(7);
      }
    }

    if (title.isEmpty()) return "";
    return artist.isEmpty() ? title : artist + " - " + title;
  }

  /**
   * A little-endian 32-bit read that returns -1 past the end, which the negative-length checks in
   * readTitle reject.
   */
  private static int readInt(byte[] data, int position) {
    if (position + 4 > data.length) return -1;
    return (data[position] & 0xff)
        | ((data[position + 1] & 0xff) << 8)
        | ((data[position + 2] & 0xff) << 16)
        | ((data[position + 3] & 0xff) << 24);
  }

  /**
   * Converts planar floats into interleaved 16-bit little-endian samples. 0.5 becomes 16383, and
   * 1.2 gives 39320, which is clamped to 32767.
   */
  private static byte[] toPcm(float[][] pcm, int[] index, int samples, int channels) {
    byte[] out = new byte[samples * channels * 2];
    int position = 0;

    for (int i = 0; i < samples; i++) {
      for (int channel = 0; channel < channels; channel++) {
        int sample = (int) (pcm[channel][index[channel] + i] * 32767f);
        if (sample > 32767) sample = 32767;
        if (sample < -32768) sample = -32768;
        out[position++] = (byte) sample;
        out[position++] = (byte) (sample >> 8);
      }
    }

    return out;
  }

  /**
   * Clearing playing ends both loops, and the line is detached before it is closed so write()
   * finds none. The input is closed as well.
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
    String icy = icyStream.getCurrentSong();
    return (icy != null && !icy.isEmpty()) ? icy : songTitle;
  }

  @Override
  public boolean isAudioPlaying() {
    return audioStarted;
  }

  /**
   * The line buffer holds two seconds of audio (rate * channels * 4 bytes). Software volume is
   * chosen again for each new line, depending on whether it has MASTER_GAIN.
   */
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
    l.open(format, rate * channels * 4);
    l.start();
    softwareVolume = !l.isControlSupported(FloatControl.Type.MASTER_GAIN);
    line = l;
    applyVolume();
    // stop() may have run while the line was opening, and found no line to close.
    if (!playing) stop();
  }

  /**
   * Empty blocks are skipped, so audioStarted becomes true only once real samples reach the line.
   */
  private void write(byte[] pcm) {
    SourceDataLine l = line;
    if (l == null || pcm.length == 0) return;
    if (softwareVolume) scale(pcm, volume);
    l.write(pcm, 0, pcm.length);
    audioStarted = true;
  }

  /**
   * Each signed little-endian sample is multiplied by volume and truncated, so at 0.5 a sample of
   * 1000 becomes 500.
   */
  private static void scale(byte[] pcm, float volume) {
    for (int i = 0; i + 1 < pcm.length; i += 2) {
      int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
      sample = (int) (sample * volume);
      pcm[i] = (byte) sample;
      pcm[i + 1] = (byte) (sample >> 8);
    }
  }

  private void applyVolume() {
    SourceDataLine l = line;
    if (l == null || softwareVolume) return;
    FloatControl control = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
    // 20 * log10 turns linear volume into decibels, so 0.5 is about -6.02 dB and the 0.0001 floor
    // gives -80 dB.
    float dB = (float) (20 * Math.log10(Math.max(volume, 0.0001f)));
    control.setValue(dB);
  }
}
