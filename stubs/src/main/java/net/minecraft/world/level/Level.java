// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A world of block states and block entities for one side; no chunks, no physics. */
public abstract class Level implements BlockGetter {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Each particle added, as "type x y z". */
    public final List<String> particles = new ArrayList<>();

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    public boolean m_5776_() { return clientSide; }

    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    @Override public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.m_49966_());
    }

    public Map<BlockPos, BlockState> blocks() { return states; }

    /** Sets a state; a changed block gets onRemove, and a new entity block gets its block entity. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        if (state.m_60734_() == Blocks.AIR) states.remove(pos); else states.put(pos, state);
        old.m_60734_().m_6810_(old, this, pos, state, false);
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null) existing.setBlockState(state);
        else if (state.m_60734_() instanceof EntityBlock block) addBlockEntity(block.m_142194_(pos, state));
    }

    public void addBlockEntity(BlockEntity entity) {
        entity.setLevel(this);
        blockEntities.put(entity.m_58899_(), entity);
        entity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.remove(pos);
        if (entity != null) entity.m_7651_();
    }

    /** Drops the block entity without removing it, as when its chunk unloads. */
    public BlockEntity unloadBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.remove(pos);
        if (entity != null) entity.onChunkUnloaded();
        return entity;
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void m_7106_(ParticleOptions type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(type + " " + x + " " + y + " " + z);
    }
}
