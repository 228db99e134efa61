// Stand-in for a sound card (stubs/): the service that makes the stand-in sound device known to javax.sound.sampled.
package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class SoundDeviceProvider extends MixerProvider {
    @Override public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {SoundDevice.INFO}; }

    @Override public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(SoundDevice.INFO)) return SoundDevice.INSTANCE;
        throw new IllegalArgumentException("Mixer not supported: " + info);
    }
}
