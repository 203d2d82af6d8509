/*
 * Makes the crafting terminal a placeable block whose entity also serves as its menu provider.
 * Using the block with an empty hand opens the terminal menu on the server. Replacing the block
 * with a different one removes the terminal's position from its controller's list of linked
 * terminals, so the controller does not keep a dead entry.
 */
package com.galratia.block;

import com.mojang.serialization.MapCodec;
import com.galratia.block.entity.CraftingTerminalBlockEntity;
import com.galratia.block.entity.StorageControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class CraftingTerminalBlock extends BaseEntityBlock {
    /**
     * There is nothing to configure, so a unit codec that builds a fresh instance is enough.
     */
    public static final MapCodec<CraftingTerminalBlock> CODEC = MapCodec.unit(CraftingTerminalBlock::new);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public CraftingTerminalBlock() {
        super(BlockBehaviour.Properties.of()
                .strength(3.5F)
                .requiresCorrectToolForDrops());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CraftingTerminalBlockEntity(pos, state);
    }

    // Render using the block model
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Menus are opened only on the server; the client takes no action here.
        if (!level.isClientSide) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof CraftingTerminalBlockEntity terminalBlockEntity) {
                // The position is the one BlockPos the client menu factory reads.
                player.openMenu(terminalBlockEntity, pos);
            }
        }
        // SUCCESS is returned on both sides, even when no terminal entity is found, so the use
        // counts as handled.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a real block change drops the link; a state change on the same block keeps it.
        if (!state.is(newState.getBlock())) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CraftingTerminalBlockEntity terminal) {
                terminal.updateController(); // after a reload only the saved position is known
                // This is null when the terminal has no controller or the controller cannot be
                // resolved; in that case there is nothing to deregister.
                StorageControllerBlockEntity controller = terminal.getController();
                if (controller != null) {
                    // The controller keys its terminal links by position, so the terminal's own
                    // position is what removes the entry.
                    controller.removeLinkedTerminal(pos);
                }
            }
            // The base removal comes last, once the terminal entity has been read.
            super.onRemove(state, level, pos, newState, isMoving);
        }
    }
}
