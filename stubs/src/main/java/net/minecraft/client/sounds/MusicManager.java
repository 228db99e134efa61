// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.client.sounds;

public class MusicManager {
    private boolean playing = true;

    public void m_120186_() { playing = false; }

    public void startPlaying() { playing = true; }

    public boolean isPlaying() { return playing; }
}
