// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** Draws nothing: records each text it is asked to draw, in order. */
public class GuiGraphics {
    private final List<String> texts = new ArrayList<>();

    public List<String> texts() { return texts; }

    public void m_280653_(Font font, Component text, int x, int y, int color) { texts.add(text.getString()); }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
        return x + font.m_92895_(text.getString());
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        return x + font.m_92895_(text);
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) { texts.add(text.getString()); }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }
}
