// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu f_36095_;
    /** The open menu; the inventory menu when no other is open. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, UUID uuid) {
        super(level, uuid);
        f_36095_ = new InventoryMenu(inventory);
        containerMenu = f_36095_;
    }

    public Inventory m_150109_() { return inventory; }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_8020_(inventory.selected) : inventory.m_8020_(Inventory.OFFHAND_SLOT);
    }
}
