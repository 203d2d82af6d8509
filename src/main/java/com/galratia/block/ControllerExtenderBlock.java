/*
 * Lets a block stand in for a linked storage controller: its ControllerExtenderBlockEntity exposes
 * the controller's item handler as its own item capability. The block creates that entity and
 * renders with its model. When the block is replaced by a different block, it tells the entity to
 * unlink before the base removal runs. registerCapabilities has to be hooked to the capability
 * registration event, or capability lookups on the block will never reach the entity's
 * getItemHandler.
 */
package com.galratia.block;

import com.mojang.serialization.MapCodec;
import com.galratia.Content;
import com.galratia.block.entity.ControllerExtenderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public class ControllerExtenderBlock extends BaseEntityBlock {
    /**
     * The block has no configurable properties, so a unit codec that just builds a fresh instance
     * is enough.
     */
    public static final MapCodec<ControllerExtenderBlock> CODEC = MapCodec.unit(ControllerExtenderBlock::new);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public ControllerExtenderBlock() {
        // Hardness 3.5, and the block drops only when mined with the correct tool.
        super(BlockBehaviour.Properties.of()
                .strength(3.5F)
                .requiresCorrectToolForDrops());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ControllerExtenderBlockEntity(pos, state);
    }

    // Render using the block model
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a real block change unlinks; a state change on the same block keeps the link.
        if (!state.is(newState.getBlock())) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof ControllerExtenderBlockEntity extender) {
                // This runs before super.onRemove because the base removal clears the block
                // entity, and the link can no longer be reached after that.
                extender.unlinkFromController();
            }
            // The super call is inside the block-change check, so a state-only change skips it as
            // well.
            super.onRemove(state, level, pos, newState, isMoving);
        }
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The extender exposes its linked controller's handler, or none while the link is not live.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.CONTROLLER_EXTENDER_ENTITY.get(),
                (be, side) -> be.getItemHandler(side));
    }
}
