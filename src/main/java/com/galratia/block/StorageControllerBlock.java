/*
 * The storage controller block, which owns a StorageControllerBlockEntity. A right-click with an
 * item goes to useItemOn first: a storage linker is delegated to the item, a wireless terminal is
 * bound to this position, and a sneaking click with an item that has an item handler empties it
 * into storage. Anything else, including an empty hand, falls through to useWithoutItem, which
 * opens the controller menu on the server. Replacing the block with a different one clears the
 * block entity's linked storages.
 */
package com.galratia.block;

import com.mojang.serialization.MapCodec;
import com.galratia.Content;
import com.galratia.block.entity.StorageControllerBlockEntity;
import com.galratia.item.StorageLinkerItem;
import com.galratia.item.WirelessCraftingTerminalItem;
import com.galratia.menu.StorageControllerMenu;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;

public class StorageControllerBlock extends BaseEntityBlock {
    /**
     * MapCodec.unit serializes no fields and always rebuilds the block with the fixed properties
     * from the no-argument constructor.
     */
    public static final MapCodec<StorageControllerBlock> CODEC = MapCodec.unit(StorageControllerBlock::new);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public StorageControllerBlock() {
        // A hardness of 3.5 applies, and the block drops only when broken with the correct tool.
        super(BlockBehaviour.Properties.of()
                .strength(3.5F)
                .requiresCorrectToolForDrops());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageControllerBlockEntity(pos, state);
    }

    // Render using the block model
    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Without this override BaseEntityBlock renders as invisible, so the block model would not
        // be drawn.
        return RenderShape.MODEL;
    }

    /**
     * An empty hand, or any item not handled below, falls through to useWithoutItem, which opens
     * the controller menu.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (stack.isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // Storage Linker - pass to item
        if (stack.getItem() instanceof StorageLinkerItem linker) {
            // Delegate to linker's useOn method
            InteractionResult result = linker.useOn(new UseOnContext(player, hand, hitResult));
            // Only a plain SUCCESS from the linker counts as success. Any other result becomes
            // FAIL, which also stops the click from falling through to open the menu.
            return result == InteractionResult.SUCCESS ? ItemInteractionResult.SUCCESS : ItemInteractionResult.FAIL;
        }

        // Wireless Crafting Terminal - link to this controller
        if (stack.getItem() instanceof WirelessCraftingTerminalItem) {
            // Only the server writes the link into the stack. Both sides return SUCCESS, so
            // neither falls back to opening the menu.
            if (!level.isClientSide) {
                WirelessCraftingTerminalItem.linkToController(stack, pos, level.dimension());
                player.displayClientMessage(Component.literal("§aWireless Terminal linked to Storage Controller at " + pos.toShortString()), true);
            }
            return ItemInteractionResult.SUCCESS;
        }

        // Backpack shift-click - deposit items into storage
        if (player.isShiftKeyDown()) {
            // Only items that expose an item handler count as backpacks; other items held while
            // sneaking fall through to the default block interaction.
            IItemHandler itemHandler = stack.getCapability(Capabilities.ItemHandler.ITEM);
            // The check for a handler is done on both sides, so a sneaking click with any
            // handler-bearing item is always consumed here.
            if (itemHandler != null) {
                if (!level.isClientSide) {
                    BlockEntity be = level.getBlockEntity(pos);
                    if (be instanceof StorageControllerBlockEntity controller) {
                        int transferredStacks = depositItemsFromBackpack(itemHandler, controller, player);

                        // The count is the number of backpack slots that gave at least one item,
                        // not the number of items moved.
                        if (transferredStacks > 0) {
                            player.displayClientMessage(
                                    Component.literal("Deposited " + transferredStacks + " stack(s) into storage")
                                            .withStyle(ChatFormatting.GREEN),
                                    true
                            );
                            return ItemInteractionResult.SUCCESS;
                        } else {
                            player.displayClientMessage(
                                    Component.literal("No items could be deposited")
                                            .withStyle(ChatFormatting.RED),
                                    true
                            );
                            return ItemInteractionResult.FAIL;
                        }
                    }
                }
                // Reached on the client, or on the server when the block entity is not a
                // controller. The click is still consumed so the menu does not open.
                return ItemInteractionResult.SUCCESS;
            }
        }

        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Walks every backpack slot, offers a copy of its stack to the controller, and then extracts
     * from the backpack only what the controller actually accepted. For example, with 64 items in
     * a slot and room for 40, the remaining count is 24, so 40 are extracted and the counter goes
     * up by one.
     */
    private int depositItemsFromBackpack(IItemHandler backpackHandler, StorageControllerBlockEntity controller, Player player) {
        int transferredStacks = 0;
        IItemHandler controllerHandler = controller.getItemHandler();

        // Iterate through all slots in the backpack
        for (int slot = 0; slot < backpackHandler.getSlots(); slot++) {
            ItemStack stackInSlot = backpackHandler.getStackInSlot(slot);
            if (stackInSlot.isEmpty()) {
                continue;
            }

            // Try to insert the entire stack into the controller
            ItemStack remaining = controllerHandler.insertItem(0, stackInSlot.copy(), false);

            // If nothing was accepted, the remaining count equals the original count, so the slot
            // is left alone and not counted.
            if (remaining.getCount() < stackInSlot.getCount()) {
                // Some or all items were inserted - remove from backpack
                int transferred = stackInSlot.getCount() - remaining.getCount();

                // Extract from backpack
                backpackHandler.extractItem(slot, transferred, false);
                transferredStacks++;
            }
        }

        return transferredStacks;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu opens only on the server. Passing pos to openMenu sends the position that the
        // client-side menu factory in Content reads back.
        if (!level.isClientSide) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof StorageControllerBlockEntity) {
                player.openMenu(new SimpleMenuProvider(
                        (id, playerInventory, menuPlayer) -> new StorageControllerMenu(id, playerInventory, pos),
                        Component.translatable("container.galratia.storage_controller")
                ), pos);
            }
        }
        // Returning SUCCESS on both sides marks the click as handled even when no menu opens.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // This skips state changes within the same block, so links are cleared only when the
        // controller is actually replaced or removed, and before super removes the block entity.
        if (!state.is(newState.getBlock())) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof StorageControllerBlockEntity controller) {
                controller.clearLinkedStorages();
            }
            super.onRemove(state, level, pos, newState, isMoving);
        }
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face exposes the same controller item handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, Content.storageControllerBE.get(),
                (blockEntity, side) -> blockEntity.getItemHandler());
    }
}
