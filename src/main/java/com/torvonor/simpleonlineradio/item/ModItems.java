package com.torvonor.simpleonlineradio.item;

import com.torvonor.simpleonlineradio.block.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for all mod-registered {@link Item} instances.
 *
 * <p>Provides a centralized hub for all radio-related items:
 * the block-mounted {@link ModItems#RADIO_ITEM} and the handheld
 * {@link ModItems#PORTABLE_RADIO_ITEM}.</p>
 *
 * @see PortableRadioItem
 * @see ModBlocks
 */
public class ModItems {
    /** Deferred register for all items under the mod namespace. */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
            "simpleonlineradio");

    /** Block-mounted radio item. Places the corresponding {@link ModBlocks#RADIO_BLOCK}. */
    public static final RegistryObject<Item> RADIO_ITEM = ITEMS.register("radio",
            () -> new BlockItem(ModBlocks.RADIO_BLOCK.get(), new Item.Properties()));

    /** Handheld portable radio. Opens the {@link com.torvonor.simpleonlineradio.menu.PortableRadioMenu} on right-click. */
    public static final RegistryObject<Item> PORTABLE_RADIO_ITEM = ITEMS.register("portable_radio",
            () -> new PortableRadioItem(new Item.Properties().m_41487_(1)));

    /** Registers all items with the mod event bus. */
    public static void register(IEventBus eventBus) {
        // Must be called with the mod event bus; otherwise the RegistryObjects never resolve and
        // get() fails.
        ITEMS.register(eventBus);
    }

}
