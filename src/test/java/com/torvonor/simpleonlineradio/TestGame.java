package com.torvonor.simpleonlineradio;

import standin.Game;
import standin.radio.RadioServices;

/** Starts the stand-in radio services, points the mod's API setting at them, then starts the game. */
final class TestGame {
    static Game start() {
        System.setProperty("simpleonlineradio.apiRoot", RadioServices.start().url("api/sor/"));
        return Game.start();
    }
}
