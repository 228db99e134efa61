/*
 * Shows a radio's settings inside a centred 256 by 256 black panel, opened over a parent radio
 * screen, with four toggle buttons and a Back button that returns to that parent. Toggle states
 * are read once in the constructor from the HUD overlay, the client config and the radio target.
 * Each click flips its local flag, relabels its button and applies the new value at once: HUD
 * visibility goes to the overlay, the welcome message and favorites view go to the client config,
 * and auto-play goes to the target.
 */
package com.torvonor.simpleonlineradio.client.screen;

import com.torvonor.simpleonlineradio.client.overlay.RadioHudOverlay;
import com.torvonor.simpleonlineradio.config.ClientConfig;
import com.torvonor.simpleonlineradio.menu.IRadioTarget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RadioSettingsScreen extends Screen {

    private final RadioScreen<?> parentScreen;
    private final IRadioTarget target;
    private final int imageWidth = 256;
    private final int imageHeight = 256;

    /**
     * Local copies of each setting, kept in step with button clicks; button labels are built from
     * these rather than re-read from their sources.
     */
    private boolean currentShowHud;
    private boolean currentAutoPlay;
    private boolean currentWelcomeMessage;
    
    private boolean currentViewClient;
    /**
     * Fixed at construction; picks the Portable or Block wording in the favorites label, its
     * tooltip and the lower section heading.
     */
    private final boolean portable;

    public RadioSettingsScreen(RadioScreen<?> parentScreen, IRadioTarget target) {
        super(Component.m_237113_("Settings"));
        this.parentScreen = parentScreen;
        this.target = target;

        // The config is loaded here only to seed the two config-backed flags.
        ClientConfig config = ClientConfig.load();
        this.currentShowHud = RadioHudOverlay.showHud();
        this.currentAutoPlay = target.isAutoPlay();
        this.currentWelcomeMessage = config.showWelcomeMessage;
        
        this.currentViewClient = config.showClientFavorites;
        this.portable = target.isPortable();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel. For example, a 480 by 270 window gives x = 112 and y = 7, and the
        // 150-wide buttons then start at buttonX = x + 53.
        int x = (this.f_96543_ - this.imageWidth) / 2;
        int y = (this.f_96544_ - this.imageHeight) / 2;

        int buttonWidth = 150;
        int buttonX = x + (this.imageWidth - buttonWidth) / 2;

        // HUD Toggle
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("HUD: " + (currentShowHud ? "ON" : "OFF")),
                b -> {
                    currentShowHud = !currentShowHud;
                    RadioHudOverlay.setShowHud(currentShowHud);
                    b.m_93666_(Component.m_237113_("HUD: " + (currentShowHud ? "ON" : "OFF")));
                }).m_252987_(buttonX, y + 50, buttonWidth, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("Toggles the visibility of the currently playing station and song above your hotbar.")))
                .m_253136_());
        
        // Welcome Message Toggle
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("Welcome Message: " + (currentWelcomeMessage ? "ON" : "OFF")),
                b -> {
                    currentWelcomeMessage = !currentWelcomeMessage;
                    b.m_93666_(Component.m_237113_("Welcome Message: " + (currentWelcomeMessage ? "ON" : "OFF")));
                    // Saves straight away, so the setting persists even if the screen is left
                    // without pressing Back.
                    saveClientConfig();
                }).m_252987_(buttonX, y + 75, buttonWidth, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("Toggles the display of the welcome message when joining a world.")))
                .m_253136_());
        
        // Favorite View Toggle
        this.m_142416_(Button.m_253074_(
                Component.m_237113_(favoriteViewLabel()),
                b -> {
                    currentViewClient = !currentViewClient;

                    // Loads a fresh config instead of reusing the constructor's copy, so only this
                    // field changes from what is currently stored.
                    ClientConfig config = ClientConfig.load();
                    config.showClientFavorites = currentViewClient;
                    config.save();
                    
                    b.m_93666_(Component.m_237113_(favoriteViewLabel()));
                }).m_252987_(buttonX, y + 100, buttonWidth, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_(portable ? "Toggles between viewing portable-specific favorites or client-wide favorites." : "Toggles between viewing block-specific favorites or client-wide favorites.")))
                .m_253136_());

        // Auto-Play Toggle
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("Auto-Play: " + (currentAutoPlay ? "ON" : "OFF")),
                b -> {
                    currentAutoPlay = !currentAutoPlay;
                    b.m_93666_(Component.m_237113_("Auto-Play: " + (currentAutoPlay ? "ON" : "OFF")));
                    // Auto-play belongs to the radio target, not the client config, so it is
                    // written through the target.
                    sendSettingsUpdate();
                }).m_252987_(buttonX, y + 150, buttonWidth, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("If ON, the radio will automatically resume playing when you rejoin the world (only if it was left playing before exiting).")))
                .m_253136_());

        // Back Button
        int backWidth = 100;
        int backX = x + (this.imageWidth - backWidth) / 2;
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("Back"),
                b -> {
                    // Guarded because the client reference may be null, in which case the click
                    // does nothing.
                    if (this.f_96541_ != null) {
                        this.f_96541_.m_91152_(parentScreen);
                    }
                }).m_252987_(backX, y + 222, backWidth, 20).m_253136_());
    }

    private String favoriteViewLabel() {
        // For example, with currentViewClient false and portable true, this gives "View Favorite:
        // Portable".
        return "View Favorite: " + (currentViewClient ? "Client" : (portable ? "Portable" : "Block"));
    }

    private void sendSettingsUpdate() {
        target.setAutoPlay(currentAutoPlay);
    }
    
    private void saveClientConfig() {
        ClientConfig config = ClientConfig.load();
        config.showWelcomeMessage = currentWelcomeMessage;
        config.save();
    }

    @Override
    public void m_280273_(GuiGraphics pGuiGraphics) {
        super.m_280273_(pGuiGraphics); 
        int x = (this.f_96543_ - imageWidth) / 2;
        int y = (this.f_96544_ - imageHeight) / 2;

        // An opaque fill covering the whole panel, so the buttons and text sit on a solid black
        // box.
        pGuiGraphics.m_280509_(x, y, x + imageWidth, y + imageHeight, 0xFF000000);
    }

    @Override
    public void m_88315_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // The panel is drawn first and the widgets are drawn last by the super call, so buttons
        // appear above both the text and the panel.
        this.m_280273_(pGuiGraphics);
        int x = (this.f_96543_ - imageWidth) / 2;
        int y = (this.f_96544_ - imageHeight) / 2;

        pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Simple Online Radio > Settings"), x + imageWidth / 2, y + 10, 0xFFFFFF);
        // A one-pixel white divider under the title, inset 15 pixels on each side.
        pGuiGraphics.m_280509_(x + 15, y + 23, x + imageWidth - 15, y + 24, 0xFFFFFFFF);

        pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_("--- Client Settings ---"), x + imageWidth / 2, y + 35, 0xAAAAAA);
        
        // Textos dinámicos que se adaptan si el mod es portátil o de bloque
        pGuiGraphics.m_280653_(this.f_96547_, Component.m_237113_(portable ? "--- Portable Settings ---" : "--- Block Settings ---"), x + imageWidth / 2, y + 135, 0xAAAAAA);
        
        // The divider sits just above the Back button, which is placed at y + 222.
        pGuiGraphics.m_280509_(x + 15, y + 215, x + imageWidth - 15, y + 216, 0xFFFFFFFF);

        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }
}
