// Stand-in for a sound card (stubs/): an output line that plays 16-bit PCM at real-time pace, optionally into a WAV file.
package standin.sound;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.io.RandomAccessFile;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

public final class SoundLine implements SourceDataLine {
    /**
     * The gain can be set and read back but never scales the bytes counted or recorded to the WAV
     * file, whereas MASTER_GAIN on a javax.sound output line changes the loudness of what is
     * played.
     */
    private final Gain gain = new Gain();
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean open;
    private volatile Thread opener;
    private volatile AudioFormat format;
    private volatile Path wavFile;
    private RandomAccessFile wav;
    private boolean started;
    private int bufferSize;
    private double bytesPerSecond, buffered, played;
    private long written, generation, last;

    SoundLine() {}

    public Thread opener() { return opener; }
    public AudioFormat format() { return format; }
    public synchronized long bytesWritten() { return written; }
    public float gain() { return gain.getValue(); }
    public Path wavFile() { return wavFile; }

    @Override public void open() {
        open(new AudioFormat(44100, 16, 2, true, false));
    }

    @Override public void open(AudioFormat format) { open(format, AudioSystem.NOT_SPECIFIED); }

    @Override public synchronized void open(AudioFormat format, int bufferSize) {
        if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || format.getSampleSizeInBits() != 16 || format.getChannels() < 1
                || format.getFrameSize() != 2 * format.getChannels() || !(format.getSampleRate() > 0))
            throw new IllegalArgumentException("Only 16-bit signed PCM is supported, not " + format);
        if (open) {
            if (!format.matches(this.format)) throw new IllegalStateException("Line already open with " + this.format);
            return;
        }
        float frameRate = format.getFrameRate() > 0 ? format.getFrameRate() : format.getSampleRate();
        int frame = format.getFrameSize();
        bytesPerSecond = frameRate * frame;
        this.bufferSize = bufferSize > 0 ? Math.max(frame, bufferSize - bufferSize % frame) : Math.max(1, (int) (frameRate / 2)) * frame;
        this.format = format;
        opener = Thread.currentThread();
        started = false;
        buffered = played = 0;
        written = 0;
        last = System.nanoTime();
        int n = SoundDevice.register(this);
        String dir = System.getProperty("standin.sound.dir");
        wav = null;
        wavFile = null;
        if (dir != null && !dir.isEmpty()) {
            try {
                Files.createDirectories(Paths.get(dir));
                for (int k = 1; wav == null; k++) {
                    Path p = Paths.get(dir, k == 1 ? "line-" + n + ".wav" : "line-" + n + "-" + k + ".wav");
                    try {
                        Files.createFile(p);
                        wav = new RandomAccessFile(p.toFile(), "rw");
                        wavFile = p;
                    } catch (FileAlreadyExistsException e) { /* try the next name */ }
                }
                wav.write(header(0).array());
            } catch (IOException e) {
                System.err.println("standin.sound: cannot record line " + n + ": " + e);
                wav = null;
            }
        }
        open = true;
    }

    private ByteBuffer header(long dataSize) {
        int ch = format.getChannels(), rate = Math.round(format.getSampleRate());
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) ch).putInt(rate).putInt(rate * ch * 2).putShort((short) (ch * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt((int) dataSize);
        return b.flip();
    }

    @Override public int write(byte[] b, int off, int len) {
        synchronized (this) {
            if (!open) return 0;
            if (len % format.getFrameSize() != 0) throw new IllegalArgumentException("Illegal request to write non-integral number of frames (" + len + " bytes)");
            if (off < 0 || len < 0 || off + len > b.length) throw new ArrayIndexOutOfBoundsException("off " + off + ", len " + len + ", length " + b.length);
            int frame = format.getFrameSize(), chunk = Math.max(frame, bufferSize / 4 - bufferSize / 4 % frame), done = 0;
            long gen = generation;
            while (done < len && open && gen == generation) {
                advance();
                int room = (int) (bufferSize - Math.ceil(buffered));
                room -= room % frame;
                int want = Math.min(len - done, chunk);
                if (room >= want) {
                    int n = Math.min(room, len - done);
                    record(b, off + done, n);
                    buffered += n;
                    written += n;
                    done += n;
                    continue;
                }
                try {
                    if (started) wait(Math.max(1, (long) Math.ceil((want - room) * 1000 / bytesPerSecond)));
                    else wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return done;
        }
    }

    private void record(byte[] b, int off, int len) {
        if (wav == null) return;
        byte[] copy = java.util.Arrays.copyOfRange(b, off, off + len);
        if (format.isBigEndian()) for (int i = 0; i + 1 < len; i += 2) { byte t = copy[i]; copy[i] = copy[i + 1]; copy[i + 1] = t; }
        try {
            wav.write(copy);
        } catch (IOException e) {
            System.err.println("standin.sound: recording to " + wavFile + " stopped: " + e);
            closeWav();
        }
    }

    private void closeWav() {
        if (wav == null) return;
        try (RandomAccessFile file = wav) {
            file.seek(0);
            file.write(header(file.length() - 44).array());
        } catch (IOException e) {
            System.err.println("standin.sound: cannot finish " + wavFile + ": " + e);
        }
        wav = null;
    }

    private void advance() {
        long now = System.nanoTime();
        if (started && buffered > 0) {
            double d = Math.min(buffered, (now - last) * bytesPerSecond / 1e9);
            buffered -= d;
            played += d;
        }
        last = now;
    }

    @Override public synchronized void drain() {
        while (open) {
            advance();
            if (buffered <= 0) return;
            try {
                wait(started ? Math.max(1, (long) Math.ceil(buffered * 1000 / bytesPerSecond)) : 0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override public synchronized void flush() { advance(); buffered = 0; generation++; notifyAll(); }
    @Override public synchronized void start() { advance(); started = true; notifyAll(); }
    @Override public synchronized void stop() { advance(); started = false; generation++; notifyAll(); }

    @Override public synchronized void close() {
        if (!open) return;
        advance();
        open = false;
        started = false;
        generation++;
        closeWav();
        notifyAll();
    }

    @Override public boolean isOpen() { return open; }
    @Override public synchronized boolean isRunning() { return open && started; }
    @Override public synchronized boolean isActive() { advance(); return open && started && buffered > 0; }
    @Override public AudioFormat getFormat() { return format != null ? format : new AudioFormat(44100, 16, 2, true, false); }
    @Override public synchronized int getBufferSize() { return bufferSize; }

    @Override public synchronized int available() {
        if (!open) return 0;
        advance();
        int room = (int) (bufferSize - Math.ceil(buffered));
        return room - room % format.getFrameSize();
    }

    @Override public int getFramePosition() { return (int) getLongFramePosition(); }
    @Override public synchronized long getLongFramePosition() { if (open) advance(); return format == null ? 0 : (long) (played / format.getFrameSize()); }
    @Override public synchronized long getMicrosecondPosition() { if (open) advance(); return format == null ? 0 : (long) (played * 1e6 / bytesPerSecond); }
    @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    @Override public Line.Info getLineInfo() { return SoundDevice.LINE_INFO; }
    @Override public Control[] getControls() { return new Control[] {gain}; }
    @Override public boolean isControlSupported(Control.Type type) { return type == FloatControl.Type.MASTER_GAIN; }

    @Override public Control getControl(Control.Type type) {
        if (type != FloatControl.Type.MASTER_GAIN) throw new IllegalArgumentException("Unsupported control type: " + type);
        return gain;
    }

    /**
     * Listeners are stored but never called, so opening, starting, stopping and closing send no
     * LineEvent, unlike a javax.sound line, which tells its listeners of OPEN, START, STOP and
     * CLOSE.
     */
    @Override public void addLineListener(LineListener listener) { listeners.add(listener); }
    @Override public void removeLineListener(LineListener listener) { listeners.remove(listener); }

    private static final class Gain extends FloatControl {
        Gain() { super(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB"); }
        @Override public synchronized void setValue(float value) { super.setValue(value); }
        @Override public synchronized float getValue() { return super.getValue(); }
    }
}
