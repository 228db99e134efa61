// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.network.chat;

public class Style {
    public static final Style EMPTY = new Style(null);
    private final Integer color;

    private Style(Integer color) { this.color = color; }

    public Style m_178520_(int rgb) { return new Style(rgb); }

    public Integer getColor() { return color; }
}
