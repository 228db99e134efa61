// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.network;

public class PacketDistributor<T> {
    /** Every player on the server. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();

    public PacketTarget noArg() { return new PacketTarget(); }

    public static class PacketTarget {
    }
}
