// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
