/*
 * Plays internet radio on the client, with one RadioThread per block position kept in a shared
 * concurrent map and at most one portable stream tied to an inventory slot. syncState and
 * syncPortable stop whatever thread held that spot and start a fresh one. Each thread connects
 * through a helper executor bounded to five seconds, builds a player, plays it and then removes
 * itself from the registry only if it is still the registered thread. Failures go to
 * RadioErrorManager for blocks, or to the portable error fields for the slot.
 */
package com.torvonor.simpleonlineradio.client.audio;

import com.torvonor.simpleonlineradio.ModInfo;
import com.torvonor.simpleonlineradio.client.audio.hls.HlsPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;

public class RadioAudioManager {

    public static final double MAX_HEARING_DISTANCE_SQR = 32.0D * 32.0D;
    public static final Map<BlockPos, RadioThread> ACTIVE_RADIOS = new ConcurrentHashMap<>();
    public static String closestStation = "";
    public static String closestSong = "";

    /**
     * Volatile because these are written both by callers and by running RadioThread instances;
     * portableFailedUrl holds the last failed URL so syncPortable can refuse to restart it.
     */
    public static volatile RadioThread portableThread = null;
    public static volatile int portableSlot = -1;
    public static volatile String portableError = "";
    public static volatile String portableFailedUrl = "";

    /**
     * The old thread is always stopped, even if the URL is unchanged, so re-syncing the same
     * station restarts it; when not playing or the URL is empty, no entry is left for the
     * position.
     */
    public static void syncState(BlockPos pos, String url, boolean isPlaying) {
        RadioErrorManager.clearError(pos);

        RadioThread oldThread = ACTIVE_RADIOS.remove(pos);

        if (oldThread != null) {
            oldThread.stopRadio();
        }

        if (isPlaying && !url.isEmpty()) {
            RadioThread newThread = new RadioThread(pos, url);
            ACTIVE_RADIOS.put(pos, newThread);
            newThread.start();
        }
    }

    /**
     * An unchanged slot and URL is a no-op, so repeated sync calls keep the running stream; a slot
     * below zero or an empty URL only stops the current stream.
     */
    public static void syncPortable(int slot, String url) {
        RadioThread current = portableThread;
        if (current != null && current.getSlot() == slot && current.getUrlString().equals(url)) {
            return;
        }
        // Do not retry a URL that already failed until the error is cleared
        if (!url.isEmpty() && url.equals(portableFailedUrl)) return;
        stopPortable();
        if (slot >= 0 && !url.isEmpty()) {
            clearPortableError();
            RadioThread thread = new RadioThread(null, url, true, slot);
            portableThread = thread;
            portableSlot = slot;
            thread.start();
        }
    }

    /**
     * The fields are cleared before stopRadio so the old thread's isCurrent check fails and it
     * neither reports an error nor touches a newer thread.
     */
    public static void stopPortable() {
        RadioThread oldThread = portableThread;
        portableThread = null;
        portableSlot = -1;
        if (oldThread != null) oldThread.stopRadio();
    }

    public static void clearPortableError() {
        portableError = "";
        portableFailedUrl = "";
    }

    public static class RadioThread extends Thread {
        private final BlockPos pos;
        private final String urlString;
        private final boolean portable;
        private final int slot;
        private volatile IRadioPlayer player;
        private volatile boolean running = true;
        private volatile float currentVolume = 0.0001f;
        private volatile boolean loading = true;

        private ExecutorService executor;
        private Future<?> connectionFuture;
        private volatile HttpURLConnection connection;
        private volatile InputStream stream;
        private volatile String connectError = "";

        public RadioThread(BlockPos pos, String urlString) {
            this(pos, urlString, false, -1);
        }

        public RadioThread(BlockPos pos, String urlString, boolean portable, int slot) {
            this.pos = pos;
            this.urlString = urlString;
            this.portable = portable;
            this.slot = slot;
        }

        public int getSlot() {
            return slot;
        }

        /**
         * Stays true after connecting until the player reports audio, so a connected but silent
         * stream still counts as loading.
         */
        public boolean isLoading() {
            return loading || (player != null && !player.isAudioPlaying());
        }

        public String getUrlString() {
            return urlString;
        }

        /**
         * Identity check against the registry: once a newer thread replaces this one, it stops
         * reporting errors and skips playback.
         */
        private boolean isCurrent() {
            if (portable) return portableThread == this;
            return ACTIVE_RADIOS.get(pos) == this;
        }

