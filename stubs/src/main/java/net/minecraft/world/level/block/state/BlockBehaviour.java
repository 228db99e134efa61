// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return new VoxelShape(0, 0, 0, 1, 1, 1);
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }

    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Replacing the block by another one removes its block entity. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.hasBlockEntity() && state.m_60734_() != newState.m_60734_()) level.removeBlockEntity(pos);
    }

    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public static class Properties {
        private boolean occludes = true;

        public static Properties of() { return new Properties(); }

        /**
         * Only the occlusion flag is copied in this stub, while Minecraft's copy also carries over
         * the source block's other properties, such as strength, sound and light level.
         */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties copy = new Properties();
            copy.occludes = block.properties.occludes;
            return copy;
        }

        public Properties m_60955_() {
            occludes = false;
            return this;
        }

        public boolean occludes() { return occludes; }
    }
}
