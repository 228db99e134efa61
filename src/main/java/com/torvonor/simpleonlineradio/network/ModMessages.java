/*
 * Builds the mod's one Forge SimpleChannel, simpleonlineradio:messages, and registers seven packet
 * types: six client-to-server and one server-to-client. Each type has a decoder constructor, an
 * encoder and a handler that runs on the receiving side's main thread. Both accept-version checks
 * compare the peer's channel version with "1", so a side reporting anything else is not accepted.
 * sendToServer and sendToClients are the only ways out, and both go through the shared INSTANCE.
 */
package com.torvonor.simpleonlineradio.network;

import com.torvonor.simpleonlineradio.network.packet.C2SFavoriteUpdatePacket;
import com.torvonor.simpleonlineradio.network.packet.C2SPortableControlPacket;
import com.torvonor.simpleonlineradio.network.packet.C2SPortableFavoritePacket;
import com.torvonor.simpleonlineradio.network.packet.C2SPortableSettingsPacket;
import com.torvonor.simpleonlineradio.network.packet.C2SRadioControlPacket;
import com.torvonor.simpleonlineradio.network.packet.C2SSettingsUpdatePacket;
import com.torvonor.simpleonlineradio.network.packet.S2CRadioSyncPacket;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel. register() runs once, in common setup; the send methods fail before
 * that.
 */
public class ModMessages {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Null until register() assigns it.
     */
    private static SimpleChannel INSTANCE;
    /**
     * Each add() takes the next id, so ids follow registration order, from 0 for
     * C2SRadioControlPacket to 6 for S2CRadioSyncPacket.
     */
    private static int packetId = 0;

    public static void register() {
        INSTANCE = NetworkRegistry.ChannelBuilder
                .named(new ResourceLocation("simpleonlineradio", "messages"))
                .networkProtocolVersion(() -> PROTOCOL_VERSION)
                .clientAcceptedVersions(PROTOCOL_VERSION::equals)
                .serverAcceptedVersions(PROTOCOL_VERSION::equals)
                .simpleChannel();

        // Reordering these calls changes every later id, and both sides must agree on each id.
        add(C2SRadioControlPacket.class, NetworkDirection.PLAY_TO_SERVER, C2SRadioControlPacket::new, C2SRadioControlPacket::toBytes, C2SRadioControlPacket::handle);
        add(C2SFavoriteUpdatePacket.class, NetworkDirection.PLAY_TO_SERVER, C2SFavoriteUpdatePacket::new, C2SFavoriteUpdatePacket::toBytes, C2SFavoriteUpdatePacket::handle);
        add(C2SSettingsUpdatePacket.class, NetworkDirection.PLAY_TO_SERVER, C2SSettingsUpdatePacket::new, C2SSettingsUpdatePacket::toBytes, C2SSettingsUpdatePacket::handle);
        add(C2SPortableControlPacket.class, NetworkDirection.PLAY_TO_SERVER, C2SPortableControlPacket::new, C2SPortableControlPacket::toBytes, C2SPortableControlPacket::handle);
        add(C2SPortableFavoritePacket.class, NetworkDirection.PLAY_TO_SERVER, C2SPortableFavoritePacket::new, C2SPortableFavoritePacket::toBytes, C2SPortableFavoritePacket::handle);
        add(C2SPortableSettingsPacket.class, NetworkDirection.PLAY_TO_SERVER, C2SPortableSettingsPacket::new, C2SPortableSettingsPacket::toBytes, C2SPortableSettingsPacket::handle);
        add(S2CRadioSyncPacket.class, NetworkDirection.PLAY_TO_CLIENT, S2CRadioSyncPacket::new, S2CRadioSyncPacket::toBytes, S2CRadioSyncPacket::handle);
    }

    private static <MSG> void add(Class<MSG> type, NetworkDirection direction, Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, FriendlyByteBuf> encoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        // consumerMainThread makes Forge run the handler on the main game thread rather than the
        // network thread, so handlers may touch the level and block entities.
        INSTANCE.messageBuilder(type, packetId++, direction)
                .decoder(decoder)
                .encoder(encoder)
                .consumerMainThread(handler)
                .add();
    }

    public static <MSG> void sendToServer(MSG message) {
        // Called on the client; the packet goes to the server it is connected to.
        INSTANCE.sendToServer(message);
    }

    public static <MSG> void sendToClients(MSG message) {
        // PacketDistributor.ALL sends to every connected player, not only those near the radio.
        INSTANCE.send(PacketDistributor.ALL.noArg(), message);
    }
}
