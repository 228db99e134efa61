package com.torvonor.simpleonlineradio.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for the custom creative mode tab.
 *
 * <p>Defines a dedicated {@link CreativeModeTab} for Simple Online Radio items,
 * containing both the block-mounted {@link ModItems#RADIO_ITEM} and the
 * handheld {@link ModItems#PORTABLE_RADIO_ITEM}.</p>
 *
 * @see ModItems
 */
public class ModCreativeModTabs {

    /** Deferred register for creative mode tabs under the mod namespace. */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "simpleonlineradio");

    /** The custom radio creative mode tab. */
    public static final RegistryObject<CreativeModeTab> RADIO_TAB = CREATIVE_MODE_TABS.register("radio_tab",
            () -> CreativeModeTab.builder().m_257737_(() -> new ItemStack(ModItems.RADIO_ITEM.get()
                    )).m_257941_(Component.m_237115_("creativetab.simpleonlineradio"))
                    .m_257501_((parameters, output) -> {
                        // The tab lists its entries in this order.
                        output.m_246326_(ModItems.RADIO_ITEM.get());
                        // Both items are read from the item registry when the tab contents are
                        // built, so items must be registered before then.
                        output.m_246326_(ModItems.PORTABLE_RADIO_ITEM.get());
                    })
                    .m_257652_());

    /** Registers all creative tabs with the mod event bus. */
    public static void register(IEventBus eventBus) {
        // Must be called with the mod event bus; otherwise the tab is never registered.
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
