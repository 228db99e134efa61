/*
 * Drives the portable radio item through a running game client and server. It covers opening the
 * item's screen from the selected hotbar slot, playing one portable stream at a time, keeping
 * favorites and auto-play on the item stack, load errors, tooltips, and the server clearing the
 * playing flag. Tests fill slots with portableIn, act on screen widgets by their labels, and check
 * the server's copy of each stack through serverStack. After every test, emptyTheInventory closes
 * the screen, empties slots 0 to 40, ticks once, reselects slot 0 and clears the static portable
 * error.
 */
package com.torvonor.simpleonlineradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.client.audio.RadioErrorManager;
import com.torvonor.simpleonlineradio.client.screen.RadioScreen;
import com.torvonor.simpleonlineradio.item.PortableRadioItem;
import com.torvonor.simpleonlineradio.menu.PortableRadioMenu;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.radio.RadioServices;

/** The portable radio's jobs through the stand-in host, and the server's stop rules. */
class PortableRadioTest {
    /**
     * TestGame.start sets the simpleonlineradio.apiRoot property to the services' api/sor/ URL
     * before the game starts, so the mod's directory calls reach these services.
     */
    private final Game game = TestGame.start();
    private final RadioServices services = RadioServices.start();

    @AfterEach
    void emptyTheInventory() {
        game.closeScreen();
        for (int i = 0; i < 41; i++) game.clearSlot(i);
        game.tick();
        game.select(0);
        // The portable error is static in RadioAudioManager. Without this, a later test's HUD
        // check, which expects exactly one line, could still see this test's error.
        RadioAudioManager.clearPortableError();
    }

    private ItemStack portableIn(int slot) {
        return game.give(slot, game.item("simpleonlineradio:portable_radio"));
    }

    /**
     * Reads the stack straight from the server player's inventory, so assertions see the URL,
     * playing flag and favorites as the server stored them after a click.
     */
    private ItemStack serverStack(int slot) {
        return game.serverPlayer.m_150109_().m_8020_(slot);
    }

    /** Holds the radio in the hotbar slot, right-clicks it, clears the URL box, types the URL and presses play. */
    private void playFromHand(int hotbarSlot, String url) {
        game.select(hotbarSlot);
        game.useItem();
        game.click("X");
        game.type("URL", url);
        game.click("▶");
    }

    @Test
    void rightClickOpensTheScreenForItsSlotUntilTheSlotNoLongerHoldsARadio() {
        portableIn(3);
        game.select(3);
        game.useItem();
        RadioScreen<?> screen = assertInstanceOf(RadioScreen.class, game.screen());
        // The client screen's menu and the server player's open menu must both target slot 3, the
        // slot selected when the item was used.
        assertEquals(3, assertInstanceOf(PortableRadioMenu.class, screen.getMenu()).target.getSlot());
        assertEquals(3, ((PortableRadioMenu) game.serverPlayer.containerMenu).target.getSlot());
        assertTrue(game.screenText().containsAll(List.of("Portable Favorite 1", "Portable Favorite 5")));

        // A tick with the radio still in slot 3 leaves the screen open. Once the slot is emptied,
        // the next tick closes it.
        game.tick();
        assertTrue(game.screen() instanceof RadioScreen<?>);
        game.clearSlot(3);
        game.tick();
        assertNull(game.screen());
    }

