/*
 * Drives a radio control panel for a menu that exposes a radio target: a URL box with clear, play
 * and stop buttons, a vote button, five favourite rows and several link buttons. Widget setup
 * loads the client config once and decides whether the favourite rows show favourites stored in
 * that config or the target's own favourites. Each render pass turns the target's active, loading
 * and error state into a status string, and that string then enables or greys the inputs and the
 * save and delete buttons. The station id travels with the URL through boxStationUrl and
 * boxStationId, so Play sends an id only while the box still holds the URL that id came with. Vote
 * and station-name lookups run asynchronously through RadioBrowserApi and hand their results back
 * through the client's execute before any field is changed.
 */
package com.torvonor.simpleonlineradio.client.screen;

import com.torvonor.simpleonlineradio.ModInfo;
import com.torvonor.simpleonlineradio.client.api.RadioBrowserApi;
import com.torvonor.simpleonlineradio.config.ClientConfig;
import com.torvonor.simpleonlineradio.menu.IRadioMenu;
import com.torvonor.simpleonlineradio.menu.IRadioTarget;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * M must be both a container menu and an IRadioMenu, so the screen can hand it to the container
 * screen base class and also ask it for the radio target.
 */
public class RadioScreen<M extends AbstractContainerMenu & IRadioMenu> extends AbstractContainerScreen<M> {
    private EditBox urlBox;
    private Button playBtn;
    private Button voteBtn;
    private Button clearBtn;
    /**
     * Holds one of "Idle", "Loading", "Playing", "Stopped" or "Error". The render pass rewrites it
     * every frame, except that "Stopped" stays until the target becomes active or reports an
     * error.
     */
    private String status = "Idle";
    /**
     * Mirrors the box text through the responder added in the widget setup. It is seeded from the
     * target's URL in the constructor, so the same text comes back whenever the widgets are
     * rebuilt.
     */
    private String currentUrlText = "";
    /**
     * Each of these three arrays holds one button per favourite row, indexed 0 to 4. Each array
     * length must match the loop bound of 5 used throughout the class.
     */
    private final Button[] favNameButtons = new Button[5];
    private final Button[] saveButtons = new Button[5];
    private final Button[] deleteButtons = new Button[5];
    private ClientConfig clientConfig;
    /**
     * Fixed once per widget setup from the config. Every later save, delete, lookup and enable
     * check branches on it to pick client-config slots or target slots.
     */
    private boolean clientFavoritesView;
    private final IRadioTarget target;

    // Vote widget — button greys out when playing a manual URL or daily limit hit
    private int votesRemaining = -1;
    /**
     * Holds the hour offset text returned by the vote service. It stays empty until a reply
     * carries one, and while empty the tooltip leaves out the reset line.
     */
    private String voteResetOffset = "";
    private boolean voteInFlight = false;
    private String voteMessage = "";
    /**
     * Time in milliseconds at which voteMessage was set. The render pass shows the message in
     * place of the status line for 5000 ms after that time.
     */
    private long voteMessageTime = 0;
    private int voteColor = 0xFF5555;

    // Station name looked up from the online database for the current station
    private String dbStationName = "";
    /**
     * The station id that dbStationName belongs to. A name is used only when this id equals the
     * target's current station id, so a name fetched for one station is never applied to another.
     */
    private int dbStationId = -1;

    /**
     * The URL that boxStationId was recorded with. Every path that fills the box from a known
     * station updates both fields together, and the clear button resets both.
     */
    private String boxStationUrl = "";
    private int boxStationId = 0;

    public RadioScreen(M menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 256;
        this.f_97727_ = 256;
        this.target = menu.getRadioTarget();
        this.currentUrlText = menu.getRadioTarget().getUrl();

        // initialize our parallel string tracker
        this.boxStationUrl = menu.getRadioTarget().getUrl();
        this.boxStationId = menu.getRadioTarget().getStationId();
    }

