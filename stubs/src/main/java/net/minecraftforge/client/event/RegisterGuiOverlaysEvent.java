// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final String modId;
    private final Map<ResourceLocation, IGuiOverlay> overlays;

    /** Overlays go into the map in drawing order; the last one is drawn above all. */
    public RegisterGuiOverlaysEvent(String modId, Map<ResourceLocation, IGuiOverlay> overlays) {
        this.modId = modId;
        this.overlays = overlays;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(modId, id);
        if (overlays.containsKey(key)) throw new IllegalStateException("Overlay already registered: " + key);
        overlays.put(key, overlay);
    }
}
