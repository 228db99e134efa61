/*
 * Exercises the station browser, advanced search, voting and favorite naming from a radio block's
 * screen, plus login and logout behaviour, against a running directory service. Before each test,
 * openARadio places a new radio at its own x position and opens its screen. Afterwards, breakIt
 * makes the directory available again, closes the screen and breaks the block. Expected lists come
 * from services.stations() through expectedNames, so the assertions follow the service's data
 * rather than fixed names.
 */
package com.torvonor.simpleonlineradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvonor.simpleonlineradio.block.entity.RadioBlockEntity;
import com.torvonor.simpleonlineradio.client.api.RadioBrowserApi;
import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.client.screen.AdvancedSearchScreen;
import com.torvonor.simpleonlineradio.client.screen.RadioBrowserScreen;
import com.torvonor.simpleonlineradio.client.screen.RadioScreen;
import com.torvonor.simpleonlineradio.config.ClientConfig;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.radio.RadioServices;

/** The station browser, advanced search, votes, database names and the login messages, from the radio screen. */
class StationDirectoryTest {
    private final Game game = TestGame.start();
    private final RadioServices services = RadioServices.start();
    /**
     * Static, so it keeps counting across the instances JUnit creates per test. Each test's radio
     * lands 40 blocks further east: x = 1200, 1240, 1280 and so on.
     */
    private static int radios;
    private BlockPos pos;

    @BeforeEach
    void openARadio() {
        pos = new BlockPos(1200 + 40 * radios++, 64, 0);
        game.moveTo(pos.m_123341_() - 1.5, 64, 0.5);
        game.face(Direction.EAST);
        game.place(pos, game.item("simpleonlineradio:radio"));
        game.useBlock(pos);
    }

    @AfterEach
    void breakIt() {
        // One test turns the directory off, so it is switched back on here for later tests.
        services.directory().setAvailable(true);
        game.closeScreen();
        game.breakBlock(pos);
    }

    /** Names the directory lists for a name search ("" for all), best voted first. */
    private List<String> expectedNames(String name) {
        // Orders by votes descending, by negating them, then by id ascending. For example, two
        // stations with 10 votes and ids 3 and 1 come out id 1 first. Names are lowercased before
        // matching, so the argument must be lowercase, and "" matches every station.
        return services.stations().stream().filter(s -> s.name.toLowerCase(Locale.ROOT).contains(name))
                .sorted(Comparator.comparingInt((RadioServices.Station s) -> -s.votes).thenComparingInt(s -> s.id))
                .map(s -> s.name).toList();
    }

    private void openBrowser() {
        game.click("🔍 Browse");
        assertInstanceOf(RadioBrowserScreen.class, game.screen());
        game.tickUntil(() -> !game.screenText().contains("Loading, Please wait..."), 5_000);
    }

    private void search(String text) {
        // Empties the box before typing so the query is only the new text. The second widget
        // labelled Search, at index 1, is the one clicked to run it.
        EditBox box = (EditBox) game.widget("Search");
        box.m_94144_("");
        game.type("Search", text);
        game.click("Search", 1);
        game.tickUntil(() -> !game.screenText().contains("Loading, Please wait..."), 5_000);
    }

    /** Finds the station by name in the browser and presses its ▶, then goes back to the radio screen. */
    private void playFromBrowser(String name) {
        openBrowser();
        search(name);
        List<String> text = game.screenText();
        // Result rows follow the Search Results header. The station's last position in the text,
        // minus the header's position, minus one, picks its ▶. For example, header at 4 and name
        // at 7 gives ▶ number 2.
        game.click("▶", text.lastIndexOf(name) - text.indexOf("Search Results") - 1);
        game.click("Back");
        assertInstanceOf(RadioScreen.class, game.screen());
    }

