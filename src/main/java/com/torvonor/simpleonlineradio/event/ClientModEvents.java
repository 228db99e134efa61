/*
 * Wires the mod's client side: at setup it supplies a RadioScreen factory for both menu types and
 * adds the radio HUD overlay, and the nested Forge-bus handlers drive playback. Once per client
 * tick it stops every radio when there is no player, otherwise syncs the portable radio from the
 * inventory, gives volume only to the nearest block radio (or to the portable one, which takes
 * priority), and copies its station and song into the shared static strings in RadioAudioManager.
 * Login shows an optional welcome line and starts a single asynchronous update check.
 */
package com.torvonor.simpleonlineradio.event;

import com.torvonor.simpleonlineradio.ModInfo;
import com.torvonor.simpleonlineradio.client.api.UpdateChecker;
import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.client.overlay.RadioHudOverlay;
import com.torvonor.simpleonlineradio.client.screen.RadioScreen;
import com.torvonor.simpleonlineradio.config.ClientConfig;
import com.torvonor.simpleonlineradio.item.PortableRadioItem;
import com.torvonor.simpleonlineradio.menu.ModMenuTypes;
import com.torvonor.simpleonlineradio.menu.PortableRadioMenu;
import com.torvonor.simpleonlineradio.menu.RadioMenu;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The outer class listens on the mod bus, while the nested ClientForgeEvents uses the default bus;
 * both are limited to the client dist.
 */
