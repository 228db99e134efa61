/*
 * Shows a centred 256 by 256 panel with three text fields for country, language and tag. After 3
 * seconds without edits, each field asks RadioBrowserApi for matches and shows up to three of them
 * as clickable buttons. The lambda on each box records when the text last changed and hides any
 * old suggestions. The render method checks those times on every frame and sends the request. The
 * reply is queued through f_96541_.execute and applied by updateSuggestions. Picking a suggestion
 * sets that field's selected flag, and Search stays enabled only while at least one flag is set.
 */
package com.torvonor.simpleonlineradio.client.screen;

import com.torvonor.simpleonlineradio.client.api.RadioBrowserApi;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AdvancedSearchScreen extends Screen {
    private final RadioBrowserScreen parentScreen;
    /**
     * The panel is a fixed 256 by 256 square. Both methods compute its corner as (f_96543_ - 256)
     * / 2 and (f_96544_ - 256) / 2, so a width of 480 puts the panel at x = 112.
     */
    private final int imageWidth = 256;
    private final int imageHeight = 256;

    private EditBox countryBox;
    private EditBox languageBox;
    private EditBox tagBox;
    private Button searchButton;

    /**
     * Each field has one row of three buttons. They hold shortened labels and stay hidden through
     * the flags f_93624_ and f_93623_ until a reply fills them.
     */
    private final Button[] countrySuggestions = new Button[3];
    private final Button[] languageSuggestions = new Button[3];
    private final Button[] tagSuggestions = new Button[3];
    
    /**
     * Holds the untruncated text for each button slot, which the click handlers read. Slots past
     * the last result keep older text, but their buttons stay hidden.
     */
    private final String[] fullCountrySuggestions = new String[3];
    private final String[] fullLanguageSuggestions = new String[3];
    private final String[] fullTagSuggestions = new String[3];
    
    // Country Autocomplete variables
    private long lastCountryTime = 0;
    /**
     * Holds the last text sent for lookup or picked from a suggestion. The box lambda compares new
     * text against it, so typing that same text again starts no new wait. lastCountryTime holds
     * the moment of the last differing edit, and 0 means no wait is pending.
     */
    private String lastCountryQuery = "";
    /**
     * True from sending a request until its reply is applied or the text changes. It keeps the
     * loading hint showing.
     */
    private boolean fetchingCountry = false;
    private boolean noCountryFound = false;
    /**
     * Set only by clicking a suggestion and cleared by any later edit. The three selected flags
     * decide whether Search is enabled.
     */
    private boolean isCountrySelected = false; 

    // Language Autocomplete variables
    private long lastLanguageTime = 0;
    /**
     * These fields mean the same as the country fields, for the language box.
     */
    private String lastLanguageQuery = "";
    private boolean fetchingLanguage = false;
    private boolean noLanguageFound = false;
    private boolean isLanguageSelected = false; 

    // Tag Autocomplete variables
    private long lastTagTime = 0;
    /**
     * These fields mean the same as the country fields, for the tag box.
     */
    private String lastTagQuery = "";
    private boolean fetchingTag = false;
    private boolean noTagFound = false;
    private boolean isTagSelected = false; 

    public AdvancedSearchScreen(RadioBrowserScreen parentScreen) {
        super(Component.m_237113_("Advanced Search"));
        this.parentScreen = parentScreen;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Every widget position below is an offset from this panel corner, matching the
        // coordinates the render method recomputes.
        int x = (this.f_96543_ - this.imageWidth) / 2;
        int y = (this.f_96544_ - this.imageHeight) / 2;

        // --- COUNTRY AREA ---
        this.countryBox = new EditBox(this.f_96547_, x + 30, y + 40, 196, 20, Component.m_237113_("Country"));
        this.countryBox.m_94199_(100);
        // The lambda gets the box's new string and first clears shown suggestions and both hint
        // flags, so any edit cancels a pick. Empty or all-space text zeroes the timer so nothing
        // is fetched. Any other new text restarts the 3 second wait from now.
        this.countryBox.m_94151_(text -> {
            this.isCountrySelected = false;
            hideButtons(this.countrySuggestions);
            this.fetchingCountry = false;
            this.noCountryFound = false;
            
            // If the user types text that differs from the last query, start the 3s timer
            if (!text.equals(this.lastCountryQuery)) {
                if (text.trim().isEmpty()) {
                    this.lastCountryQuery = "";
                    this.lastCountryTime = 0; // Clear text, do NOT fetch top 3
                } else {
                    this.lastCountryTime = System.currentTimeMillis(); 
                }
            }
        });
        this.m_142416_(this.countryBox);

        // Buttons are 64 pixels wide on a 66 pixel step. The three therefore span x + 30 to x +
        // 226, the same as the 196 wide box above them.
        for (int i = 0; i < 3; i++) {
            final int index = i;
            countrySuggestions[i] = Button.m_253074_(Component.m_237113_(""), btn -> {
                String chosen = fullCountrySuggestions[index];
                // lastCountryQuery is set before m_94144_ so that, if the box lambda runs for this
                // change, it sees equal text and starts no fresh lookup. isCountrySelected is set
                // afterwards so that the lambda's reset cannot clear it.
                this.lastCountryQuery = chosen;
                this.countryBox.m_94144_(chosen);
                this.noCountryFound = false;
                this.isCountrySelected = true; 
                hideButtons(this.countrySuggestions);
            }).m_252987_(x + 30 + (i * 66), y + 62, 64, 15).m_253136_();
            // The buttons start hidden, and updateSuggestions turns them on once results arrive.
            countrySuggestions[i].f_93624_ = false;
            countrySuggestions[i].f_93623_ = false;
            this.m_142416_(countrySuggestions[i]);
        }

        // --- LANGUAGE AREA ---
        this.languageBox = new EditBox(this.f_96547_, x + 30, y + 95, 196, 20, Component.m_237113_("Language"));
        this.languageBox.m_94199_(100);
        this.languageBox.m_94151_(text -> {
            this.isLanguageSelected = false;
            hideButtons(this.languageSuggestions);
            this.fetchingLanguage = false;
            this.noLanguageFound = false;
            
            if (!text.equals(this.lastLanguageQuery)) {
                if (text.trim().isEmpty()) {
                    this.lastLanguageQuery = "";
                    this.lastLanguageTime = 0; // Clear text, do NOT fetch top 3
                } else {
                    this.lastLanguageTime = System.currentTimeMillis(); 
                }
            }
        });
        this.m_142416_(this.languageBox);

        for (int i = 0; i < 3; i++) {
            final int index = i;
            // This click handling matches the country row, for languages.
            languageSuggestions[i] = Button.m_253074_(Component.m_237113_(""), btn -> {
                String chosen = fullLanguageSuggestions[index];
                this.lastLanguageQuery = chosen;
                this.languageBox.m_94144_(chosen);
                this.noLanguageFound = false;
                this.isLanguageSelected = true; 
                hideButtons(this.languageSuggestions);
            }).m_252987_(x + 30 + (i * 66), y + 117, 64, 15).m_253136_();
            languageSuggestions[i].f_93624_ = false;
            languageSuggestions[i].f_93623_ = false;
            this.m_142416_(languageSuggestions[i]);
        }

        // --- TAG AREA ---
        this.tagBox = new EditBox(this.f_96547_, x + 30, y + 150, 196, 20, Component.m_237113_("Tag"));
        this.tagBox.m_94199_(100);
        this.tagBox.m_94151_(text -> {
            this.isTagSelected = false;
            hideButtons(this.tagSuggestions);
            this.fetchingTag = false;
            this.noTagFound = false;
            
            if (!text.equals(this.lastTagQuery)) {
                if (text.trim().isEmpty()) {
                    this.lastTagQuery = "";
                    this.lastTagTime = 0; // Clear text, do NOT fetch top 3
                } else {
                    this.lastTagTime = System.currentTimeMillis(); 
                }
            }
        });
        this.m_142416_(this.tagBox);

        for (int i = 0; i < 3; i++) {
            final int index = i;
            // This click handling matches the country row, for tags.
            tagSuggestions[i] = Button.m_253074_(Component.m_237113_(""), btn -> {
                String chosen = fullTagSuggestions[index];
                this.lastTagQuery = chosen;
                this.tagBox.m_94144_(chosen);
                this.noTagFound = false;
                this.isTagSelected = true; 
                hideButtons(this.tagSuggestions);
            }).m_252987_(x + 30 + (i * 66), y + 172, 64, 15).m_253136_();
            tagSuggestions[i].f_93624_ = false;
            tagSuggestions[i].f_93623_ = false;
            this.m_142416_(tagSuggestions[i]);
        }

        // --- FOOTER BUTTONS ---
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), btn -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(this.parentScreen);
        }).m_252987_(x + 55, y + 212, 70, 20).m_253136_());

        // The handler opens the parent screen first and then passes all three trimmed texts. That
        // includes text that was typed but never picked from a suggestion.
        this.searchButton = Button.m_253074_(Component.m_237113_("Search"), btn -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(this.parentScreen); 
                this.parentScreen.doAdvancedSearch(
                    this.countryBox.m_94155_().trim(),
                    this.languageBox.m_94155_().trim(),
                    this.tagBox.m_94155_().trim()
                );
            }
        }).m_252987_(x + 131, y + 212, 70, 20).m_253136_();
        // The button starts disabled, and the render method recomputes f_93623_ from the three
        // selected flags on every frame.
        this.searchButton.f_93623_ = false; 
        this.m_142416_(this.searchButton);
    }

    /**
     * Clears both flags on every button in the row. It runs on each edit, on each pick and before
     * each refill.
     */
    private void hideButtons(Button[] buttons) {
        for (Button b : buttons) {
            b.f_93624_ = false;
            b.f_93623_ = false;
        }
    }

    /**
     * Queues the refill through f_96541_.execute and does nothing when that is null. Up to three
     * results are shown in list order, and any extra results are ignored. An empty list leaves the
     * whole row hidden.
     */
    private void updateSuggestions(Button[] buttons, String[] fullStrings, List<String> results) {
        if (this.f_96541_ == null) return;
        
        this.f_96541_.execute(() -> {
            hideButtons(buttons);
            
            for (int i = 0; i < Math.min(3, results.size()); i++) {
                String fullText = results.get(i);
                fullStrings[i] = fullText;
                int maxWidth = 58;
                
                String displayText = fullText;
                // A label whose m_92895_ width is above 58 is passed through m_92834_ with a limit
                // of 53 and gets "..." appended. The tooltip always carries the full text.
                if (this.f_96547_.m_92895_(displayText) > maxWidth) {
                    displayText = this.f_96547_.m_92834_(displayText, maxWidth - 5) + "..."; 
                }
                
                buttons[i].m_93666_(Component.m_237113_(displayText));
                buttons[i].m_257544_(Tooltip.m_257550_(Component.m_237113_(fullText)));
                buttons[i].f_93624_ = true;
                buttons[i].f_93623_ = true;
            }
        });
    }

    @Override
    public void m_88315_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        long currentTime = System.currentTimeMillis();

        if (this.searchButton != null) {
            // Search is enabled only while at least one field holds a picked suggestion, because
            // any edit clears that field's flag.
            this.searchButton.f_93623_ = isCountrySelected || isLanguageSelected || isTagSelected;
        }

        // --- COUNTRY LOGIC ---
        if (this.lastCountryTime > 0 && currentTime - this.lastCountryTime > 3000) {
            this.lastCountryTime = 0; 
            
            String currentText = this.countryBox.m_94155_().trim();
            // A second guard that keeps a blank box from ever sending a request.
            if (!currentText.isEmpty()) {
                this.lastCountryQuery = currentText;
                this.fetchingCountry = true;
                this.noCountryFound = false;

                // The callback passed to thenAccept may run on another thread, so the result is
                // applied through f_96541_.execute. The check inside drops the reply if the box
                // text no longer matches what was sent.
                RadioBrowserApi.suggestCountries(currentText).thenAccept(results -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.execute(() -> {
                            // A reply for text that has since changed or been cleared is dropped.
                            if (!this.countryBox.m_94155_().trim().equals(currentText)) return;
                            this.fetchingCountry = false;
                            // An empty list sets the no-results hint and leaves all three buttons
                            // hidden.
                            this.noCountryFound = results.isEmpty(); 
                            updateSuggestions(this.countrySuggestions, this.fullCountrySuggestions, results);
                        });
                    }
                });
            }
        }

        // --- LANGUAGE LOGIC ---
        if (this.lastLanguageTime > 0 && currentTime - this.lastLanguageTime > 3000) {
            this.lastLanguageTime = 0; 
            
            String currentText = this.languageBox.m_94155_().trim();
            if (!currentText.isEmpty()) {
                this.lastLanguageQuery = currentText;
                this.fetchingLanguage = true;
                this.noLanguageFound = false;

                RadioBrowserApi.suggestLanguages(currentText).thenAccept(results -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.execute(() -> {
                            if (!this.languageBox.m_94155_().trim().equals(currentText)) return;
                            this.fetchingLanguage = false;
                            this.noLanguageFound = results.isEmpty();
                            updateSuggestions(this.languageSuggestions, this.fullLanguageSuggestions, results);
                        });
                    }
                });
            }
        }

        // --- TAG LOGIC ---
        if (this.lastTagTime > 0 && currentTime - this.lastTagTime > 3000) {
            this.lastTagTime = 0; 
            
            String currentText = this.tagBox.m_94155_().trim();
            if (!currentText.isEmpty()) {
                this.lastTagQuery = currentText;
                this.fetchingTag = true;
                this.noTagFound = false;

                RadioBrowserApi.suggestTags(currentText).thenAccept(results -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.execute(() -> {
                            if (!this.tagBox.m_94155_().trim().equals(currentText)) return;
                            this.fetchingTag = false;
                            this.noTagFound = results.isEmpty();
                            updateSuggestions(this.tagSuggestions, this.fullTagSuggestions, results);
                        });
                    }
                });
            }
        }

        // The order of drawing is: background, then the black panel fill, then the superclass
        // render, and finally the placeholders, hints and labels on top.
        this.m_280273_(pGuiGraphics); 
        int x = (this.f_96543_ - this.imageWidth) / 2;
        int y = (this.f_96544_ - this.imageHeight) / 2;

        pGuiGraphics.m_280509_(x, y, x + this.imageWidth, y + this.imageHeight, 0xFF000000);
        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);

        // The placeholder shows only while the box is truly empty. A box holding only spaces shows
        // none.
        if (this.countryBox.m_94155_().isEmpty()) {
            pGuiGraphics.m_280056_(this.f_96547_, "Country (e.g. United States)", x + 35, y + 46, 0x555555, false);
        }
        if (this.languageBox.m_94155_().isEmpty()) {
            pGuiGraphics.m_280056_(this.f_96547_, "Language (e.g. English)", x + 35, y + 101, 0x555555, false);
        }
        if (this.tagBox.m_94155_().isEmpty()) {
            pGuiGraphics.m_280056_(this.f_96547_, "Tag / Genre (e.g. Rock)", x + 35, y + 156, 0x555555, false);
        }

        // --- HINT MESSAGES ---
        if ((this.lastCountryTime > 0 && currentTime - this.lastCountryTime > 500) || this.fetchingCountry) {
            pGuiGraphics.m_280056_(this.f_96547_, "Loading suggestions...", x + 35, y + 65, 0x888888, false);
        } else if (this.noCountryFound && !this.countryBox.m_94155_().isEmpty()) {
            pGuiGraphics.m_280056_(this.f_96547_, "No suggestions found.", x + 35, y + 65, 0xFF5555, false);
        }

        // These are the same hint rules as for country, at the language row's height.
        if ((this.lastLanguageTime > 0 && currentTime - this.lastLanguageTime > 500) || this.fetchingLanguage) {
            pGuiGraphics.m_280056_(this.f_96547_, "Loading suggestions...", x + 35, y + 120, 0x888888, false);
        } else if (this.noLanguageFound && !this.languageBox.m_94155_().isEmpty()) {
            pGuiGraphics.m_280056_(this.f_96547_, "No suggestions found.", x + 35, y + 120, 0xFF5555, false);
        }

        // These are the same hint rules as for country, at the tag row's height.
        if ((this.lastTagTime > 0 && currentTime - this.lastTagTime > 500) || this.fetchingTag) {
            pGuiGraphics.m_280056_(this.f_96547_, "Loading suggestions...", x + 35, y + 175, 0x888888, false);
        } else if (this.noTagFound && !this.tagBox.m_94155_().isEmpty()) {
            pGuiGraphics.m_280056_(this.f_96547_, "No suggestions found.", x + 35, y + 175, 0xFF5555, false);
        }

        // --- UI TEXT DRAWING ---
        pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Simple Online Radio > Advanced Search"), x + this.imageWidth / 2, y + 10, 0xFFFFFF);
        // A one pixel white rule under the title, inset 15 pixels from each side. The two rules
        // below frame the footer buttons.
        pGuiGraphics.m_280509_(x + 15, y + 23, x + this.imageWidth - 15, y + 24, 0xFFFFFFFF);

        pGuiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Country Filter:"), x + 30, y + 30, 0xAAAAAA, false);
        pGuiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Language Filter:"), x + 30, y + 85, 0xAAAAAA, false);
        pGuiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Tag / Genre Filter:"), x + 30, y + 140, 0xAAAAAA, false);

        pGuiGraphics.m_280509_(x + 15, y + 205, x + this.imageWidth - 15, y + 206, 0xFFFFFFFF);
        pGuiGraphics.m_280509_(x + 15, y + 238, x + this.imageWidth - 15, y + 239, 0xFFFFFFFF);

        String poweredText = "Powered by Radio Browser API";
        int ptWidth = this.f_96547_.m_92895_(poweredText);
        // x + imageWidth / 2 is the panel's centre, so this centres the credit line.
        int ptX = x + this.imageWidth / 2 - (ptWidth / 2);
        int ptY = y + 242;
        pGuiGraphics.m_280056_(this.f_96547_, poweredText, ptX, ptY, 0x555555, false);

        // The hover area covers the credit text's measured width and 9 pixels down from its top.
        // While the mouse is inside it, the disclaimer tooltip is drawn at the mouse position.
        if (pMouseX >= ptX && pMouseX <= ptX + ptWidth && pMouseY >= ptY && pMouseY <= ptY + 9) {
            pGuiGraphics.m_280557_(this.f_96547_, Component.m_237113_("Disclaimer: We are not responsible for the accuracy of API search results (e.g., misspelled tags)."), pMouseX, pMouseY);
        }
    }
}
