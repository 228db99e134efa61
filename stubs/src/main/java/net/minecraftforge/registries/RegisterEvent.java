// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Fired on each mod bus once per registry, in the order of ForgeRegistries.ALL. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) { this.registry = registry; }

    public IForgeRegistry<?> getRegistry() { return registry; }

    @SuppressWarnings("unchecked")
    public <T> void register(IForgeRegistry<T> target, ResourceLocation id, T value) {
        if (target != registry) return;
        if (registry.entries().containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        ((IForgeRegistry<T>) registry).entries().put(id, value);
    }
}
