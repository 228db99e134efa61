// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of());
    /** A plain solid block whose properties the mod copies. */
    public static final Block f_50075_ = new Block(BlockBehaviour.Properties.of());
}
