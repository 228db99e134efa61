// Stand-in for a sound card (stubs/): one mixer offering 16-bit signed PCM output lines, with a record of every line opened.
package standin.sound;

import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public final class SoundDevice implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in Sound Device", "standin", "Plays PCM in real time into nothing or WAV files", "1.0") {};
    static final SoundDevice INSTANCE = new SoundDevice();
    static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true)},
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private static final List<SoundLine> LINES = new ArrayList<>();
    private static int opens;
    private volatile boolean open;

    private SoundDevice() {}

    /** Every line opened so far, in opening order. */
    public static List<SoundLine> lines() {
        synchronized (LINES) { return new ArrayList<>(LINES); }
    }

    static int register(SoundLine line) {
        synchronized (LINES) {
            if (!LINES.contains(line)) LINES.add(line);
            return ++opens;
        }
    }

    @Override public Mixer.Info getMixerInfo() { return INFO; }
    @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE_INFO}; }
    @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
    @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
    @Override public boolean isLineSupported(Line.Info info) { return info != null && info.matches(LINE_INFO); }

    @Override public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) throw new IllegalArgumentException("Line not supported: " + info);
        return new SoundLine();
    }

    @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
    @Override public Line[] getSourceLines() { return lines().stream().filter(SoundLine::isOpen).toArray(Line[]::new); }
    @Override public Line[] getTargetLines() { return new Line[0]; }
    @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("Synchronization not supported"); }
    @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("Synchronization not supported"); }
    @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    @Override public void open() { open = true; }
    @Override public void close() { open = false; }
    @Override public boolean isOpen() { return open; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type control) { return false; }
    @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("Unsupported control type: " + control); }
    /**
     * Listeners are dropped, so none is ever told of this mixer opening or closing, whereas a
     * javax.sound line sends OPEN and CLOSE events to its listeners.
     */
    @Override public void addLineListener(LineListener listener) {}
    @Override public void removeLineListener(LineListener listener) {}
}
