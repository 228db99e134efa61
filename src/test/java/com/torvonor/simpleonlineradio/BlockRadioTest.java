/*
 * Drives the block radio end to end through the test game and the local stream services, checking
 * server block entity fields, client screen and HUD text, audio threads and their sound lines.
 * Each test places its radios at its own x range, from 200 to 800, so the players' positions and
 * the 32-block HUD range of one test never reach another test's radios. After each test the screen
 * is closed and every radio still listed in placed is broken, which also ends its audio.
 */
package com.torvonor.simpleonlineradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvonor.simpleonlineradio.block.RadioBlock;
import com.torvonor.simpleonlineradio.block.entity.RadioBlockEntity;
import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.client.audio.RadioErrorManager;
import com.torvonor.simpleonlineradio.client.overlay.RadioHudOverlay;
import com.torvonor.simpleonlineradio.client.screen.RadioScreen;
import com.torvonor.simpleonlineradio.client.screen.RadioSettingsScreen;
import com.torvonor.simpleonlineradio.config.ClientConfig;
import com.torvonor.simpleonlineradio.menu.RadioMenu;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.radio.RadioServices;
import standin.sound.SoundLine;

/** The block radio's jobs, each from its start: the player places, right-clicks, types and clicks; the client ticks. */
class BlockRadioTest {
    /**
     * Station name and song the stream/mp3 service broadcasts, as the screen and HUD show them.
     */
    private static final String STATION = "Test Tone FM";
    private static final String SONG = "Test Artist - Sine 440";
    private final Game game = TestGame.start();
    private final RadioServices services = RadioServices.start();
    /**
     * A test that breaks a radio itself removes it from this list so it is not broken twice.
     */
    private final List<BlockPos> placed = new java.util.ArrayList<>();

    @AfterEach
    void breakTheRadios() {
        game.closeScreen();
        placed.forEach(game::breakBlock);
    }

    /** Puts a radio at the position, with the player standing 2 blocks west of it, looking east. */
    private BlockPos radioAt(int x, int z) {
        BlockPos pos = new BlockPos(x, 64, z);
        // Same y as the block; z + 0.5 puts the player on the block's centre line.
        game.moveTo(x - 1.5, 64, z + 0.5);
        game.face(Direction.EAST);
        game.place(pos, game.item("simpleonlineradio:radio"));
        placed.add(pos);
        return pos;
    }

    /** Right-clicks the radio, types the URL and presses play. */
    private void play(BlockPos pos, String url) {
        game.useBlock(pos);
        game.type("URL", url);
        game.click("▶");
    }

    private void waitForStatus(String status) {
        // Ticks for up to 10_000 ms until the screen's status line matches.
        game.tickUntil(() -> game.screenText().contains("Status: " + status), 10_000);
    }

    private RadioBlockEntity serverRadio(BlockPos pos) {
        return (RadioBlockEntity) game.serverLevel.m_7702_(pos);
    }

    private SoundLine lineOf(BlockPos pos) {
        // ACTIVE_RADIOS maps a position to the client's audio thread, and lineOpenedBy finds the
        // sound line that thread opened.
        return TestGame.lineOpenedBy(RadioAudioManager.ACTIVE_RADIOS.get(pos));
    }