        private void reportError(String error) {
            if (portable) {
                portableError = error;
                portableFailedUrl = urlString;
            } else {
                RadioErrorManager.setError(pos, error);
            }
        }

        @Override
        public void run() {
            // Connecting runs on a separate executor so the wait below can be cut off at five
            // seconds.
            executor = Executors.newSingleThreadExecutor();
            connectionFuture = executor.submit(() -> {
                try {
                    // Playlist URLs recognised by HlsPlayer skip the HTTP setup below, and the HLS
                    // player handles them itself.
                    if (HlsPlayer.isPlaylistUrl(urlString)) {
                        player = new HlsPlayer(urlString);
                        return;
                    }
                    String actualStreamUrl = PlaylistParser.getStreamUrl(urlString);

                    // Playlist resolution can be slow, so a stop that came in meanwhile is checked
                    // before any connection is opened.
                    if (!running) return;

                    URL url = new URL(actualStreamUrl);
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestProperty("User-Agent", "SimpleOnlineRadioMod/" + ModInfo.getVersion());

                    connection.setRequestProperty("Icy-MetaData", "1");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    connection.connect();

                    if (running) {
                        stream = connection.getInputStream();
                        player = RadioPlayers.create(connection);
                    } else {
                        connection.disconnect();
                    }
                } catch (Exception ex) {
                    // Only UnsupportedOperationException messages are kept; any other failure
                    // leaves connectError empty, and the generic LOAD_ERROR is reported later.
                    if (ex instanceof UnsupportedOperationException) {
                        connectError = ex.getMessage();
                    }
                }
            });

            try {
                // The five-second limit covers playlist resolution and connect together; a
                // timeout, an interrupt from stopRadio or a task failure all land in the catch,
                // which reports TIMEOUT_ERROR only if the thread was not stopped.
                connectionFuture.get(5000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                if (connectionFuture != null) connectionFuture.cancel(true);
                if (running) reportError(RadioErrorManager.TIMEOUT_ERROR);
                loading = false;
                stopRadio();
                removeSelfIfCurrent();
                return;
            } finally {
                // Runs on both the success and failure paths, so the helper thread never outlives
                // the connect step.
                if (executor != null) executor.shutdownNow();
            }

            loading = false;
            // Checked twice because a stop may arrive between the outer check and playback.
            if (player != null && running && isCurrent()) {
                try {
                    if (running && isCurrent()) {
                        player.setVolume(currentVolume);
                        player.play();
                    }
                } catch (Exception e) {
                } finally {
                    // Once play returns or throws while this portable thread is still wanted, the
                    // stream is marked failed so syncPortable will not retry the same URL; block
                    // radios report nothing here.
                    if (portable && running && isCurrent()) reportError(RadioErrorManager.LOAD_ERROR);
                    stopRadio();
                    removeSelfIfCurrent();
                }
            } else {
                // A null player with no stop request means connecting failed without a timeout; a
                // captured unsupported-format message is preferred over the generic error.
                if (running && player == null)
                    reportError(connectError.isEmpty() ? RadioErrorManager.LOAD_ERROR : connectError);
                stopRadio();
                removeSelfIfCurrent();
            }
        }

        /**
         * Can be called from any thread. The running flag is cleared first so the connect task
         * sees it, and closing the stream and connection unblocks pending reads before the player
         * is stopped.
         */
        public void stopRadio() {
            running = false;

            if (connectionFuture != null) connectionFuture.cancel(true);

            if (executor != null) executor.shutdownNow();

            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {}
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {}
            }

            if (player != null) {
                try {
                    player.stop();
                } catch (Exception ignored) {}
            }

            this.interrupt();
        }

        /**
         * Removes only by identity, so a thread that finishes late cannot unregister its
         * replacement.
         */
        private void removeSelfIfCurrent() {
            if (portable) {
                if (portableThread == this) {
                    portableThread = null;
                    portableSlot = -1;
                }
            } else if (ACTIVE_RADIOS.get(pos) == this) {
                ACTIVE_RADIOS.remove(pos);
            }
        }

        public String getStationName() {
            return player != null ? player.getStationName() : "";
        }

        public String getCurrentSong() {
            return player != null ? player.getSongTitle() : "";
        }

        /**
         * The value is stored so a player created later starts at this volume in run.
         */
        public void setVolume(float volume) {
            currentVolume = volume;
            if (player != null) {
                player.setVolume(volume);
            }
        }
    }
}
