// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A container's slots followed by the player's inventory slots. */
public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Inventory inventory, Container container) {
        super(null, containerId);
        for (int i = 0; i < container.m_6643_(); i++) addSlot(new Slot(container, i));
        for (int i = 0; i < 36; i++) addSlot(new Slot(inventory, i));
    }

    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override public boolean m_6875_(Player player) { return true; }
}