    @Test
    void placedRadioFacesThePlayerHasAShapePerAxisAndTurnsWithTheWorld() {
        BlockPos pos = radioAt(200, 0);
        BlockState state = game.serverLevel.getBlockState(pos);
        // The player looks east, so the placed radio faces west, toward the player.
        assertEquals(Direction.WEST, state.m_61143_(RadioBlock.FACING));
        assertEquals(state, game.clientLevel.getBlockState(pos));

        RadioBlock block = (RadioBlock) state.m_60734_();
        VoxelShape eastWest = block.m_5940_(state, game.serverLevel, pos, CollisionContext.empty());
        VoxelShape northSouth = block.m_5940_(state.m_61124_(RadioBlock.FACING, Direction.SOUTH), game.serverLevel, pos, CollisionContext.empty());
        // A radio facing east or west is thin along x (0.375 to 0.625) and wide along z (0.25 to
        // 0.75), and 0.375 tall; facing north or south swaps the x and z spans.
        assertEquals(List.of(0.375, 0.625, 0.25, 0.75, 0.375), List.of(eastWest.min(Direction.Axis.X), eastWest.max(Direction.Axis.X),
                eastWest.min(Direction.Axis.Z), eastWest.max(Direction.Axis.Z), eastWest.max(Direction.Axis.Y)));
        assertEquals(List.of(0.25, 0.75, 0.375, 0.625), List.of(northSouth.min(Direction.Axis.X), northSouth.max(Direction.Axis.X),
                northSouth.min(Direction.Axis.Z), northSouth.max(Direction.Axis.Z)));

        // Turning a west-facing radio clockwise gives north and counter-clockwise gives south;
        // mirroring front to back flips it to east, while left to right leaves west as it is.
        assertEquals(Direction.NORTH, state.m_60717_(Rotation.CLOCKWISE_90).m_61143_(RadioBlock.FACING));
        assertEquals(Direction.SOUTH, state.m_60717_(Rotation.COUNTERCLOCKWISE_90).m_61143_(RadioBlock.FACING));
        assertEquals(Direction.EAST, block.m_6943_(state, Mirror.FRONT_BACK).m_61143_(RadioBlock.FACING));
        assertEquals(Direction.WEST, block.m_6943_(state, Mirror.LEFT_RIGHT).m_61143_(RadioBlock.FACING));
    }