    @Test
    void oneRadioPlaysAtATimeAtFullVolumeAheadOfBlockRadiosAndStopEndsIt() {
        BlockPos block = new BlockPos(900, 64, 0);
        game.moveTo(898.5, 64, 0.5);
        game.face(Direction.EAST);
        game.place(block, game.item("simpleonlineradio:radio"));
        try {
            game.useBlock(block);
            game.type("URL", services.url("stream/plain"));
            game.click("▶");
            // The block radio is already playing, so the checks below can see how the portable
            // radio ranks against it.
            game.tickUntil(() -> game.screenText().contains("Status: Playing"), 5_000);
            game.closeScreen();
            portableIn(0);
            portableIn(1);
            playFromHand(1, services.url("stream/plain"));
            game.tick();
            assertEquals(1, RadioAudioManager.portableThread.getSlot());

            // Playing from slot 0 moves playback there. The server stores the new URL and playing
            // flag on slot 0 and clears the flag on slot 1.
            playFromHand(0, services.url("stream/mp3"));
            assertEquals(List.of(services.url("stream/mp3"), true, false), List.of(
                    PortableRadioItem.getUrl(serverStack(0)), PortableRadioItem.isPlaying(serverStack(0)), PortableRadioItem.isPlaying(serverStack(1))));
            game.closeScreen();
            game.tick();
            assertEquals(0, RadioAudioManager.portableThread.getSlot());
            assertEquals(List.of("Loading..."), game.hudText());

            // With the RECORDS volume at 0.5, the portable line's gain is expected at 20 ×
            // log10(0.5) ≈ −6.02 dB. The block radio's line is expected at −80 dB while the
            // portable plays.
            game.minecraft.f_91066_.setSoundSourceVolume(SoundSource.RECORDS, 0.5f);
            game.tickUntil(() -> game.hudText().equals(List.of("Test Tone FM", "Test Artist - Sine 440")), 10_000);
            game.tick();
            assertEquals(20 * Math.log10(0.5), TestGame.lineOpenedBy(RadioAudioManager.portableThread).gain(), 0.01);
            assertEquals(-80.0, TestGame.lineOpenedBy(RadioAudioManager.ACTIVE_RADIOS.get(block)).gain(), 0.01);

            // The thread is kept here because portableThread is null after the next tick.
            Thread portable = RadioAudioManager.portableThread;
            game.useItem();
            game.click("⏹");
            assertFalse(PortableRadioItem.isPlaying(serverStack(0)));
            game.tick();
            assertNull(RadioAudioManager.portableThread);
            // Holds if the old thread has already ended, or if it ends within the five seconds
            // joined waits.
            assertFalse(portable.isAlive() && !joined(portable));
        } finally {
            game.minecraft.f_91066_.setSoundSourceVolume(SoundSource.RECORDS, 1f);
            game.closeScreen();
            game.breakBlock(block);
        }
    }

