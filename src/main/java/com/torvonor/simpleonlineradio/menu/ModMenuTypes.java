package com.torvonor.simpleonlineradio.menu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Menu types of the block and the portable radio. The client builds each menu from the extra data
 * the server writes when it opens the screen.
 */
public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(ForgeRegistries.MENU_TYPES, "simpleonlineradio");

    public static final RegistryObject<MenuType<RadioMenu>> RADIO_MENU =
        MENUS.register("radio_menu", () -> IForgeMenuType.create(RadioMenu::new));

    public static final RegistryObject<MenuType<PortableRadioMenu>> PORTABLE_RADIO_MENU =
        MENUS.register("portable_radio_menu", () -> IForgeMenuType.create(PortableRadioMenu::new));

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
