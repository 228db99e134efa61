// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Asks whether to open a link: Yes and No hand the answer to the callback. */
public class ConfirmLinkScreen extends Screen {
    private final BooleanConsumer callback;
    private final String url;

    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        super(Component.m_237113_("Do you want to open the following website?"));
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Yes"), b -> callback.accept(true)).m_252987_(f_96543_ / 2 - 105, f_96544_ / 2 + 40, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("No"), b -> callback.accept(false)).m_252987_(f_96543_ / 2 + 5, f_96544_ / 2 + 40, 100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, title, f_96543_ / 2, 70, 0xFFFFFF);
        graphics.m_280653_(f_96547_, Component.m_237113_(url), f_96543_ / 2, 90, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