@Mod.EventBusSubscriber(modid = "simpleonlineradio", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Both menu types get the same generic RadioScreen, so one screen class serves block and
        // portable radios.
        MenuScreens.m_96206_(ModMenuTypes.RADIO_MENU.get(),
                (menu, inventory, title) -> createRadioScreen(menu, inventory, title));
        MenuScreens.m_96206_(ModMenuTypes.PORTABLE_RADIO_MENU.get(),
                (menu, inventory, title) -> createPortableRadioScreen(menu, inventory, title));
    }

    private static RadioScreen<RadioMenu> createRadioScreen(RadioMenu menu, Inventory inventory, Component title) {
        return new RadioScreen<>(menu, inventory, title);
    }

    private static RadioScreen<PortableRadioMenu> createPortableRadioScreen(PortableRadioMenu menu, Inventory inventory,
            Component title) {
        return new RadioScreen<>(menu, inventory, title);
    }

    // ==========================================
    // GUI OVERLAYS
    // ==========================================
    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("radio_hud", RadioHudOverlay.HUD_RADIO);
    }

    // ==========================================
    // FORGE EVENTS
    // ==========================================
    @Mod.EventBusSubscriber(modid = "simpleonlineradio", value = Dist.CLIENT)
    public static class ClientForgeEvents {

        /**
         * Static and never reset, so the update check runs only on the first login of the running
         * client, not on each server join.
         */
        private static boolean updateCheckDone = false;

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Ticks fire in both phases; acting only on END keeps the volume and HUD work to once
            // per tick.
            if (event.phase == TickEvent.Phase.END) {
                Minecraft mc = Minecraft.m_91087_();
                LocalPlayer player = mc.f_91074_;

                if (player == null || mc.f_91073_ == null) {
                    // No player or level: stop all radio threads
                    if (!RadioAudioManager.ACTIVE_RADIOS.isEmpty()) {
                        // Each thread is stopped before the map is cleared, so no thread keeps
                        // playing after its entry is dropped.
                        RadioAudioManager.ACTIVE_RADIOS.values().forEach(RadioAudioManager.RadioThread::stopRadio);
                        RadioAudioManager.ACTIVE_RADIOS.clear();
                        RadioAudioManager.closestStation = "";
                        RadioAudioManager.closestSong = "";
                    }
                    // Called on every tick without a player, whether or not a portable thread
                    // exists.
                    RadioAudioManager.stopPortable();
                    return;
                }

                // Portable radio logic
                updatePortableRadio(player);

                float masterVol = mc.f_91066_.m_92147_(SoundSource.MASTER);
                float radioVol = mc.f_91066_.m_92147_(SoundSource.RECORDS);

                // Priority: portable radio overrides block radio
                RadioAudioManager.RadioThread portableThread = RadioAudioManager.portableThread;
                // Read after updatePortableRadio so a radio started or stopped in the inventory
                // this tick is already reflected here.
                boolean portableActive = portableThread != null;

                // Reset HUD strings
                RadioAudioManager.closestStation = "";
                RadioAudioManager.closestSong = "";

                // The hearing radius is kept squared to match the squared distances compared
                // below, so no square root is needed per radio. Starts at the radius limit, and the
                // strict comparison below means a radio at exactly 32 blocks is never chosen.
                double minDistance = RadioAudioManager.MAX_HEARING_DISTANCE_SQR;
                RadioAudioManager.RadioThread closestThread = null;

                // Block radios: only check if portable is NOT active
                if (!portableActive) {
                    // Skipped while the portable plays, which leaves closestThread null and so
                    // mutes every block radio in the loop below.
                    for (Map.Entry<BlockPos, RadioAudioManager.RadioThread> entry : RadioAudioManager.ACTIVE_RADIOS
                            .entrySet()) {
                        // Adding 0.5 to each coordinate measures to the block's centre rather than
                        // its corner.
                        double dist = player.m_20275_(entry.getKey().m_123341_() + 0.5, entry.getKey().m_123342_() + 0.5,
                                entry.getKey().m_123343_() + 0.5);
                        if (dist <= RadioAudioManager.MAX_HEARING_DISTANCE_SQR && dist < minDistance) {
                            minDistance = dist;
                            closestThread = entry.getValue();
                        }
                    }
                }

                // Apply volumes to block radios
                for (RadioAudioManager.RadioThread thread : RadioAudioManager.ACTIVE_RADIOS.values()) {
                    // Reference equality picks the single winning thread; every other block radio,
                    // even one just out of first place, is set to zero.
                    if (thread == closestThread) {
                        // Linear fade from full at the radio to zero at 32 blocks; e.g. a squared
                        // distance of 256 gives 16 blocks and 1 - 0.5 = 0.5, then with master 1.0
                        // and records 0.8 the thread gets 0.4.
                        float volume = 1.0f - (float) (Math.sqrt(minDistance) / 32.0);
                        thread.setVolume(volume * masterVol * radioVol);
                    } else {
                        thread.setVolume(0f);
                    }
                }

                // Apply volume to portable radio (always full, no distance attenuation)
                if (portableActive) {
                    // Only the two sound sliders scale the portable radio, so it plays at the same
                    // level wherever the player stands.
                    portableThread.setVolume(masterVol * radioVol);
                    RadioAudioManager.closestStation = portableThread.getStationName();
                    RadioAudioManager.closestSong = portableThread.getCurrentSong();
                    mc.m_91397_().m_120186_();
                } else if (closestThread != null) {
                    RadioAudioManager.closestStation = closestThread.getStationName();
                    RadioAudioManager.closestSong = closestThread.getCurrentSong();
                    mc.m_91397_().m_120186_();
                }
            }
        }

        /**
         * Scans the player's inventory for a playing PortableRadioItem and syncs
         * the audio manager. Stops the portable thread if no item is found.
         *
         * @param player The local player instance.
         */
        private static void updatePortableRadio(LocalPlayer player) {
            int foundSlot = -1;
            String foundUrl = "";

            // Slots are scanned in index order and the loop breaks on the first playing portable
            // radio, so the lowest slot wins when several are on.
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_41720_() instanceof PortableRadioItem) {
                    if (PortableRadioItem.isPlaying(stack)) {
                        foundSlot = i;
                        foundUrl = PortableRadioItem.getUrl(stack);
                        break;
                    }
                }
            }

            // A playing item whose URL is empty counts as no radio, so the else branch stops any
            // running portable thread.
            if (foundSlot >= 0 && !foundUrl.isEmpty()) {
                // Called every tick while an item plays, passing the slot and URL so the audio
                // manager can react to a move or a changed URL.
                RadioAudioManager.syncPortable(foundSlot, foundUrl);
            } else if (RadioAudioManager.portableThread != null) {
                RadioAudioManager.stopPortable();
            }
        }

        @SubscribeEvent
        public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Same teardown as the no-player branch of the tick handler, but run unconditionally
            // on logout, including when the map is empty.
            RadioAudioManager.ACTIVE_RADIOS.values().forEach(RadioAudioManager.RadioThread::stopRadio);
            RadioAudioManager.ACTIVE_RADIOS.clear();
            RadioAudioManager.stopPortable();
            RadioAudioManager.closestStation = "";
            RadioAudioManager.closestSong = "";
        }

        @SubscribeEvent
        public static void onClientLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
            // Welcome message, unless the config turns it off
            ClientConfig config = ClientConfig.load();

            // The config is loaded afresh on each login, so a changed setting applies on the next
            // join.
            if (config.showWelcomeMessage) {
                Component prefix = Component.m_237113_("[ Simple Online Radio v" + ModInfo.getVersion() + " ] ")
                        .m_130940_(ChatFormatting.GREEN);

                Component suffix = Component.m_237113_(
                        "You can adjust the radio volume in the Music & Sounds (Jukebox/Note Blocks) settings.")
                        .m_130940_(ChatFormatting.AQUA);

                // Prefix and suffix are appended to the component from m_237119_ so each keeps its
                // own colour in one chat line.
                event.getPlayer()
                        .m_213846_(Component.m_237119_().m_7220_(prefix).m_7220_(suffix));
            }

            // Update check
            checkForUpdates();
        }

        /**
         * Checks for mod updates asynchronously using the UpdateChecker.
         * Only runs once per session.
         */
        private static void checkForUpdates() {
            // The flag is set before the asynchronous result arrives, so a second login during a
            // slow check does not start another.
            if (updateCheckDone) return;
            updateCheckDone = true;

            // The callback runs on whatever thread completes the future; nothing happens unless
            // the state is UPDATE_AVAILABLE.
            UpdateChecker.checkForUpdates().thenAccept(result -> {
                if (result.state() == UpdateChecker.UpdateState.UPDATE_AVAILABLE) {
                    // Notify on main thread
                    Minecraft mc = Minecraft.m_91087_();
                    // The chat message is handed to the client thread with execute rather than
                    // sent from the completion thread.
                    mc.execute(() -> {
                        // The player may have left between the check starting and finishing, so a
                        // null player drops the notice.
                        if (mc.f_91074_ != null) {
                            Component msg = Component.m_237113_("[ Simple Online Radio v" + ModInfo.getVersion() +
                                    " ] A new version is available: v" + result.latestVersion() + " \uD83C\uDFB5")
                                    .m_130940_(ChatFormatting.RED);
                            mc.f_91074_.m_213846_(msg);
                        }
                    });
                }
            });
        }
    }
}
