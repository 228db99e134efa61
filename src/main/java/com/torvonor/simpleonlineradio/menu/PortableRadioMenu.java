/*
 * Container menu whose radio target is a PortableRadioTarget built from the player inventory and a
 * slot index. The buffer constructor reads that index from extraData and delegates to the slot
 * constructor. getRadioTarget hands out the target, and m_6875_ checks the target's stack.
 */
package com.torvonor.simpleonlineradio.menu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class PortableRadioMenu extends AbstractContainerMenu implements IRadioMenu {
    public final PortableRadioTarget target;

    public PortableRadioMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        // The slot index must be the first value in extraData; it is read here and passed on
        // unchanged.
        this(pContainerId, inv, extraData.m_130242_());
    }

    public PortableRadioMenu(int pContainerId, Inventory inv, int slot) {
        super(ModMenuTypes.PORTABLE_RADIO_MENU.get(), pContainerId);
        this.target = new PortableRadioTarget(inv, slot);
    }

    @Override
    public IRadioTarget getRadioTarget() {
        return target;
    }

    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        // This menu adds no slots; the override returns ItemStack.f_41583_ for any index.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        // Validity depends only on the target's stack not being m_41619_; the player argument is
        // ignored.
        ItemStack stack = target.getStack();
        return !stack.m_41619_();
    }
}