    @Test
    void browserShowsPopularStationsPagesSearchesAndPlaysFromTheList() {
        openBrowser();
        List<String> all = expectedNames("");
        List<String> text = game.screenText();
        assertTrue(text.contains("Popular Stations"));
        // The first page holds the five best-voted stations and not the sixth.
        assertTrue(text.containsAll(all.subList(0, 5)) && !text.contains(all.get(5)), text.toString());

        game.click(">");
        game.tickUntil(() -> game.screenText().containsAll(all.subList(5, 10)), 5_000);
        assertFalse(game.screenText().contains(all.get(0)));
        game.click("<");
        game.tickUntil(() -> game.screenText().containsAll(all.subList(0, 5)), 5_000);

        search("tone");
        List<String> tone = expectedNames("tone");
        assertTrue(game.screenText().containsAll(List.of("Search Results", tone.get(0), tone.get(4))));
        game.click("▶", 1);
        RadioServices.Station second = services.stations().stream().filter(s -> s.name.equals(tone.get(1))).findFirst().orElseThrow();
        RadioBlockEntity radio = (RadioBlockEntity) game.serverLevel.m_7702_(pos);
        // Pressing the second ▶ sets the server block entity's URL, station id and playing flag
        // from that station. Back then shows the URL in the box.
        assertEquals(List.of(services.url(second.path), second.id, true), List.of(radio.currentUrl, radio.currentStationId, radio.isPlaying));
        game.click("Back");
        assertEquals(services.url(second.path), ((EditBox) game.widget("URL")).m_94155_());

        openBrowser();
        search("no such station");
        assertTrue(game.screenText().containsAll(List.of("No results found.", "Can't find your station?")));
        // An empty search offers Add Station, which opens a link confirmation. Answering No
        // returns to the browser.
        game.click("Add Station");
        assertInstanceOf(ConfirmLinkScreen.class, game.screen());
        game.click("No");
        assertInstanceOf(RadioBrowserScreen.class, game.screen());
    }

    @Test
    void browserSaysWhenTheApiIsUnavailable() {
        services.directory().setAvailable(false);
        openBrowser();
        assertTrue(game.screenText().contains("Simple Online Radio API is unavailable."));
        // With the directory off, the browser shows the unavailable message and the Advanced
        // Search widget's f_93623_ is false.
        assertFalse(game.widget("Advanced Search").f_93623_);
    }

    @Test
    void advancedSearchSuggestsAfterTypingStopsAndSearchesWithTheFilters() {
        openBrowser();
        game.click("Advanced Search");
        assertInstanceOf(AdvancedSearchScreen.class, game.screen());
        game.type("Language", "e");
        game.tickUntil(() -> game.screenText().contains("Loading suggestions..."), 2_000);
        game.tickUntil(() -> !game.widgets("German").isEmpty(), 6_000);
        // French, German and Norwegian show while Swedish does not, as no more than three
        // suggestions are listed.
        assertEquals(List.of(1, 1, 1, 0), List.of(game.widgets("French").size(), game.widgets("German").size(),
                game.widgets("Norwegian").size(), game.widgets("Swedish").size()), "three suggestions at most");
        game.screenText();
        // While suggestions are shown, the Search widget's f_93623_ is false.
        assertFalse(game.widget("Search").f_93623_);
        game.click("German");
        assertEquals("German", ((EditBox) game.widget("Language")).m_94155_());

        game.type("Tag", "xyz");
        game.tickUntil(() -> game.screenText().contains("No suggestions found."), 6_000);
        ((EditBox) game.widget("Tag")).m_94144_("");
        game.click("Search");
        assertInstanceOf(RadioBrowserScreen.class, game.screen());
        game.tickUntil(() -> game.screenText().contains("Search Results"), 5_000);
        List<String> german = services.stations().stream().filter(s -> s.language.equals("German")).map(s -> s.name).toList();
        assertTrue(game.screenText().containsAll(german) && !game.screenText().contains("Quiet Radio"), game.screenText().toString());
    }

