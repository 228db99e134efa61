/*
 * Starts the game with the mod loaded and checks what loading produced: the block, both items, the
 * block entity type, the two menu types and their screens, the creative tab, the network channel,
 * the HUD overlay and the load message in the log. A second test sends one packet of each
 * client-to-server type and checks that every field lands where its handler writes it, in the
 * block entity or the portable radio's item stack. It also checks that the sync packet reached the
 * client's audio manager.
 */
package com.torvonor.simpleonlineradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvonor.simpleonlineradio.block.ModBlocks;
import com.torvonor.simpleonlineradio.block.RadioBlock;
import com.torvonor.simpleonlineradio.block.entity.RadioBlockEntity;
import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.item.ModItems;
import com.torvonor.simpleonlineradio.item.PortableRadioItem;
import com.torvonor.simpleonlineradio.menu.ModMenuTypes;
import com.torvonor.simpleonlineradio.network.ModMessages;
import com.torvonor.simpleonlineradio.network.packet.C2SFavoriteUpdatePacket;
import com.torvonor.simpleonlineradio.network.packet.C2SPortableControlPacket;
import com.torvonor.simpleonlineradio.network.packet.C2SPortableFavoritePacket;
import com.torvonor.simpleonlineradio.network.packet.C2SPortableSettingsPacket;
import com.torvonor.simpleonlineradio.network.packet.C2SRadioControlPacket;
import com.torvonor.simpleonlineradio.network.packet.C2SSettingsUpdatePacket;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Game;

class ModLoadTest {
    /**
     * Every registry key of the mod lives in the simpleonlineradio namespace.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("simpleonlineradio", path);
    }

    @Test
    void theHostLoadsTheModAndEverythingIsRegistered() throws Exception {
        Game game = TestGame.start();
        // No other mod is loaded alongside.
        assertEquals(List.of("simpleonlineradio"), game.modIds);

        RadioBlock block = assertInstanceOf(RadioBlock.class, ForgeRegistries.BLOCKS.getValue(id("radio")));
        assertSame(block, assertInstanceOf(BlockItem.class, ForgeRegistries.ITEMS.getValue(id("radio"))).getBlock());
        // The portable radio never stacks.
        assertEquals(1, assertInstanceOf(PortableRadioItem.class, ForgeRegistries.ITEMS.getValue(id("portable_radio"))).getMaxStackSize());
        BlockEntityType<?> type = ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("radio_be"));
        // The block entity type accepts the block's default state and creates a RadioBlockEntity
        // for it.
        assertTrue(type.isValid(block.m_49966_()));
        assertInstanceOf(RadioBlockEntity.class, type.create(BlockPos.of(0), block.m_49966_()));
        assertSame(ModMenuTypes.RADIO_MENU.get(), ForgeRegistries.MENU_TYPES.getValue(id("radio_menu")));
        assertSame(ModMenuTypes.PORTABLE_RADIO_MENU.get(), ForgeRegistries.MENU_TYPES.getValue(id("portable_radio_menu")));

        CreativeModeTab tab = ForgeRegistries.CREATIVE_MODE_TABS.getValue(id("radio_tab"));
        assertEquals("Simple Online Radio", tab.getTitle().getString());
        // The tab lists exactly the block radio, then the portable radio.
        assertEquals(List.of(ModItems.RADIO_ITEM.get(), ModItems.PORTABLE_RADIO_ITEM.get()),
                tab.buildContents().stream().map(ItemStack::m_41720_).toList());

        SimpleChannel channel = NetworkRegistry.channels().get(id("messages"));
        // Seven, matching the seven add() calls in ModMessages.register.
        assertEquals(7, channel.messageTypes().size());
        assertTrue(MenuScreens.hasScreen(ModMenuTypes.RADIO_MENU.get()));
        assertTrue(MenuScreens.hasScreen(ModMenuTypes.PORTABLE_RADIO_MENU.get()));
        assertTrue(game.overlays.containsKey(id("radio_hud")));
        // The log file's path comes from the SLF4J simple logger's system property.
        assertTrue(Files.readString(Path.of(System.getProperty("org.slf4j.simpleLogger.logFile")))
                .contains("Simple Online Radio mod has been successfully loaded!"));
    }

    @Test
    void eachPacketCarriesEveryFieldToWhereItsHandlerPutsIt() throws Exception {
        Game game = TestGame.start();
        BlockPos pos = new BlockPos(100, 64, 100);
        // The portable radio sits in inventory slot 30, the slot the portable packets name.
        int slot = 30;
        game.moveTo(98.5, 64, 100.5); // within reach of the radio, as a player using it is
        game.place(pos, game.item("simpleonlineradio:radio"));
        RadioBlockEntity radio = (RadioBlockEntity) game.serverLevel.m_7702_(pos);
        ItemStack portable = game.give(slot, game.item("simpleonlineradio:portable_radio"));
        // A station that accepts the connection and never answers keeps the client's thread loading
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The port is the one the loopback socket took; the silent server accepts connections
            // and never answers.
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/stream";
            // All six packets are queued first; runTasks then lets their handlers run before any
            // field is checked.
            ModMessages.sendToServer(new C2SRadioControlPacket(pos, url, 42, true));
            ModMessages.sendToServer(new C2SFavoriteUpdatePacket(pos, 3, "Jazz FM [DB]", url, 7));
            ModMessages.sendToServer(new C2SSettingsUpdatePacket(pos, true));
            ModMessages.sendToServer(new C2SPortableControlPacket(slot, url, 9, true));
            ModMessages.sendToServer(new C2SPortableFavoritePacket(slot, 4, "Night Owl", url, 11));
            ModMessages.sendToServer(new C2SPortableSettingsPacket(slot, true));
            game.runTasks();

            // Control and settings packets for the block: URL, station id 42, playing, Auto-Play.
            assertEquals(List.of(url, 42, true, true), List.of(radio.currentUrl, radio.currentStationId, radio.isPlaying, radio.autoPlay));
            // The block favorite lands in slot 3 with name, URL and station id 7.
            assertEquals(List.of("Jazz FM [DB]", url, 7), List.of(radio.favoriteNames[3], radio.favoriteUrls[3], radio.favoriteIds[3]));
            // The portable packets write the same kinds of values into the item stack in slot 30.
            assertEquals(List.of(url, 9, true, true), List.of(PortableRadioItem.getUrl(portable),
                    PortableRadioItem.getStationId(portable), PortableRadioItem.isPlaying(portable), PortableRadioItem.isAutoPlay(portable)));
            assertEquals(List.of("Night Owl", url, 11), List.of(PortableRadioItem.getFavoriteName(portable, 4),
                    PortableRadioItem.getFavoriteUrl(portable, 4), PortableRadioItem.getFavoriteStationId(portable, 4)));
            // The control packet's S2CRadioSyncPacket reached the client, whose thread now streams that URL
            assertEquals(url, RadioAudioManager.ACTIVE_RADIOS.get(pos).getUrlString());
        } finally {
            // Cleanup runs even when an assertion fails, so the radio and item do not linger.
            game.breakBlock(pos);
            game.clearSlot(slot);
        }
        // Breaking the block also ended the client's audio thread for it.
        assertFalse(RadioAudioManager.ACTIVE_RADIOS.containsKey(pos));
    }
}
