// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new Simple<>("block");
    public static final IForgeRegistry<Item> ITEMS = new Simple<>("item");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new Simple<>("block_entity_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new Simple<>("menu");
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = new Simple<>(Registries.f_279569_);

    /** The registries in the order the host fills them: a later one may use an earlier one's entries. */
    public static final List<IForgeRegistry<?>> ALL = List.of(BLOCKS, ITEMS, BLOCK_ENTITY_TYPES, MENU_TYPES, CREATIVE_MODE_TABS);

    private static final class Simple<V> implements IForgeRegistry<V> {
        private final ResourceKey<Registry<V>> key;
        private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

        Simple(String name) { this(ResourceKey.registry(name)); }

        Simple(ResourceKey<Registry<V>> key) { this.key = key; }

        @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }
        /**
         * An unknown id gives null in this stub. Forge's block and item registries return their
         * default entry, air, instead.
         */
        @Override public V getValue(ResourceLocation id) { return entries.get(id); }
        @Override public Map<ResourceLocation, V> entries() { return entries; }
    }
}
