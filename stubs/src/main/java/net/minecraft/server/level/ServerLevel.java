// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.server.level;

import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final Consumer<BlockPos> blockUpdates;

    /** blockUpdates sends a changed position to the clients. */
    public ServerLevel(Consumer<BlockPos> blockUpdates) {
        super(false);
        this.blockUpdates = blockUpdates;
    }

    @Override
    public void setBlock(BlockPos pos, BlockState state) {
        super.setBlock(pos, state);
        blockUpdates.accept(pos);
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockUpdates.accept(pos);
    }
}
