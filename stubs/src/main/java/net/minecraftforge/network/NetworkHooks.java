// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import standin.Game;

public class NetworkHooks {
    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }

    /**
     * Opens the menu on the server, then on the client builds the same menu type from the extra
     * data and shows the screen registered for it.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        Game game = Game.current();
        if (player.containerMenu != player.f_36095_) game.closeContainer();
        int id = player.nextContainerId();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buf);
        byte[] extraData = new byte[buf.readableBytes()];
        buf.readBytesInto(extraData);
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        player.containerMenu = menu;
        Component title = provider.m_5446_();
        game.runOnClient(() -> {
            FriendlyByteBuf data = new FriendlyByteBuf(Unpooled.wrappedBuffer(extraData));
            AbstractContainerMenu clientMenu = menu.getType().create(id, game.player.m_150109_(), data);
            game.player.containerMenu = clientMenu;
            MenuScreens.open(clientMenu, game.minecraft, game.player.m_150109_(), title);
        });
    }
}
