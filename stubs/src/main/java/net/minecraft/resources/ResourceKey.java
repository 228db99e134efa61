// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) { this.location = location; }

    public static <T> ResourceKey<Registry<T>> registry(String name) {
        return new ResourceKey<>(new ResourceLocation("minecraft", name));
    }

    public ResourceLocation location() { return location; }

    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.location.equals(location); }
    @Override public int hashCode() { return location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + location + "]"; }
}