    public void setUrlFromBrowser(String url, int stationId) {
        this.currentUrlText = url;
        this.boxStationUrl = url; // Sync tracker
        this.boxStationId = stationId; // track for URL editing/replays

        // Push the URL into the box and bring the left side (http://) into view
        if (this.urlBox != null) {
            this.urlBox.m_94144_(url);
            this.urlBox.m_94196_(0);
            this.urlBox.m_94208_(0);
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.clientConfig = ClientConfig.load();
        this.clientFavoritesView = clientConfig.showClientFavorites;

        // The same offset formula appears in the background and render methods, so the widgets
        // placed here line up with what those methods draw.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // URL Input
        this.urlBox = new EditBox(this.f_96547_, x + 30, y + 30, 170, 20, Component.m_237113_("URL"));
        this.urlBox.m_94199_(1024);
        // persists between re-opening the GUI
        this.urlBox.m_94144_(currentUrlText);
        this.urlBox.m_94196_(0);
        this.urlBox.m_94208_(0);
        // Keeps currentUrlText in step with typing, so a rebuild of the widgets restores what the
        // user last typed rather than the target's URL.
        this.urlBox.m_94151_(text -> {
            this.currentUrlText = text;
        });
        this.m_142416_(this.urlBox);

        // Clearing also zeroes boxStationId. Without that, text typed later that happened to equal
        // the old boxStationUrl would send the old station id on Play.
        this.clearBtn = Button.m_253074_(Component.m_237113_("X"), b -> {
            this.urlBox.m_94144_("");
            this.currentUrlText = "";
            this.boxStationUrl = ""; // also clear the tracker string so it doesn't match when Play is clicked
            this.boxStationId = 0;
            this.urlBox.m_94196_(0);
            this.urlBox.m_94208_(0);
        }).m_252987_(x + 205, y + 30, 20, 20).m_253136_();
        this.m_142416_(this.clearBtn);

        // Play
        this.playBtn = Button.m_253074_(Component.m_237113_("▶"), b -> {
            // The status is set ahead of the target's reply. If the target is neither active nor
            // in error on the next frame, the render pass turns it back into "Idle".
            this.status = "Loading";
            target.play(this.urlBox.m_94155_(), playStationId());
        }).m_252987_(x + 31, y + 55, 20, 20).m_253136_();
        this.m_142416_(this.playBtn);

        // Heart - Vote for the playing station
        this.voteBtn = Button.m_253074_(Component.m_237113_("❤"), b -> castVote())
                .m_252987_(x + 205, y + 82, 20, 18).m_253136_();
        this.m_142416_(this.voteBtn);
        // Both lookups run as soon as the widgets exist. Their replies arrive later, so the vote
        // count stays -1 (unknown) and the database name stays empty until then.
        refreshVoteStatus();
        refreshStationName();

        // Stop
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("⏹"), b -> {
                    this.status = "Stopped";
                    target.stop(this.urlBox.m_94155_());
                }).m_252987_(x + 56, y + 55, 20, 20).m_253136_()
        );

