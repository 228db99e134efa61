// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.network;

public class PacketDistributor<T> {
    /** Every player on the server. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();

    public PacketTarget noArg() { return new PacketTarget(this); }

    public static class PacketTarget {
        private final PacketDistributor<?> distributor;

        PacketTarget(PacketDistributor<?> distributor) { this.distributor = distributor; }

        public PacketDistributor<?> getDistributor() { return distributor; }
    }
}
