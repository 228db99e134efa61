/*
 * Container menu bound to a radio block entity in the player's level. The buffer constructor
 * passes a value read from extraData to m_7702_ on the player's level and hands the result to the
 * main constructor. The main constructor wraps that entity in a BlockRadioTarget and builds a
 * ContainerLevelAccess from the same level and the entity. m_6875_ later uses that level access to
 * check the menu against RADIO_BLOCK.
 */
package com.torvonor.simpleonlineradio.menu;

import com.torvonor.simpleonlineradio.block.ModBlocks;
import com.torvonor.simpleonlineradio.block.entity.RadioBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class RadioMenu extends AbstractContainerMenu implements IRadioMenu {
    public final IRadioTarget target;
    /**
     * Built once at construction and reused on each m_6875_ call.
     */
    private final ContainerLevelAccess levelAccess;

    public RadioMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        this(pContainerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()));
    }

    public RadioMenu(int pContainerId, Inventory inv, BlockEntity entity) {
        super(ModMenuTypes.RADIO_MENU.get(), pContainerId);
        // An entity that is not a RadioBlockEntity fails this cast with a ClassCastException, so
        // this menu must only be opened for radio block entities.
        this.target = new BlockRadioTarget((RadioBlockEntity) entity);
        this.levelAccess = ContainerLevelAccess.m_39289_(inv.f_35978_.m_9236_(), entity.m_58899_());
    }

    @Override
    public IRadioTarget getRadioTarget() {
        return target;
    }

    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        // Like the portable menu, no slots are added, so this returns ItemStack.f_41583_ for every
        // index.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        // Validity is decided from the stored level access, the player and RADIO_BLOCK, not from
        // the target.
        return AbstractContainerMenu.m_38889_(this.levelAccess, pPlayer, ModBlocks.RADIO_BLOCK.get());
    }
}