        // Browser (Passing 'this' as parent screen)
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("🔍 Browse"), b -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.m_91152_(new RadioBrowserScreen(this, target));
                    }
                }).m_252987_(x + 81, y + 55, 70, 20).m_253136_()
        );

        // Settings
        this.m_142416_(Button.m_253074_(Component.m_237113_("⚙ Settings"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new RadioSettingsScreen(this, target));
            }
        }).m_252987_(x + 156, y + 55, 70, 20).m_253136_());

        // Donation link
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Donate ❤"), b -> {
                    if (this.f_96541_ != null) {
                        // Each link button goes through a confirmation screen. Whether the user
                        // accepts or declines, the callback reopens this radio screen.
                        this.f_96541_.m_91152_(new ConfirmLinkScreen(confirmed -> {
                            if (confirmed) {
                                Util.m_137581_().m_137646_("https://buymeacoffee.com/example-author");
                            }
                            this.f_96541_.m_91152_(this);
                        }, "https://buymeacoffee.com/example-author", true));
                    }
                }).m_252987_((this.f_96543_ / 2) + 104, this.f_96544_ - 25, 65, 20).m_257505_(Tooltip.m_257550_(Component.m_237113_("Support the mod creator with a voluntary donation."))).m_253136_()
        );

        // CurseForge Home Link
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("CurseForge"), b -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.m_91152_(new ConfirmLinkScreen(confirmed -> {
                            if (confirmed) {
                                Util.m_137581_().m_137646_("https://www.curseforge.com/minecraft/mc-mods/simple-online-radio");
                            }
                            this.f_96541_.m_91152_(this);
                        }, "https://www.curseforge.com/minecraft/mc-mods/simple-online-radio", true));
                    }
                }).m_252987_((this.f_96543_ / 2) - 169, this.f_96544_ - 25, 80, 20).m_257505_(Tooltip.m_257550_(Component.m_237113_("View mod page on CurseForge."))).m_253136_()
        );

        // Add Station Link
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Add Station"), b -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.m_91152_(new ConfirmLinkScreen(confirmed -> {
                            if (confirmed) {
                                Util.m_137581_().m_137646_("https://radio-mod.example/");
                            }
                            this.f_96541_.m_91152_(this);
                        }, "https://radio-mod.example/", true));
                    }
                }).m_252987_((this.f_96543_ / 2) - 78, this.f_96544_ - 25, 80, 20).m_257505_(Tooltip.m_257550_(Component.m_237113_("Suggest any radio station to be added to the mod's station database."))).m_253136_()
        );

        // Bug Tracker Link
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Bug Tracker"), b -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.m_91152_(new ConfirmLinkScreen(confirmed -> {
                            if (confirmed) {
                                Util.m_137581_().m_137646_("https://radio-mod.example/bug-tracker.php");
                            }
                            this.f_96541_.m_91152_(this);
                        }, "https://radio-mod.example/bug-tracker.php", true));
                    }
                }).m_252987_((this.f_96543_ / 2) + 13, this.f_96544_ - 25, 80, 20).m_257505_(Tooltip.m_257550_(Component.m_237113_("Report any problem with the mod on our bug tracker."))).m_253136_()
        );

        // Favorite rows
        for (int i = 0; i < 5; i++) {
            // Rows start 140 below the panel top and are spaced 22 apart, so row 4 sits at y +
            // 228.
            int rowY = y + 140 + (i * 22);
            final int index = i;

            if (clientFavoritesView) {
                favNameButtons[index] = Button.m_253074_(Component.m_237113_(clientConfig.clientFavoriteNames[index]), b -> {
                    // An empty slot URL leaves the box and the trackers untouched, so clicking an
                    // empty favourite does nothing.
                    if (!clientConfig.clientFavoriteUrls[index].isEmpty()) {
                        urlBox.m_94144_(clientConfig.clientFavoriteUrls[index]);
                        currentUrlText = clientConfig.clientFavoriteUrls[index];
                        this.boxStationUrl = clientConfig.clientFavoriteUrls[index]; // Sync tracker
                        // The slot's stored id goes into the tracker together with its URL, so
                        // Play sends that id while the box still shows this URL.
                        this.boxStationId = clientConfig.clientFavoriteIds[index];
                        this.urlBox.m_94196_(0);
                        this.urlBox.m_94208_(0);
                    }
                }).m_252987_(x + 30, rowY, 145, 20).m_253136_();
                this.m_142416_(favNameButtons[index]);

                saveButtons[index] = Button.m_253074_(Component.m_237113_("S"),
                        b -> saveFavoriteFromRadio(index, true)).m_252987_(x + 180, rowY, 20, 20).m_253136_();
                this.m_142416_(saveButtons[index]);

                deleteButtons[index] = Button.m_253074_(Component.m_237113_("X"),
                        b -> deleteFavorite(index, true)).m_252987_(x + 205, rowY, 20, 20).m_253136_();
                this.m_142416_(deleteButtons[index]);
            } else {
                // Same row layout as the client view, but the name, URL and id are read from the
                // target at click time instead of from the loaded config.
                favNameButtons[index] = Button.m_253074_(Component.m_237113_(target.getFavoriteName(index)), b -> {
                    String favoriteUrl = target.getFavoriteUrl(index);
                    if (!favoriteUrl.isEmpty()) {
                        urlBox.m_94144_(favoriteUrl);
                        currentUrlText = favoriteUrl;
                        this.boxStationUrl = favoriteUrl; // Sync tracker
                        this.boxStationId = target.getFavoriteStationId(index);
                        this.urlBox.m_94196_(0);
                        this.urlBox.m_94208_(0);
                    }
                }).m_252987_(x + 30, rowY, 145, 20).m_253136_();
                this.m_142416_(favNameButtons[index]);

                saveButtons[index] = Button.m_253074_(Component.m_237113_("S"),
                        b -> saveFavoriteFromRadio(index, false)).m_252987_(x + 180, rowY, 20, 20).m_253136_();
                this.m_142416_(saveButtons[index]);

                deleteButtons[index] = Button.m_253074_(Component.m_237113_("X"),
                        b -> deleteFavorite(index, false)).m_252987_(x + 205, rowY, 20, 20).m_253136_();
                this.m_142416_(deleteButtons[index]);
            }
        }

        // Explain [DB] and [URL] name suffixes on the favorite buttons
        for (int i = 0; i < 5; i++) {
            // Runs after every row is built, because applyFavoriteTooltip returns early while the
            // row's button is still null.
            applyFavoriteTooltip(i, clientFavoritesView
                    ? clientConfig.clientFavoriteNames[i] : target.getFavoriteName(i));
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The click is passed to the base class first so the widgets can react. The focus check
        // below then works on whatever focus that click left behind.
        boolean clicked = super.m_6375_(mouseX, mouseY, button);

        // Unfocus the text field if clicking anywhere else
        if (this.m_7222_() != this.urlBox) {
            this.m_7522_(null);
        }

        return clicked;
    }

    // This acts as the solid background
    @Override
    protected void m_7286_(GuiGraphics gui, float partialTick, int mouseX, int mouseY) {
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        gui.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF000000);
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // The URL box, status lines and separators are drawn after the base class render, so they
        // appear on top of the solid panel painted by the background method.
        this.m_280273_(gui);
        super.m_88315_(gui, mouseX, mouseY, partialTick);
        this.m_280072_(gui, mouseX, mouseY);

        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // Draw Watermark if box is empty
        if (this.urlBox.m_94155_().isEmpty()) {
            gui.m_280614_(this.f_96547_, Component.m_237113_("Station URL..."), x + 35, y + 36, 0x555555, false);
        }

        String currentStation = "";
        String currentSong = "";
        // Stays empty unless the target is active. An empty playingUrl can never count as already
        // saved.
        String playingUrl = ""; // Track exactly what is playing for the Save button

        // Hardcode the English and determine state from target
        if (target.isActive()) {
            playingUrl = target.getPlayingUrl();
            if (target.isLoading()) {
                this.status = "Loading";
            } else {
                this.status = "Playing";
                currentStation = target.getStationName();
                currentSong = target.getCurrentSong();
            }
        } else if (!target.getError().isEmpty()) {
            this.status = "Error";
            currentStation = target.getError();
        } else if (!this.status.equals("Stopped")) {
            this.status = "Idle";
        }

        // Disable the input controls while loading
        if (this.playBtn != null) {
            this.playBtn.f_93623_ = !this.status.equals("Loading");
        }
        if (this.urlBox != null) {
            // Make the box read-only while loading
            this.urlBox.m_94186_(!this.status.equals("Loading"));
        }
        if (this.clearBtn != null) {
            this.clearBtn.f_93623_ = !this.status.equals("Loading");
        }

        // Save station button logic. Check if the playing URL is already a favorite
        boolean canSave = this.status.equals("Playing");
        boolean alreadySaved = false;
        if (canSave) {
            for (int i = 0; i < 5; i++) {
                String url = clientFavoritesView ? clientConfig.clientFavoriteUrls[i] : target.getFavoriteUrl(i);
                if (url.equals(playingUrl) && !playingUrl.isEmpty()) {
                    alreadySaved = true;
                    break;
                }
            }
        }

        for (int i = 0; i < 5; i++) {
            // Update Save buttons to turn grey if playing something else or if already saved
            if (this.saveButtons[i] != null) {
                this.saveButtons[i].f_93623_ = canSave && !alreadySaved;
            }

            if (this.deleteButtons[i] != null) {
                String url = clientFavoritesView ? clientConfig.clientFavoriteUrls[i] : target.getFavoriteUrl(i);
                // A delete button is enabled only for a slot that holds a URL, so empty slots
                // cannot be deleted.
                this.deleteButtons[i].f_93623_ = !url.isEmpty();
            }
        }

        gui.m_280653_(this.f_96547_, Component.m_237113_("Simple Online Radio v" + ModInfo.getVersion()), x + this.f_97726_ / 2, y + 10, 0xFFFFFF);
        gui.m_280509_(x + 15, y + 23, x + this.f_97726_ - 15, y + 24, 0xFFFFFFFF);
        gui.m_280509_(x + 15, y + 80, x + this.f_97726_ - 15, y + 81, 0xFFFFFFFF);

        // Called every frame so the heart button follows play, stop and loading changes without
        // waiting for a vote reply.
        updateVoteButton();
        // For 5000 ms after a vote reply, its message takes the place of the status line in the
        // same spot, using the colour chosen for that result.
        if (!voteMessage.isEmpty() && System.currentTimeMillis() - voteMessageTime < 5000) {
            gui.m_280614_(this.f_96547_, Component.m_237113_(voteMessage), x + 30, y + 86, voteColor, false);
        } else {
            gui.m_280614_(this.f_96547_, Component.m_237113_("Status: " + this.status), x + 30, y + 86, 0x00FF00, false);
        }

        boolean playing = this.status.equals("Playing");
        boolean hasStation = !currentStation.isEmpty();
        boolean hasSong = !currentSong.isEmpty();
        // While playing with no broadcast name, a grey placeholder is shown; outside playing, the
        // label is left blank or shows the error text.
        drawScrollingText(gui, "Radio: " + (!hasStation && playing ? "No station name broadcast" : currentStation), x + 30, y + 101, 196, hasStation ? 0xFF0000 : 0x808080);
        drawScrollingText(gui, "Song: " + (!hasSong && playing ? "No artist or title broadcast" : currentSong), x + 30, y + 116, 196, hasSong ? 0x00FFFF : 0x808080);

        gui.m_280509_(x + 15, y + 132, x + this.f_97726_ - 15, y + 133, 0xFFFFFFFF);
    }

    /**
     * Text that fits within maxWidth is drawn as it is. Longer text slides left and back inside a
     * clipped strip, with a pause at each end.
     */
    private void drawScrollingText(GuiGraphics gui, String text, int startX, int startY, int maxWidth, int color) {
        int textWidth = this.f_96547_.m_92895_(text);
        if (textWidth <= maxWidth) {
            gui.m_280614_(this.f_96547_, Component.m_237113_(text), startX, startY, color, false);
        } else {
            long timeMs = System.currentTimeMillis();
            int scrollRange = textWidth - maxWidth;
            // Adjust speed: Higher number = slower speed
            // (3000ms pause, scroll at 1px per 25ms, 3000ms pause)
            int pauseTime = 3000;
            int scrollTime = scrollRange * 25;
            // Example: text 246 wide in a 196 strip gives scrollRange 50, scrollTime 1250 and a
            // cycle of 3000 + 1250 + 3000 + 1250 = 8500 ms.
            int totalCycle = pauseTime + scrollTime + pauseTime + scrollTime;

            // Tracing that example: cyclePos 3500 gives offset 500 / 25 = 20, cyclePos 7000 holds
            // at 50, and cyclePos 8000 gives 50 - 750 / 25 = 20 on the way back.
            long cyclePos = timeMs % totalCycle;
            int offset = 0;

            if (cyclePos < pauseTime) offset = 0;
            else if (cyclePos < pauseTime + scrollTime) offset = (int) ((cyclePos - pauseTime) / 25);
            else if (cyclePos < pauseTime + scrollTime + pauseTime) offset = scrollRange;
            else offset = scrollRange - (int) ((cyclePos - pauseTime - scrollTime - pauseTime) / 25);

            // The strip is 10 high and exactly maxWidth wide, and it is closed right after
            // drawing, so the shifted text cannot spill past the strip.
            gui.m_280588_(startX, startY, startX + maxWidth, startY + 10);
            gui.m_280614_(this.f_96547_, Component.m_237113_(text), startX - offset, startY, color, false);
            gui.m_280618_();
        }
    }

    @Override
    protected void m_280003_(GuiGraphics gui, int mouseX, int mouseY) {
        // Overridden to prevent default title/inventory labels from rendering
    }

    /**
     * Stores what is playing, not what is typed in the box, so nothing is saved while the target
     * is inactive even if the box holds a URL.
     */
    private void saveFavoriteFromRadio(int index, boolean isClientView) {
        if (!target.isActive()) {
            return;
        }

        String url = target.getPlayingUrl();
        int stationId = target.getStationId();
        String defaultName = isClientView
                ? "Client Favorite " + (index + 1)
                : target.getDefaultFavoriteName(index);
        String stationName = target.getStationName();
        String name;

        // Naming order: the broadcast name first. Next, for a station id above 0, the database
        // name tagged " [DB]" if it belongs to this id, otherwise the slot default. Last, for id 0
        // or below, the default tagged " [URL]", for example "Client Favorite 3 [URL]" for index 2
        // in the client view.
        if (stationName != null && !stationName.isEmpty()) {
            // the station broadcasts its own name
            name = stationName;
        } else if (target.getStationId() > 0) {
            // no broadcast name - use the name from the online database
            // when it is known, otherwise keep the slot default.
            name = (dbStationId == target.getStationId() && !dbStationName.isEmpty())
                    ? dbStationName + " [DB]"
                    : defaultName;
        } else {
            // manually entered URL - no name available, flag it visually
            name = defaultName + " [URL]";
        }

        // Update GUI text box to match station link
        urlBox.m_94144_(url);
        // The box and both trackers are set to the saved station, so pressing Play afterwards
        // sends the same station id.
        currentUrlText = url;
        boxStationUrl = url; // Sync tracker
        boxStationId = stationId;
        this.urlBox.m_94196_(0);
        this.urlBox.m_94208_(0);

        favNameButtons[index].m_93666_(Component.m_237113_(name));
        // The tooltip is set from the same name as the label, so the [DB] and [URL] explanations
        // match the suffix that was just chosen.
        applyFavoriteTooltip(index, name);

        // Client-view favourites are written to the config and saved straight away. Otherwise the
        // target receives the name, URL and id and keeps them itself.
        if (isClientView) {
            clientConfig.clientFavoriteNames[index] = name;
            clientConfig.clientFavoriteUrls[index] = url;
            clientConfig.clientFavoriteIds[index] = stationId;
            clientConfig.save();
        } else {
            target.saveFavorite(index, name, url, stationId);
        }
    }

    private void deleteFavorite(int index, boolean isClientView) {
        // The client slot goes back to "Client Favorite n" with n = index + 1, an empty URL and id
        // 0, which is also what makes its delete button grey on the next frame.
        if (isClientView) {
            String defaultName = "Client Favorite " + (index + 1);
            favNameButtons[index].m_93666_(Component.m_237113_(defaultName));
            clientConfig.clientFavoriteNames[index] = defaultName;
            clientConfig.clientFavoriteUrls[index] = "";
            clientConfig.clientFavoriteIds[index] = 0;
            clientConfig.save();
        } else {
            target.deleteFavorite(index);
            // The label is read back from the target after deleting, so whatever name the target
            // gives an emptied slot is the one shown.
            favNameButtons[index].m_93666_(Component.m_237113_(target.getFavoriteName(index)));
        }
        // The tooltip is rebuilt from the label now on the button, so a default name without a
        // suffix removes the old tooltip.
        applyFavoriteTooltip(index, favNameButtons[index].m_6035_().getString());
    }

    private void refreshVoteStatus() {
        // Both lookups need the local player's UUID as the voter key; without a client or a player
        // the count simply stays unknown.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return;
        }

        RadioBrowserApi.voteStatus(this.f_96541_.f_91074_.m_20148_().toString()).thenAccept(result -> {
            if (this.f_96541_ != null) {
                // The reply is handed back through execute so the vote fields change on the
                // client's own thread, not on the thread that completed the future.
                this.f_96541_.execute(() -> {
                    // A negative remaining count in a reply means the server gave no count, so the
                    // last known value is kept instead of being overwritten.
                    if (result.remaining() >= 0) {
                        votesRemaining = result.remaining();
                    }
                    if (!result.resetUtcOffset().isEmpty()) {
                        voteResetOffset = result.resetUtcOffset();
                    }
                    updateVoteButton();
                });
            }
        });
    }

    private void updateVoteButton() {
        if (voteBtn == null) {
            return;
        }

        int stationId = target.getStationId();
        boolean playing = target.isActive();

        // Enabled only when no vote is pending, a database station (id above 0) is playing and has
        // finished loading, and the daily count is not exactly 0. An unknown count of -1 still
        // allows voting.
        voteBtn.f_93623_ = !voteInFlight && playing && stationId > 0 && votesRemaining != 0 && !target.isLoading();
        voteBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(voteTooltipText(stationId, playing))));
    }

    private String voteTooltipText(int stationId, boolean playing) {
        if (!playing) {
            return "Play a station from the browser to vote for it.";
        }
        // A station id of 0 or below marks a manually entered URL, the same rule that castVote and
        // saveFavoriteFromRadio apply.
        if (stationId <= 0) {
            return "Manual URL — voting is not available for this station.";
        }
        // Example: an offset of "2" adds the line "Resets at midnight UTC+2." to the tooltip.
        String reset = voteResetOffset.isEmpty() ? "" : "\nResets at midnight UTC+" + voteResetOffset + ".";
        if (votesRemaining == 0) {
            return "No votes left today." + reset;
        }
        // A count below 0 is not known yet, so no count is shown.
        String left = votesRemaining > 0 ? "\nVotes left today: " + votesRemaining : "";
        return "Vote for your favourite station.\nVotes lift it in Popular Stations." + left + reset;
    }

    private void castVote() {
        // The voteInFlight check stops a second click from sending another request while the first
        // reply is still pending.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || voteInFlight) {
            return;
        }

        int stationId = target.getStationId();
        if (stationId <= 0) {
            return;
        }

        // The flag is set and the button refreshed before the request goes out, so the heart greys
        // at once. The reply clears the flag whatever the result.
        voteInFlight = true;
        updateVoteButton();

        RadioBrowserApi.vote(this.f_96541_.f_91074_.m_20148_().toString(), stationId).thenAccept(result -> {
            if (this.f_96541_ != null) {
                this.f_96541_.execute(() -> {
                    voteInFlight = false;
                    if (result.remaining() >= 0) {
                        votesRemaining = result.remaining();
                    }
                    if (!result.resetUtcOffset().isEmpty()) {
                        voteResetOffset = result.resetUtcOffset();
                    }

                    // Success is checked first. Each known error code then gets its own message,
                    // and any other code, including none, falls through to the generic failure
                    // text.
                    if (result.success()) {
                        voteMessage = "Vote counted!";
                        voteColor = 0x55FF55;
                    } else if ("already_voted_station".equals(result.error())) {
                        voteMessage = "Already voted for this station.";
                        voteColor = 0xFF5555;
                    } else if ("daily_vote_limit".equals(result.error())) {
                        voteMessage = "No votes left today.";
                        voteColor = 0xFF5555;
                    } else if ("station_not_found".equals(result.error())) {
                        voteMessage = "Station not in database.";
                        voteColor = 0xFF5555;
                    } else {
                        voteMessage = "Vote failed, try later.";
                        voteColor = 0xFF5555;
                    }
                    voteMessageTime = System.currentTimeMillis();
                    updateVoteButton();
                });
            }
        });
    }

    private void refreshStationName() {
        // The id is recorded and the old name cleared before the request, so a reply for an
        // earlier id fails the check below and is dropped.
        int stationId = target.getStationId();
        dbStationId = stationId;
        dbStationName = "";
        if (stationId <= 0) {
            return;
        }

        RadioBrowserApi.stationName(stationId).thenAccept(name -> {
            if (this.f_96541_ != null) {
                this.f_96541_.execute(() -> {
                    // Ignore the reply if the player has moved on to another station
                    if (dbStationId == stationId) {
                        dbStationName = name;
                    }
                });
            }
        });
    }

    private void applyFavoriteTooltip(int index, String name) {
        if (favNameButtons[index] == null) {
            return;
        }
        // The suffix checks match the exact tags added in saveFavoriteFromRadio, leading space
        // included, so a name merely ending in "DB" gets no tooltip.
        if (name.endsWith(" [DB]")) {
            favNameButtons[index].m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "Name taken from the station database — this station does not broadcast its own name.")));
        } else if (name.endsWith(" [URL]")) {
            favNameButtons[index].m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "Manually entered URL — no station name available.")));
        } else {
            favNameButtons[index].m_257544_(null);
        }
    }

    // Returns the ID to pass to the player logic.
    private int playStationId() {
        // Keep the station id only while the box still holds the URL it came with
        return urlBox.m_94155_().equals(boxStationUrl) ? boxStationId : 0;
    }
}
