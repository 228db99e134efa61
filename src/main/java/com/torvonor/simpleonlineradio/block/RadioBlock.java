/*
 * Defines the radio block: a horizontally facing block with a small hitbox that depends on its
 * facing, backed by a RadioBlockEntity. Using it on the server opens the radio menu through
 * Forge's NetworkHooks. Replacing it with a different block clears the entity's station and
 * playback. On the client, it spawns note particles while RadioAudioManager holds a finished,
 * non-loading thread for its position.
 */
package com.torvonor.simpleonlineradio.block;

import com.torvonor.simpleonlineradio.block.entity.RadioBlockEntity;
import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class RadioBlock extends BaseEntityBlock {
    /**
     * FACING is added to the state definition in m_7926_ and set to NORTH in the constructor's
     * default state.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Both boxes are 8 wide, 6 tall and 4 deep, with the width and depth swapped between the X and
     * Z axes, so the hitbox turns with the radio.
     */
    private static final VoxelShape SHAPE_NORTH_SOUTH = Block.m_49796_(4, 0, 6, 12, 6, 10);
    private static final VoxelShape SHAPE_EAST_WEST = Block.m_49796_(6, 0, 4, 10, 6, 12);

    public RadioBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        Direction direction = pState.m_61143_(FACING);
        // A facing on the X axis (east or west) selects SHAPE_EAST_WEST, which spans 4 to 12 on Z;
        // north or south selects the box spanning 4 to 12 on X.
        return direction.m_122434_() == Direction.Axis.X ? SHAPE_EAST_WEST : SHAPE_NORTH_SOUTH;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // FACING is derived from the direction supplied by the placement context, not from the
        // click position.
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(FACING);
    }

    @Override
    public BlockState m_6843_(BlockState pState, Rotation pRotation) {
        // Rotation and mirroring only transform FACING, so the shape follows through m_5940_.
        return pState.m_61124_(FACING, pRotation.m_55954_(pState.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState pState, Mirror pMirror) {
        return pState.m_60717_(pMirror.m_54846_(pState.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new RadioBlockEntity(pPos, pState);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // The menu is opened only on the server; passing pPos to NetworkHooks.openScreen writes
        // the position into the extra data sent to the client for its menu.
        if (!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if (entity instanceof RadioBlockEntity radio) {
                NetworkHooks.openScreen((ServerPlayer) pPlayer, radio, pPos);
            }
        }
        // The result depends only on whether the level is client-side, not on whether a screen was
        // opened.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Only a change to a different block clears the entity; a state change within the same
        // block, such as a rotation, leaves playback and the entity untouched, and super is also
        // called only in this case.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            if (pLevel.m_7702_(pPos) instanceof RadioBlockEntity radio) {
                // Stop playback when the radio block is removed
                radio.updateFromClient("", 0, false);
            }
            super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
        }
    }

    // Spawns note particles while the radio is streaming
    @Override
    public void m_214162_(BlockState pState, Level pLevel, BlockPos pPos, RandomSource pRandom) {
        if (pLevel.m_5776_()) {
            // ACTIVE_RADIOS is keyed by block position, so particles appear only while this
            // radio's thread exists and has left its loading phase.
            RadioAudioManager.RadioThread thread = RadioAudioManager.ACTIVE_RADIOS.get(pPos);
            if (thread != null && !thread.isLoading()) {
                if (pRandom.m_188503_(5) == 0) { // 1 in 5 chance per call
                    double x = pPos.m_123341_() + 0.5;
                    double y = pPos.m_123342_() + 0.6; // Emanate from above the chassis
                    double z = pPos.m_123343_() + 0.5;
                    // The first velocity argument is a random multiple of 1/24 from 0 to 23/24.
                    pLevel.m_7106_(ParticleTypes.f_123758_, x, y, z, pRandom.m_188503_(24) / 24.0, 0.0, 0.0);
                }
            }
        }
    }
}
