// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected int x, y, width, height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_93666_(Component message) { this.message = message; }
    public Component m_6035_() { return message; }
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    public Tooltip getTooltip() { return tooltip; }

    public int centerX() { return x + width / 2; }
    public int centerY() { return y + height / 2; }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any mouse button counts in this stub, while the game reacts only to a left click and
        // also plays the click sound.
        if (!f_93623_ || !isMouseOver(mouseX, mouseY)) return false;
        onClick();
        return true;
    }

    protected void onClick() {
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) renderWidget(graphics);
    }

    protected abstract void renderWidget(GuiGraphics graphics);
}
