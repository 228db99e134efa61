// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text box: typing needs focus and an editable box, and the length is capped. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private boolean focused;
    private int cursor, highlight;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValueAndNotify(value.substring(0, maxLength));
    }

    public void m_94144_(String text) { setValueAndNotify(text.length() > maxLength ? text.substring(0, maxLength) : text); }

    public String m_94155_() { return value; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94186_(boolean editable) { this.editable = editable; }
    public void m_94196_(int position) { cursor = Math.max(0, Math.min(position, value.length())); }
    public void m_94208_(int position) { highlight = Math.max(0, Math.min(position, value.length())); }
    @Override public void setFocused(boolean focused) { this.focused = focused; }

    private void setValueAndNotify(String text) {
        value = text;
        cursor = highlight = text.length();
        if (responder != null) responder.accept(text);
    }

    @Override protected void onClick() { focused = true; }

    @Override
    public boolean charTyped(char c) {
        if (!focused || !editable || !f_93623_ || value.length() >= maxLength) return false;
        // Inserts at the cursor and ignores any highlighted selection, while the game replaces the
        // selection and rejects characters not allowed in chat.
        int at = cursor;
        setValueAndNotify(value.substring(0, at) + c + value.substring(at));
        cursor = highlight = at + 1;
        return true;
    }

    @Override protected void renderWidget(GuiGraphics graphics) {
        if (!value.isEmpty()) graphics.m_280056_(font, value, x + 4, y + 6, 0xE0E0E0, true);
    }
}
