// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft;

public enum ChatFormatting {
    BLACK(0x000000), DARK_GREEN(0x00AA00), GRAY(0xAAAAAA), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555), YELLOW(0xFFFF55), WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    public int getColor() { return color; }
}
