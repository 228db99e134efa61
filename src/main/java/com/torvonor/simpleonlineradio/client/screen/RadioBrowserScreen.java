/*
 * Shows a paged list of radio stations fetched through RadioBrowserApi and lets the player start
 * one on the radio target. The search, advanced search and paging buttons change the query fields
 * and call startDelayedLoad. That method clears the list and queues a load, which the render
 * method fires about one second later. The API callback then moves back onto the client executor,
 * stores the list or sets apiError, and calls m_232761_. Button states are worked out from
 * isLoading, apiError, currentOffset and the station list whenever m_7856_ builds the widgets, so
 * those fields are the state shared by the whole screen.
 */
package com.torvonor.simpleonlineradio.client.screen;

import com.torvonor.simpleonlineradio.client.api.RadioBrowserApi;
import com.torvonor.simpleonlineradio.menu.IRadioTarget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RadioBrowserScreen extends Screen {

    /**
     * Receives the chosen URL through setUrlFromBrowser, and is the screen the Back button returns
     * to.
     */
    private final RadioScreen<?> parentScreen;
    private final IRadioTarget target;

    private final int imageWidth = 256;
    private final int imageHeight = 256;

    private EditBox searchBox;
    private Button searchBtn;
    private Button addStationBtn;
    /**
     * Holds up to five row buttons so the render method can toggle them each frame. Rows with no
     * station stay null.
     */
    private final Button[] stationPlayBtns = new Button[5];

    private List<RadioBrowserApi.Station> currentStations = new ArrayList<>();
    /**
     * Index of the first station on the current page. It only moves in steps of five, so pages
     * start at 0, 5, 10 and so on.
     */
    private int currentOffset = 0;
    /**
     * lastQuery is the trimmed text taken when Search is pressed. currentSearchText mirrors the
     * box as the player types, so text survives the box being recreated.
     */
    private String lastQuery = "";
    private String currentSearchText = "";
    /**
     * Stays true until the first m_7856_ starts the top-stations load. Until then, neither "No
     * results found." nor Add Station appears.
     */
    private boolean isInitialLoad = true;

    private boolean apiError = false;
    private boolean isLoading = true;

    /**
     * Time in epoch milliseconds after which the render method runs pendingAction.
     */
    private long pendingActionAt = 0;
    private Runnable pendingAction = null;

    private boolean isAdvanced = false;
    private String advCountry = "";
    private String advLanguage = "";
    private String advTag = "";

    public RadioBrowserScreen(RadioScreen<?> parentScreen, IRadioTarget target) {
        super(Component.m_237113_("Station Browser"));
        this.parentScreen = parentScreen;
        this.target = target;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Informs the parent screen before starting playback on the target, so the parent shows the
     * same URL that is playing.
     */
    public void playStation(String url, int id) {
        parentScreen.setUrlFromBrowser(url, id);
        target.play(url, id);
    }

    /**
     * Starts over on the first page with filters. Clearing lastQuery, currentSearchText and the
     * box stops an earlier text query from showing up after a rebuild. The searchBox null check
     * covers a call made before m_7856_ has created the box.
     */
    public void doAdvancedSearch(String country, String language, String tag) {
        this.isAdvanced = true;
        this.advCountry = country;
        this.advLanguage = language;
        this.advTag = tag;
        this.currentOffset = 0;
        this.isLoading = true;
        this.lastQuery = "";
        this.currentSearchText = "";
        if (this.searchBox != null)
            this.searchBox.m_94144_("");
        startDelayedLoad();
    }

    private void scheduleLoad() {
        // A later call overwrites both fields, so several clicks within one second lead to a
        // single load, for the most recent state.
        this.pendingActionAt = System.currentTimeMillis() + 1000;
        this.pendingAction = this::loadStations;
    }

    private void startDelayedLoad() {
        this.apiError = false;
        this.isLoading = true;
        // Emptying the list right away hides the previous page's rows and play buttons while the
        // new page is loading.
        this.currentStations.clear();
        this.m_232761_();
        scheduleLoad();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Clears references left from an earlier build, so the render method only touches buttons
        // made for the current list.
        for (int i = 0; i < 5; i++)
            stationPlayBtns[i] = null;

        // Centres the 256×256 panel. For example, a width of 480 gives x = (480 - 256) / 2 = 112.
        int x = (this.f_96543_ - imageWidth) / 2;
        int y = (this.f_96544_ - imageHeight) / 2;

        this.searchBox = new EditBox(this.f_96547_, x + 30, y + 30, 145, 20, Component.m_237113_("Search"));
        this.searchBox.m_94199_(100);
        this.searchBox.m_94144_(currentSearchText);
        this.searchBox.m_94151_(text -> currentSearchText = text);
        this.searchBox.m_94186_(!isLoading);
        this.m_142416_(this.searchBox);

        this.searchBtn = Button.m_253074_(Component.m_237113_("Search"), b -> {
            // Choosing a plain search clears isAdvanced, so loadStations takes the text branch. An
            // empty query falls back to top stations.
            this.lastQuery = this.searchBox.m_94155_().trim();
            this.currentOffset = 0;
            this.isAdvanced = false;
            startDelayedLoad();
        }).m_252987_(x + 180, y + 30, 45, 20).m_253136_();
        // Starts disabled. The render method re-enables it each frame once the box holds non-blank
        // text and no load or error is pending.
        this.searchBtn.f_93623_ = false;
        this.m_142416_(this.searchBtn);

        Button advSearchBtn = Button.m_253074_(Component.m_237113_("Advanced Search"), b -> {
            if (this.f_96541_ != null)
                this.f_96541_.m_91152_(new AdvancedSearchScreen(this));
        }).m_252987_(x + 30, y + 54, 195, 20).m_253136_();
        advSearchBtn.f_93623_ = !isLoading && !apiError;
        this.m_142416_(advSearchBtn);

        // Shown only when a finished search returned no stations
        this.addStationBtn = Button.m_253074_(Component.m_237113_("Add Station"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new ConfirmLinkScreen(confirm -> {
                    if (confirm)
                        Util.m_137581_().m_137646_("https://radio-suggestions.example/");
                    this.f_96541_.m_91152_(this);
                }, "https://radio-suggestions.example/", true));
            }
        }).m_252987_(x + 88, y + 160, 80, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_(
                        "Suggest any radio station to be added to the mod's station database.")))
                .m_253136_();
        // Appears only after a load has finished with zero stations and no error.
        this.addStationBtn.f_93624_ = currentStations.isEmpty() && !isLoading && !apiError && !isInitialLoad;
        this.m_142416_(this.addStationBtn);

        Button prevBtn = Button.m_253074_(Component.m_237113_("<"), b -> {
            // Keeps the offset from going negative. For example, an offset of 10 steps back to 5,
            // and an offset of 0 does nothing.
            if (currentOffset >= 5) {
                currentOffset -= 5;
                startDelayedLoad();
            }
        }).m_252987_(x + 80, y + 222, 20, 20).m_253136_();
        prevBtn.f_93623_ = (currentOffset >= 5) && !isLoading;
        this.m_142416_(prevBtn);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> {
            if (this.f_96541_ != null)
                this.f_96541_.m_91152_(parentScreen);
        }).m_252987_(x + 105, y + 222, 46, 20).m_253136_());

        Button nextBtn = Button.m_253074_(Component.m_237113_(">"), b -> {
            // Only the first five entries are shown, so a list with more than five entries means
            // another page exists.
            if (currentStations.size() > 5) {
                currentOffset += 5;
                startDelayedLoad();
            }
        }).m_252987_(x + 156, y + 222, 20, 20).m_253136_();
        nextBtn.f_93623_ = (currentStations.size() > 5) && !apiError && !isLoading;
        this.m_142416_(nextBtn);

        // Dynamic Play buttons
        for (int i = 0; i < currentStations.size() && i < 5; i++) {
            final RadioBrowserApi.Station station = currentStations.get(i);
            // Rows are 23 pixels apart. The fifth row (i = 4) sits at y + 187 and ends at y + 207,
            // above the separator at y + 215.
            int rowY = y + 95 + (i * 23);
            stationPlayBtns[i] = Button
                    .m_253074_(Component.m_237113_("\u25B6"), b -> playStation(station.url(), station.id()))
                    .m_252987_(x + 30, rowY, 20, 20).m_253136_();
            this.m_142416_(stationPlayBtns[i]);
        }

        // Fetches top stations straight away on the first build only. Later loads go through the
        // one-second delay instead.
        if (isInitialLoad) {
            this.isInitialLoad = false;
            loadTopStations();
        }
    }

    private void loadTopStations() {
        this.apiError = false;
        this.isLoading = true;
        // The callback may run on another thread, so all state changes are passed to the client
        // executor. A null list stands for a failed request and sets apiError with an empty list.
        RadioBrowserApi.getTopStations(currentOffset).thenAccept(list -> {
            if (this.f_96541_ != null) {
                this.f_96541_.execute(() -> {
                    this.isLoading = false;
                    if (list == null) {
                        this.apiError = true;
                        this.currentStations.clear();
                    } else {
                        this.currentStations = list;
                    }
                    this.m_232761_();
                });
            }
        });
    }

    /**
     * Picks one of three sources: advanced filters, top stations when no text query is set, or a
     * text search. Each source handles a null result the same way as loadTopStations.
     */
    private void loadStations() {
        this.apiError = false;
        this.isLoading = true;
        if (isAdvanced) {
            RadioBrowserApi.advancedSearchStations(advCountry, advLanguage, advTag, currentOffset).thenAccept(list -> {
                if (this.f_96541_ != null) {
                    this.f_96541_.execute(() -> {
                        this.isLoading = false;
                        if (list == null) {
                            this.apiError = true;
                            this.currentStations.clear();
                        } else {
                            this.currentStations = list;
                        }
                        this.m_232761_();
                    });
                }
            });
        } else if (lastQuery.isEmpty()) {
            loadTopStations();
        } else {
            RadioBrowserApi.searchStations(lastQuery, currentOffset)
                    .thenAccept(list -> {
                        if (this.f_96541_ != null) {
                            this.f_96541_.execute(() -> {
                                this.isLoading = false;
                                if (list == null) {
                                    this.apiError = true;
                                    this.currentStations.clear();
                                } else {
                                    this.currentStations = list;
                                }
                                this.m_232761_();
                            });
                        }
                    });
        }
    }

    @Override
    public void m_88315_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // Polls the delayed load once per frame. pendingAction is cleared before being handed on,
        // so each scheduled load runs only once.
        if (pendingAction != null && System.currentTimeMillis() >= pendingActionAt) {
            Runnable action = pendingAction;
            pendingAction = null;
            pendingActionAt = 0;
            if (this.f_96541_ != null) {
                this.f_96541_.execute(action);
            }
        }

        this.m_280273_(pGuiGraphics);

        int x = (this.f_96543_ - imageWidth) / 2;
        int y = (this.f_96544_ - imageHeight) / 2;

        pGuiGraphics.m_280509_(x, y, x + imageWidth, y + imageHeight, 0xFF000000);
        // The background and panel are drawn before the superclass call, so the widgets appear on
        // top of the black panel.
        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);

        if (searchBtn != null)
            searchBtn.f_93623_ = !isLoading && !apiError && !searchBox.m_94155_().trim().isEmpty();

        // Play buttons are disabled while the target reports it is still loading a stream. This
        // stops a second station from being started on top of it.
        boolean isRadioLoading = target.isLoading();
        for (int i = 0; i < 5; i++) {
            if (stationPlayBtns[i] != null)
                stationPlayBtns[i].f_93623_ = !isRadioLoading;
        }

        if (searchBox.m_94155_().isEmpty()) {
            pGuiGraphics.m_280056_(this.f_96547_, "Station name...", x + 35, y + 36, 0x555555, false);
        }

        pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Simple Online Radio > Station Browser"),
                x + imageWidth / 2, y + 10, 0xFFFFFF);

        pGuiGraphics.m_280509_(x + 15, y + 23, x + imageWidth - 15, y + 24, 0xFFFFFFFF);
        pGuiGraphics.m_280509_(x + 15, y + 78, x + imageWidth - 15, y + 79, 0xFFFFFFFF);

        pGuiGraphics.m_280509_(x + 15, y + 215, x + imageWidth - 15, y + 216, 0xFFFFFFFF);

        // Header text rendered only when not loading
        if (!currentStations.isEmpty() && !apiError && !isLoading) {
            // The header says "Popular Stations" only when neither a text query nor advanced
            // filters are active.
            String titleText = (lastQuery.isEmpty() && !isAdvanced) ? "Popular Stations" : "Search Results";
            pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_(titleText), x + imageWidth / 2, y + 83,
                    0xAAAAAA);
        }

        // Station names, truncated to fit the row
        for (int i = 0; i < currentStations.size() && i < 5; i++) {
            RadioBrowserApi.Station station = currentStations.get(i);
            int rowY = y + 95 + (i * 23);
            String stName = station.name();
            // Names wider than 165 pixels are cut to 160 pixels and given "...", leaving room for
            // the ellipsis inside the row.
            int maxWidth = 165;
            if (this.f_96547_.m_92895_(stName) > maxWidth)
                stName = this.f_96547_.m_92834_(stName, maxWidth - 5) + "...";

            pGuiGraphics.m_280614_(this.f_96547_, Component.m_237113_(stName), x + 55, rowY + 6, 0x00FFFF, false);
        }

        // Only one status message shows at a time. Loading comes first, then the error, then "no
        // results". The last one is held back before the first load, like Add Station.
        if (isLoading) {
            pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Loading, Please wait..."), x + imageWidth / 2,
                    y + 142, 0x888888);
        } else if (apiError) {
            pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Simple Online Radio API is unavailable."),
                    x + imageWidth / 2, y + 130, 0xFF5555);
            pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Please try again in a few minutes."),
                    x + imageWidth / 2, y + 143, 0xFF5555);
            pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Check your internet connection."),
                    x + imageWidth / 2, y + 156, 0xFF5555);
        } else if (currentStations.isEmpty() && !isInitialLoad) {
            pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_("No results found."), x + imageWidth / 2,
                    y + 115, 0x888888);
            pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Can't find your station?"), x + imageWidth / 2,
                    y + 141, 0x888888);
        }
    }
}