    /**
     * Waits up to five seconds, turns an interrupt into an unchecked failure, and reports whether
     * the thread has ended.
     */
    private static boolean joined(Thread thread) {
        try {
            thread.join(5_000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return !thread.isAlive();
    }

    @Test
    void favoritesAndAutoPlayAreKeptOnTheStack() {
        portableIn(2);
        String url = services.url("stream/mp3");
        playFromHand(2, url);
        game.tickUntil(() -> game.screenText().contains("Status: Playing"), 10_000);
        // S saves the playing station into favorite 0, named after the broadcast station name,
        // here Test Tone FM.
        game.click("S");
        assertEquals(List.of("Test Tone FM", url), List.of(PortableRadioItem.getFavoriteName(serverStack(2), 0), PortableRadioItem.getFavoriteUrl(serverStack(2), 0)));

        game.click("X");
        game.click("Test Tone FM");
        assertEquals(url, ((EditBox) game.widget("URL")).m_94155_());
        game.tick();
        // The second widget labelled X resets favorite 0 on the server stack to its default name
        // and an empty URL.
        game.click("X", 1);
        assertEquals(List.of("Portable Favorite 1", ""), List.of(PortableRadioItem.getFavoriteName(serverStack(2), 0), PortableRadioItem.getFavoriteUrl(serverStack(2), 0)));

        // The settings page shows the portable favorites. Pressing Auto-Play while it reads OFF
        // sets the auto-play flag on the stack.
        game.click("⚙ Settings");
        assertTrue(game.screenText().contains("View Favorite: Portable"));
        game.click("Auto-Play: OFF");
        assertTrue(PortableRadioItem.isAutoPlay(serverStack(2)));
    }

    @Test
    void aFailedUrlShowsItsErrorAndIsNotRetriedUntilPlayIsPressedAgain() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Port 0 takes any free loopback port. Each accepted socket is closed without a reply, so
        // loading the URL fails.
        try (ServerSocket broken = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread station = new Thread(() -> {
                // The loop ends when accept throws, which happens once the try-with-resources
                // closes the server socket.
                while (true) {
                    try (Socket s = broken.accept()) {
                        tries.incrementAndGet();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            station.setDaemon(true);
            station.start();
            portableIn(0);
            playFromHand(0, "http://127.0.0.1:" + broken.getLocalPort() + "/stream");
            game.tickUntil(() -> game.screenText().contains("Status: Error"), 10_000);
            assertTrue(game.screenText().contains("Radio: " + RadioErrorManager.LOAD_ERROR));
            game.closeScreen();
            assertEquals(List.of(RadioErrorManager.LOAD_ERROR), game.hudText());
            // Twenty ticks after the error must bring no new connection, so a failed URL is not
            // retried on its own. Pressing play again must bring one.
            int triesAfterError = tries.get();
            for (int i = 0; i < 20; i++) game.tick();
            assertEquals(triesAfterError, tries.get());

            game.useItem();
            game.click("▶");
            game.tickUntil(() -> tries.get() > triesAfterError, 5_000);
        }
    }

    @Test
    void onlyThePlayingRadioShowsWhatPlaysInItsTooltip() {
        portableIn(0);
        portableIn(1);
        playFromHand(0, services.url("stream/plain"));
        game.closeScreen();
        // Waits until the thread exists and has left Loading. The plain stream broadcasts no
        // names, so the tooltip shows both fallback lines, while the idle radio in slot 1 shows
        // none.
        game.tickUntil(() -> RadioAudioManager.portableThread != null && !RadioAudioManager.portableThread.isLoading(), 10_000);
        assertEquals(List.of("▶ No station name broadcast", "♪ No artist or title broadcast"), game.itemTooltip(0));
        assertEquals(List.of(), game.itemTooltip(1));

        playFromHand(0, services.url("stream/mp3"));
        game.closeScreen();
        game.tickUntil(() -> game.itemTooltip(0).equals(List.of("▶ Test Tone FM", "♪ Test Artist - Sine 440")), 10_000);
    }

    @Test
    void theServerStopsRadiosOnLoginTossDeathAndContainerClose() {
        // All four radios are marked playing before login. Only slot 1 also has auto-play, and
        // after login only that one is still playing.
        for (int slot = 0; slot < 4; slot++) PortableRadioItem.setPlaying(portableIn(slot), true);
        PortableRadioItem.setAutoPlay(serverStack(1), true);
        game.login();
        assertEquals(List.of(false, true, false, false), List.of(PortableRadioItem.isPlaying(serverStack(0)),
                PortableRadioItem.isPlaying(serverStack(1)), PortableRadioItem.isPlaying(serverStack(2)), PortableRadioItem.isPlaying(serverStack(3))));
        assertTrue(PortableRadioItem.isPlaying(game.player.m_150109_().m_8020_(1)), "the client's inventory follows the server's");

        assertFalse(PortableRadioItem.isPlaying(game.toss(1).m_32055_()));

        // Slot 2 is marked playing again so the check can show that closing the chest clears the
        // chest's radio but leaves the one in the player's inventory playing.
        PortableRadioItem.setPlaying(serverStack(2), true);
        SimpleContainer chest = new SimpleContainer(27);
        ItemStack inChest = new ItemStack(game.item("simpleonlineradio:portable_radio"));
        PortableRadioItem.setPlaying(inChest, true);
        chest.setItem(5, inChest);
        game.openContainer(chest);
        game.closeContainer();
        assertFalse(PortableRadioItem.isPlaying(chest.m_8020_(5)));
        assertTrue(PortableRadioItem.isPlaying(serverStack(2)));

        // After slot 1 was tossed, slots 0, 2 and 3 still hold radios, so death drops three, and
        // none of them is playing.
        List<ItemEntity> drops = game.die();
        assertEquals(3, drops.size());
        assertTrue(drops.stream().noneMatch(d -> PortableRadioItem.isPlaying(d.m_32055_())));
    }
}
