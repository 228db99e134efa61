// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public static Map<ResourceLocation, SimpleChannel> channels() { return CHANNELS; }

    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "1";
        private Predicate<String> clientAccepts = v -> true, serverAccepts = v -> true;

        private ChannelBuilder(ResourceLocation name) { this.name = name; }

        public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) { this.version = version; return this; }
        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepts) { this.clientAccepts = accepts; return this; }
        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepts) { this.serverAccepts = accepts; return this; }

        /** Both sides here run the same version, so each side must accept it. */
        public SimpleChannel simpleChannel() {
            String v = version.get();
            // Forge tests these predicates against the other side's version during the login
            // handshake, not when the channel is built.
            if (!clientAccepts.test(v) || !serverAccepts.test(v)) throw new IllegalStateException("Channel " + name + " rejects its own version " + v);
            if (CHANNELS.containsKey(name)) throw new IllegalStateException("Channel already registered: " + name);
            SimpleChannel channel = new SimpleChannel(name);
            CHANNELS.put(name, channel);
            return channel;
        }
    }
}
