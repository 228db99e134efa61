/*
 * Draws a two-line radio status on the HUD, with the station or error text above the song. The
 * portable radio is shown first: "Loading..." while it loads, otherwise its station and song. When
 * no portable thread exists, a portable error is shown instead. Otherwise the block radio or radio
 * error nearest the player within hearing distance is shown. The HUD flag is read from a config
 * loaded once, and toggling it updates that cached copy and also saves a freshly loaded copy.
 */
package com.torvonor.simpleonlineradio.client.overlay;

import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.client.audio.RadioErrorManager;
import com.torvonor.simpleonlineradio.config.ClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class RadioHudOverlay {

    /**
     * Loaded once at class init; showHud() answers from it. setShowHud writes only showHud into the
     * file as it stands, keeping what other screens saved since.
     */
    private static final ClientConfig config = ClientConfig.load();

    public static boolean showHud() {
        return config.showHud;
    }

    public static void setShowHud(boolean show) {
        // The cached copy is changed first so that showHud() reflects the toggle at once, while
        // the fresh load keeps settings that other screens wrote to the file.
        config.showHud = show;
        ClientConfig current = ClientConfig.load();
        current.showHud = show;
        current.save();
    }

    public static final IGuiOverlay HUD_RADIO = (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
        if (!showHud()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while either of these fields is null.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        String displayStation = "";
        String displaySong = "";
        boolean radioActive = false;

        RadioAudioManager.RadioThread portableThread = RadioAudioManager.portableThread;
        if (portableThread != null) {
            if (portableThread.isLoading()) {
                // radioActive stays false while loading, so the song placeholder line does not
                // appear.
                displayStation = "Loading...";
            } else {
                displayStation = portableThread.getStationName();
                displaySong = portableThread.getCurrentSong();
                radioActive = true;
            }
        } else if (!RadioAudioManager.portableError.isEmpty()) {
            displayStation = RadioAudioManager.portableError;
        }

        // This search also runs when a loaded portable thread reports both an empty station and an
        // empty song; radioActive stays true in that case, and a nearby result replaces the text.
        if (displayStation.isEmpty() && displaySong.isEmpty()) {
            BlockPos closestPos = null;
            // The best starts at the squared hearing distance and the comparison is strict, so only
            // values below it win. On a tie the earlier entry is kept, and radios are scanned before
            // errors.
            double minDistance = RadioAudioManager.MAX_HEARING_DISTANCE_SQR;

            // find the closest active radio or radio error within range
            for (BlockPos pos : RadioAudioManager.ACTIVE_RADIOS.keySet()) {
                double dist = mc.f_91074_.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                if (dist <= RadioAudioManager.MAX_HEARING_DISTANCE_SQR && dist < minDistance) {
                    minDistance = dist;
                    closestPos = pos;
                }
            }
            for (BlockPos pos : RadioErrorManager.ERRORS.keySet()) {
                double dist = mc.f_91074_.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                if (dist <= RadioAudioManager.MAX_HEARING_DISTANCE_SQR && dist < minDistance) {
                    minDistance = dist;
                    closestPos = pos;
                }
            }

            if (closestPos != null) {
                // At a given position, an error takes priority over a running thread.
                String error = RadioErrorManager.getError(closestPos);
                if (!error.isEmpty()) {
                    displayStation = error;
                    displaySong = "";
                } else {
                    RadioAudioManager.RadioThread closestThread = RadioAudioManager.ACTIVE_RADIOS.get(closestPos);
                    // If the nearest position has neither an error nor a thread, the strings stay
                    // empty.
                    if (closestThread != null) {
                        displayStation = closestThread.getStationName();
                        displaySong = closestThread.getCurrentSong();
                        radioActive = true;
                    }
                }
            }
        }

        // An active radio with empty strings still draws, using the gray placeholders.
        if (!displayStation.isEmpty() || !displaySong.isEmpty() || radioActive) {
            int x = screenWidth / 2;
            // The lines are drawn centered at 85 pixels above the bottom, and the song sits 10
            // pixels lower.
            int y = screenHeight - 85;

            boolean hasStation = !displayStation.isEmpty();
            // Station names and error text are drawn in red (0xFF0000), and the missing-name
            // placeholder in gray (0x808080).
            guiGraphics.m_280653_(mc.f_91062_, Component.m_237113_(hasStation ? displayStation : "No station name broadcast"), x, y, hasStation ? 0xFF0000 : 0x808080);

            if (!displaySong.isEmpty()) {
                guiGraphics.m_280653_(mc.f_91062_, Component.m_237113_(displaySong), x, y + 10, 0x00FFFF);
            } else if (radioActive) {
                guiGraphics.m_280653_(mc.f_91062_, Component.m_237113_("No artist or title broadcast"), x, y + 10, 0x808080);
            }
        }
    };
}
