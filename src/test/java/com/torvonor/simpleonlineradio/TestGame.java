package com.torvonor.simpleonlineradio;

import standin.Game;
import standin.radio.RadioServices;
import standin.sound.SoundDevice;
import standin.sound.SoundLine;

/** Starts the stand-in radio services, points the mod's API setting at them, then starts the game. */
final class TestGame {
    static Game start() {
        System.setProperty("simpleonlineradio.apiRoot", RadioServices.start().url("api/sor/"));
        return Game.start();
    }

    /** The sound line the thread opened last. */
    static SoundLine lineOpenedBy(Thread thread) {
        return SoundDevice.lines().stream().filter(l -> l.opener() == thread).reduce((a, b) -> b).orElseThrow();
    }
}