    @Test
    void votesCountOncePerStationWithinTheDailyLimit() {
        assertEquals("Play a station from the browser to vote for it.", game.tooltip("❤"));
        playFromBrowser("Test Tone FM");
        game.tickUntil(() -> game.screenText().contains("Status: Playing"), 5_000);
        assertTrue(game.widget("❤").f_93623_);
        // Once a browser station plays, the heart is active and the budget reads 3 votes left.
        game.tickUntil(() -> game.tooltip("❤").contains("Votes left today: 3"), 5_000);

        game.click("❤");
        game.tickUntil(() -> game.screenText().contains("Vote counted!"), 5_000);
        assertTrue(game.tooltip("❤").contains("Votes left today: 2"));
        game.click("❤");
        game.tickUntil(() -> game.screenText().contains("Already voted for this station."), 5_000);

        String uuid = game.player.m_20148_().toString();
        // The click spent one vote. Two more, for stations 2 and 3 and sent directly with the
        // player's uuid, use up all three. The next click then reports none left and the heart
        // turns inactive.
        RadioBrowserApi.vote(uuid, 2).join();
        RadioBrowserApi.vote(uuid, 3).join();
        game.click("❤");
        game.tickUntil(() -> game.screenText().contains("No votes left today."), 5_000);
        assertFalse(game.widget("❤").f_93623_);
        assertEquals("No votes left today.\nResets at midnight UTC+0.", game.tooltip("❤"));
    }

    @Test
    void aDatabaseStationWithoutABroadcastNameIsSavedUnderItsDatabaseName() {
        playFromBrowser("Quiet Radio");
        game.tickUntil(() -> game.screenText().contains("Status: Playing"), 5_000);
        game.click("S");
        RadioBlockEntity radio = (RadioBlockEntity) game.serverLevel.m_7702_(pos);
        // Quiet Radio is saved under its database name with a [DB] suffix, and its tooltip says
        // where the name came from.
        assertEquals("Quiet Radio [DB]", radio.favoriteNames[0]);
        assertTrue(game.tooltip("Quiet Radio [DB]").startsWith("Name taken from the station database"));

        game.click("X");
        game.type("URL", services.url("stream/plain?manual"));
        game.click("▶");
        game.tickUntil(() -> game.screenText().contains("Status: Playing"), 5_000);
        game.click("S", 1);
        // A station played by typed URL is saved under the slot's default name, Block Favorite 2,
        // with a [URL] suffix.
        assertEquals("Block Favorite 2 [URL]", radio.favoriteNames[1]);
    }

    @Test
    void loginWelcomesChecksForUpdatesOnceAndLogoutStopsEveryRadio() {
        String welcome = "[ Simple Online Radio v" + ModInfo.getVersion() + " ] You can adjust the radio volume in the Music & Sounds (Jukebox/Note Blocks) settings.";
        String update = "[ Simple Online Radio v" + ModInfo.getVersion() + " ] A new version is available: v1.1.0 \uD83C\uDFB5";
        // The update notice arrives asynchronously, so the test waits for it before checking the
        // welcome line.
        game.tickUntil(() -> game.chat().contains(update), 5_000);
        assertTrue(game.chat().contains(welcome));

        ClientConfig config = ClientConfig.load();
        config.showWelcomeMessage = false;
        config.save();
        int chatLines = game.chat().size();
        game.login();
        for (int i = 0; i < 10; i++) game.tick();
        // With the welcome off, a second login adds no chat line over ten ticks. The directory
        // still counts one version request, so the update check is not repeated.
        assertEquals(chatLines, game.chat().size());
        assertEquals(1, services.directory().versionRequests());
        config.showWelcomeMessage = true;
        config.save();
        game.login();
        // Turned back on, the welcome is the newest chat line after the next login.
        assertEquals(welcome, game.chat().get(game.chat().size() - 1));

        game.type("URL", services.url("stream/mp3"));
        game.click("▶");
        assertTrue(RadioAudioManager.ACTIVE_RADIOS.containsKey(pos));
        game.logout();
        // Logout stops block and portable playback: ACTIVE_RADIOS is empty and portableThread is
        // null.
        assertTrue(RadioAudioManager.ACTIVE_RADIOS.isEmpty());
        assertEquals(null, RadioAudioManager.portableThread);
    }
}
