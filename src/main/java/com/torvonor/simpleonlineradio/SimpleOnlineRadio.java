/*
 * Mod entry point that wires the mod's registries and network messages, then subscribes this
 * instance to the Forge game bus so four handlers can switch portable radio stacks off. The
 * constructor hands each registry holder the mod event bus and queues commonSetup, which registers
 * the messages. The login handler stops every radio in the player's inventory that lacks
 * Auto-Play. The toss and player-drop handlers stop radios leaving the player. The container-close
 * handler stops playing radios left in slots that are not the player's own inventory.
 */
package com.torvonor.simpleonlineradio;

import com.mojang.logging.LogUtils;
import com.torvonor.simpleonlineradio.block.ModBlocks;
import com.torvonor.simpleonlineradio.block.entity.ModBlockEntities;
import com.torvonor.simpleonlineradio.item.ModCreativeModTabs;
import com.torvonor.simpleonlineradio.item.ModItems;
import com.torvonor.simpleonlineradio.item.PortableRadioItem;
import com.torvonor.simpleonlineradio.menu.ModMenuTypes;
import com.torvonor.simpleonlineradio.network.ModMessages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(SimpleOnlineRadio.MOD_ID)
public class SimpleOnlineRadio {
    public static final String MOD_ID = "simpleonlineradio";
    private static final Logger LOGGER = LogUtils.getLogger();

    public SimpleOnlineRadio() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModCreativeModTabs.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        modEventBus.addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * This is the only call to ModMessages.register in these files, and it runs when the mod bus
     * fires common setup, not in the constructor.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        ModMessages.register();
        LOGGER.info("Simple Online Radio mod has been successfully loaded!");
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer entities are handled, so the stacks are changed on the server side.
        if (event.getEntity() instanceof ServerPlayer player) {
            Inventory inv = player.m_150109_();

            // Stop portable radios that are not set to Auto-Play
            for (int i = 0; i < inv.m_6643_(); i++) {
                ItemStack stack = inv.m_8020_(i);
                if (stack.m_41720_() instanceof PortableRadioItem) {
                    if (!PortableRadioItem.isAutoPlay(stack)) {
                        PortableRadioItem.setPlaying(stack, false);
                    }
                }
            }

            // Both calls run after the loop whether or not any stack was altered.
            inv.m_6596_();
            player.f_36095_.m_38946_();
        }
    }

    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        // Every tossed portable radio is set to not playing, whether or not it was playing; the
        // stack belongs to the dropped item entity.
        ItemStack stack = event.getEntity().m_32055_();
        if (stack.m_41720_() instanceof PortableRadioItem) {
            PortableRadioItem.setPlaying(stack, false);
        }
    }

    @SubscribeEvent
    public void onPlayerDrops(LivingDropsEvent event) {
        // Deaths of non-player living entities are ignored.
        if (!(event.getEntity() instanceof Player)) return;

        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.m_32055_();
            // Unlike the toss handler, only radios that are currently playing are written.
            if (stack.m_41720_() instanceof PortableRadioItem && PortableRadioItem.isPlaying(stack)) {
                PortableRadioItem.setPlaying(stack, false);
            }
        }
    }

    @SubscribeEvent
    public void onContainerClose(PlayerContainerEvent.Close event) {
        AbstractContainerMenu menu = event.getContainer();
        Inventory playerInv = event.getEntity().m_150109_();

        // The flag lets the menu call at the end run once, and only when at least one slot was
        // changed.
        boolean stateChanged = false;

        // Iterate through all slots in the closed container menu
        for (Slot slot : menu.f_38839_) {
            // Skip the player's own inventory so radios carried by the player keep playing
            if (slot.f_40218_ == playerInv) continue;

            ItemStack stack = slot.m_7993_();
            if (stack.m_41720_() instanceof PortableRadioItem && PortableRadioItem.isPlaying(stack)) {
                PortableRadioItem.setPlaying(stack, false);
                // The slot's own call runs right after its stack is altered, before the next slot
                // is checked.
                slot.m_6654_();
                stateChanged = true;
            }
        }

        if (stateChanged) {
            menu.m_38946_();
        }
    }
}
