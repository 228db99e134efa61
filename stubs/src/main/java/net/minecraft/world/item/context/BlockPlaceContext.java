// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Player player;

    public BlockPlaceContext(Level level, Player player, BlockPos pos) {
        this.player = player;
    }

    /** The horizontal direction the player looks in. */
    public Direction m_8125_() { return player.getDirection(); }
}
