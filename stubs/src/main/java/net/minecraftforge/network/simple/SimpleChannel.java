// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.Game;

/**
 * Each message is encoded into bytes (its index, then its fields), carried to the other side of the
 * stand-in game, decoded there and handed to its handler on that side's main thread.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final List<Message<?>> messages = new ArrayList<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    /** What the channel carried: direction, message class and byte count. */
    public final List<String> traffic = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    public List<Class<?>> messageTypes() { return messages.stream().<Class<?>>map(m -> m.type).toList(); }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    public <M> void sendToServer(M message) { send(message, NetworkDirection.PLAY_TO_SERVER); }

    public <M> void send(PacketDistributor.PacketTarget target, M message) { send(message, NetworkDirection.PLAY_TO_CLIENT); }

    @SuppressWarnings("unchecked")
    private <M> void send(M message, NetworkDirection direction) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (m.direction != null && m.direction != direction) throw new IllegalStateException(message.getClass().getSimpleName() + " cannot go " + direction);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.index);
        m.encoder.accept(message, buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytesInto(bytes);
        traffic.add(direction + " " + message.getClass().getSimpleName() + " " + bytes.length);
        Game game = Game.current();
        if (direction == NetworkDirection.PLAY_TO_SERVER) {
            game.runOnServer(() -> receive(bytes, new NetworkEvent.Context(direction, game.serverPlayer, game::runOnServer)));
        } else {
            game.runOnClient(() -> receive(bytes, new NetworkEvent.Context(direction, null, game::runOnClient)));
        }
    }

    @SuppressWarnings("unchecked")
    private void receive(byte[] bytes, NetworkEvent.Context context) {
        ByteBuf data = Unpooled.wrappedBuffer(bytes);
        FriendlyByteBuf buf = new FriendlyByteBuf(data);
        int index = buf.readByte();
        Message<Object> m = (Message<Object>) messages.stream().filter(x -> x.index == index).findFirst()
                .orElseThrow(() -> new IllegalStateException("Unknown message index " + index + " on " + name));
        Object message = m.decoder.apply(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + m.type.getSimpleName());
        m.handler.accept(message, () -> context);
    }

    private static final class Message<M> {
        Class<M> type;
        int index;
        NetworkDirection direction;
        BiConsumer<M, FriendlyByteBuf> encoder;
        Function<FriendlyByteBuf, M> decoder;
        BiConsumer<M, Supplier<NetworkEvent.Context>> handler;
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Message<M> message = new Message<>();

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            message.type = type;
            message.index = index;
            message.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { message.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { message.decoder = decoder; return this; }

        /** The handler runs on the receiving side's main thread. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            // Unlike Forge's consumerMainThread, this wrapper does not call setPacketHandled on
            // the context. It only queues the handler.
            message.handler = (msg, context) -> context.get().enqueueWork(() -> handler.accept(msg, context));
            return this;
        }

        public void add() {
            if (message.encoder == null || message.decoder == null || message.handler == null)
                throw new IllegalStateException("Message " + message.type.getSimpleName() + " needs an encoder, a decoder and a consumer");
            if (channel.byType.containsKey(message.type) || channel.messages.stream().anyMatch(m -> m.index == message.index))
                throw new IllegalStateException("Message " + message.type.getSimpleName() + " or index " + message.index + " registered twice");
            channel.messages.add(message);
            channel.byType.put(message.type, message);
        }
    }
}