    @Test
    void rightClickOpensTheRadioScreenWhichStaysOpenWhileTheBlockStands() {
        BlockPos pos = radioAt(250, 0);
        game.useBlock(pos);
        RadioScreen<?> screen = assertInstanceOf(RadioScreen.class, game.screen());
        assertInstanceOf(RadioMenu.class, screen.getMenu());
        assertInstanceOf(RadioMenu.class, game.serverPlayer.containerMenu);
        List<String> text = game.screenText();
        assertTrue(text.containsAll(List.of("Simple Online Radio v" + ModInfo.getVersion(), "Station URL...", "Status: Idle",
                "▶", "⏹", "Block Favorite 1", "Block Favorite 5")), text.toString());

        // One tick with the block standing keeps the same screen; after the block is replaced with
        // air, the next tick closes it.
        game.tick();
        assertSame(screen, game.screen());
        game.serverLevel.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.m_49966_());
        game.tick();
        assertNull(game.screen());
    }

    @Test
    void playStreamsTheStationAndStopEndsTheThread() throws Exception {
        BlockPos pos = radioAt(300, 0);
        String url = services.url("stream/mp3");
        // Game music is started first so the later assertion shows that a playing radio stopped
        // it.
        game.minecraft.m_91397_().startPlaying();
        play(pos, url);
        // A typed URL is sent with station id 0.
        assertEquals(List.of(url, 0, true), List.of(serverRadio(pos).currentUrl, serverRadio(pos).currentStationId, serverRadio(pos).isPlaying));
        assertTrue(game.screenText().contains("Status: Loading"));

        // The waits run in order: status, then the broadcast metadata, then bytes reaching the
        // sound line, then note particles near the radio.
        waitForStatus("Playing");
        game.tickUntil(() -> game.screenText().containsAll(List.of("Radio: " + STATION, "Song: " + SONG)), 5_000);
        game.tickUntil(() -> lineOf(pos).bytesWritten() > 0, 5_000);
        game.tickUntil(() -> game.clientLevel.particles.stream().anyMatch(p -> p.startsWith("note ")), 5_000);
        assertFalse(game.minecraft.m_91397_().isPlaying());

        // Thread and line are taken before stopping, so they can still be checked after stop.
        Thread thread = RadioAudioManager.ACTIVE_RADIOS.get(pos);
        SoundLine line = lineOf(pos);
        game.click("⏹");
        // Waits up to 5 s for the audio thread to finish before asserting it has ended.
        thread.join(5_000);
        assertFalse(thread.isAlive());
        assertFalse(line.isOpen());
        assertFalse(serverRadio(pos).isPlaying);
        assertTrue(game.screenText().contains("Status: Stopped"));
    }

    @Test
    void blockFavoritesSaveLoadAndDeleteOnTheServerAndSurviveAReload() {
        BlockPos pos = radioAt(350, 0);
        String url = services.url("stream/mp3");
        play(pos, url);
        waitForStatus("Playing");
        // The tick lets the favorite packet reach the server before its fields are read.
        game.click("S");
        game.tick();
        assertEquals(List.of(STATION, url, 0), List.of(serverRadio(pos).favoriteNames[0], serverRadio(pos).favoriteUrls[0], serverRadio(pos).favoriteIds[0]));
        assertFalse(game.widget("S", 1).f_93623_, "a playing URL that is already saved cannot be saved again");

        // A slot loads its URL and station id into the box: play then sends both
        ((RadioMenu) game.player.containerMenu).getRadioTarget().saveFavorite(1, "Jazz [DB]", url, 42);
        game.click("⏹");
        game.closeScreen();
        game.useBlock(pos);
        game.click("Jazz [DB]");
        game.click("▶");
        assertEquals(List.of(url, 42), List.of(serverRadio(pos).currentUrl, serverRadio(pos).currentStationId));

        // Unloading and reloading the block entity checks that both saved slots survive its save
        // and load.
        game.closeScreen();
        game.unloadBlockEntity(pos);
        game.loadBlockEntity(pos);
        assertEquals(List.of(STATION, "Jazz [DB]", 42), List.of(serverRadio(pos).favoriteNames[0], serverRadio(pos).favoriteNames[1], serverRadio(pos).favoriteIds[1]));

        game.useBlock(pos);
        game.click("X", 1);
        game.tick();
        // Deleting resets the slot to its default name and an empty URL.
        assertEquals(List.of("Block Favorite 1", ""), List.of(serverRadio(pos).favoriteNames[0], serverRadio(pos).favoriteUrls[0]));
        assertFalse(game.widget("X", 1).f_93623_, "an empty slot cannot be deleted");
    }

    @Test
    void theServerTakesNoPlayFavoriteOrAutoPlayFromAPlayerOutOfReach() {
        BlockPos pos = radioAt(370, 0);
        game.useBlock(pos);
        game.type("URL", services.url("stream/mp3"));
        game.moveTo(390.5, 64, 0.5); // walked away before the server closed the menu
        game.click("▶");
        ((RadioMenu) game.player.containerMenu).getRadioTarget().saveFavorite(0, "Far", services.url("stream/mp3"), 7);
        game.click("⚙ Settings");
        game.click("Auto-Play: OFF");
        RadioBlockEntity radio = serverRadio(pos);
        // Nothing changed on the server: no URL, not playing, default slot name, Auto-Play still
        // off.
        assertEquals(List.of("", false, "Block Favorite 1", false), List.of(radio.currentUrl, radio.isPlaying, radio.favoriteNames[0], radio.autoPlay));
    }

    @Test
    void settingsScreenTogglesAndClientFavoritesLiveInTheConfigFile() {
        BlockPos pos = radioAt(400, 0);
        game.useBlock(pos);
        RadioScreen<?> radioScreen = (RadioScreen<?>) game.screen();
        game.click("⚙ Settings");
        assertInstanceOf(RadioSettingsScreen.class, game.screen());
        // Defaults of a new config and a new radio.
        assertTrue(game.screenText().containsAll(List.of("HUD: ON", "Welcome Message: ON", "View Favorite: Block", "Auto-Play: OFF")));

        game.click("HUD: ON");
        // Turning the HUD off updates both the overlay and the config file at once.
        assertFalse(RadioHudOverlay.showHud() || ClientConfig.load().showHud);
        game.click("HUD: OFF");
        game.click("Welcome Message: ON");
        assertFalse(ClientConfig.load().showWelcomeMessage);
        game.click("Welcome Message: OFF");
        game.click("Auto-Play: OFF");
        // Auto-Play is kept on the server's block entity, not in the client config.
        assertTrue(serverRadio(pos).autoPlay);
        game.click("Auto-Play: ON");
        assertFalse(serverRadio(pos).autoPlay);
        game.click("View Favorite: Block");
        ClientConfig config = ClientConfig.load();
        // After the toggles the file holds HUD on, welcome message on and client favorites shown.
        assertEquals(List.of(true, true, true), List.of(config.showHud, config.showWelcomeMessage, config.showClientFavorites));

        game.click("Back");
        assertSame(radioScreen, game.screen());
        assertTrue(game.screenText().containsAll(List.of("Client Favorite 1", "Client Favorite 5")));
        String url = services.url("stream/mp3");
        game.type("URL", url);
        game.click("▶");
        waitForStatus("Playing");
        // With client favorites shown, saving writes to the config file and leaves the block's
        // slot 0 untouched.
        game.click("S", 0);
        assertEquals(List.of(STATION, url), List.of(ClientConfig.load().clientFavoriteNames[0], ClientConfig.load().clientFavoriteUrls[0]));
        assertEquals("Block Favorite 1", serverRadio(pos).favoriteNames[0]);
        game.click("⚙ Settings");
        game.click("Welcome Message: ON");
        game.click("HUD: ON");
        game.click("HUD: OFF");
        config = ClientConfig.load();
        // Rewriting the toggles keeps the saved client favorite, since save() writes the whole
        // object.
        assertEquals(List.of(url, false, true, true), List.of(config.clientFavoriteUrls[0], config.showWelcomeMessage, config.showClientFavorites, config.showHud));
        game.click("Welcome Message: OFF");
        game.click("Back");
        assertTrue(game.screenText().contains("Client Favorite 2"));
        game.click("X", 1);
        // Deleting a client favorite restores its default name and empties its URL in the file.
        assertEquals(List.of("Client Favorite 1", ""), List.of(ClientConfig.load().clientFavoriteNames[0], ClientConfig.load().clientFavoriteUrls[0]));

        game.click("⚙ Settings");
        // Switching back to block favorites is saved straight away.
        game.click("View Favorite: Client");
        assertFalse(ClientConfig.load().showClientFavorites);
    }

    @Test
    void aReloadedRadioStopsUnlessAutoPlayAndUnloadingOrBreakingEndsTheAudio() {
        BlockPos pos = radioAt(450, 0);
        play(pos, services.url("stream/mp3"));
        game.closeScreen();
        assertTrue(RadioAudioManager.ACTIVE_RADIOS.containsKey(pos));
        // Unloading ends the client's audio thread for that position.
        game.unloadBlockEntity(pos);
        assertFalse(RadioAudioManager.ACTIVE_RADIOS.containsKey(pos));
        game.loadBlockEntity(pos);
        // Without Auto-Play a reloaded radio comes back stopped and marked changed, so the stopped
        // state is saved.
        assertFalse(serverRadio(pos).isPlaying);
        assertTrue(serverRadio(pos).isChanged());
        assertFalse(RadioAudioManager.ACTIVE_RADIOS.containsKey(pos));

        game.useBlock(pos);
        game.click("⚙ Settings");
        // Auto-Play is turned on before play, so the reload below keeps the radio playing.
        game.click("Auto-Play: OFF");
        game.click("Back");
        game.click("▶");
        game.closeScreen();
        game.unloadBlockEntity(pos);
        game.loadBlockEntity(pos);
        assertTrue(serverRadio(pos).isPlaying && serverRadio(pos).autoPlay);
        assertTrue(RadioAudioManager.ACTIVE_RADIOS.containsKey(pos), "the client resumes an Auto-Play radio");

        // Breaking ends the audio and removes the block entity; the position leaves placed so the
        // cleanup does not break it again.
        game.breakBlock(pos);
        placed.remove(pos);
        assertFalse(RadioAudioManager.ACTIVE_RADIOS.containsKey(pos));
        assertNull(game.serverLevel.m_7702_(pos));
    }

    @Test
    void hudShowsTheNearestRadioItsErrorOrPlaceholdersWithin32Blocks() {
        // Three radios: one streaming without metadata, one pointing at a missing path, and the
        // mp3 station placed last, so the player ends 2 blocks from it.
        BlockPos quiet = radioAt(520, 0);
        play(quiet, services.url("stream/plain"));
        BlockPos broken = radioAt(540, 0);
        play(broken, services.url("no-such-station"));
        BlockPos tone = radioAt(500, 0);
        play(tone, services.url("stream/mp3"));
        waitForStatus("Playing");
        game.closeScreen();
        game.tickUntil(() -> game.hudText().equals(List.of(STATION, SONG)), 5_000);

        // The radio at 520 is now the nearest, and since its stream broadcasts no metadata the HUD
        // shows both placeholders.
        game.moveTo(518.5, 64, 0.5);
        game.tickUntil(() -> game.hudText().equals(List.of("No station name broadcast", "No artist or title broadcast")), 10_000);
        // The radio at 540 is nearest here, and its failed load shows the error line alone.
        game.moveTo(538.5, 64, 0.5);
        assertEquals(List.of(RadioErrorManager.LOAD_ERROR), game.hudText());
        // The nearest radio is 60 blocks away, beyond 32, so the HUD is empty.
        game.moveTo(600.5, 64, 0.5);
        assertEquals(List.of(), game.hudText());

        game.moveTo(500.5, 64, 0.5);
        // Hiding the HUD empties it even next to a playing radio; it is shown again for later
        // tests.
        RadioHudOverlay.setShowHud(false);
        assertEquals(List.of(), game.hudText());
        RadioHudOverlay.setShowHud(true);
    }

    @Test
    void theNearestRadioPlaysAtDistanceVolumeAndTheOthersAreMuted() {
        BlockPos west = radioAt(700, 0);
        play(west, services.url("stream/mp3"));
        waitForStatus("Playing");
        BlockPos east = radioAt(720, 0);
        play(east, services.url("stream/mp3"));
        waitForStatus("Playing");
        game.closeScreen();
        // Master 0.8 and records 0.5 both scale the radio's volume.
        game.minecraft.f_91066_.setSoundSourceVolume(SoundSource.MASTER, 0.8f);
        game.minecraft.f_91066_.setSoundSourceVolume(SoundSource.RECORDS, 0.5f);
        try {
            // 704.5 and 716.5 lie either side of the midpoint 710.5 between the radios' centres,
            // so each pass has a different nearest radio.
            for (double x : new double[]{704.5, 716.5}) {
                game.moveTo(x, 64, 0.5);
                game.tick();
                boolean westNearer = x < 710;
                BlockPos near = westNearer ? west : east;
                double distance = Math.sqrt(game.player.m_20275_(near.m_123341_() + 0.5, 64.5, 0.5));
                // Volume falls linearly to zero at 32 blocks and is then scaled by both settings:
                // a radio 4 blocks away gives (1 - 4/32) * 0.8 * 0.5 = 0.35, which is about -9.1
                // dB.
                double expectedDb = 20 * Math.log10((1 - distance / 32) * 0.8 * 0.5);
                assertEquals(expectedDb, lineOf(near).gain(), 0.01);
                // The radio farther away is muted at -80 dB.
                assertEquals(-80.0, lineOf(westNearer ? east : west).gain(), 0.01);
            }
        } finally {
            // The volumes go back to 1 even when an assertion fails, so later tests hear full
            // volume.
            game.minecraft.f_91066_.setSoundSourceVolume(SoundSource.MASTER, 1f);
            game.minecraft.f_91066_.setSoundSourceVolume(SoundSource.RECORDS, 1f);
        }
    }

    @Test
    void eachLinkButtonAsksFirstAndOpensItsLinkOnlyOnYes() {
        BlockPos pos = radioAt(800, 0);
        game.useBlock(pos);
        RadioScreen<?> radioScreen = (RadioScreen<?>) game.screen();
        // Links opened with Yes are appended to this list, so its size shows whether No opened
        // anything.
        List<String> opened = Util.m_137581_().openedLinks;
        for (String label : List.of("Donate ❤", "CurseForge", "Add Station", "Bug Tracker")) {
            game.click(label);
            assertInstanceOf(ConfirmLinkScreen.class, game.screen());
            // The confirmation screen's second text line is the link it will open.
            String link = game.screenText().get(1);
            assertTrue(link.startsWith("https://"), link);
            int before = opened.size();
            game.click("No");
            assertSame(radioScreen, game.screen());
            assertEquals(before, opened.size());
            game.click(label);
            game.click("Yes");
            assertSame(radioScreen, game.screen());
            // Yes opens exactly the link the confirmation showed, then returns to the same radio
            // screen.
            assertEquals(link, opened.get(opened.size() - 1));
        }
    }
}
