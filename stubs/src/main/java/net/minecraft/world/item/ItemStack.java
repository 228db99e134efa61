// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    private final Item item;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this.item = item == null ? null : item.asItem(); }

    public boolean m_41619_() { return item == null; }

    /** The empty stack's item is null here (air in the game); instanceof checks treat it as no item. */
    public Item m_41720_() { return item; }

    public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void setTag(CompoundTag tag) { this.tag = tag; }

    public ItemStack copy() {
        ItemStack copy = m_41619_() ? f_41583_ : new ItemStack(item);
        if (tag != null && copy != f_41583_) copy.tag = tag.copy();
        return copy;
    }

    @Override public String toString() { return m_41619_() ? "ItemStack.EMPTY" : "ItemStack{" + item + ", " + tag + "}"; }
}
