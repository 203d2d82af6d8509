/*
 * A handheld tool that stores a storage controller's position in its custom data and uses it to
 * connect blocks to that controller. Shift-use in the air cycles a LinkerMode value kept in the
 * same data. A plain right-click on a controller block records its position. Shift-right-click on
 * any other block then branches on the mode: link or unlink item storages, or link crafting
 * terminals and controller extenders. Both sides compute the returned result, but changes to
 * controllers and terminals, and all chat messages, happen only on the server. The tooltip reads
 * the same data to show the mode and the controller's range.
 */
package com.galratia.item;

import com.galratia.block.ControllerExtenderBlock;
import com.galratia.block.CraftingTerminalBlock;
import com.galratia.block.StorageControllerBlock;
import com.galratia.block.entity.ControllerExtenderBlockEntity;
import com.galratia.block.entity.CraftingTerminalBlockEntity;
import com.galratia.block.entity.StorageControllerBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public class StorageLinkerItem extends Item
{
    /**
     * The effective range is this value times the controller's range multiplier, checked on each
     * axis separately. For example, a multiplier of 3 gives 24 blocks.
     */
    public static final int MAX_LINK_DISTANCE = 8; // Default range in blocks (multiplied by the controller's range multiplier)

    public StorageLinkerItem(Properties properties)
    {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag)
    {
        // copyTag returns a copy, so changes to it do not reach the stack until written back with
        // stack.set. A stack with no custom data yields an empty tag, and getInt then returns 0,
        // which is Storage Linking mode.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        // Add mode display
        int mode = tag.getInt("LinkerMode");
        // Values 0, 1 and 2 map to Storage Linking, Storage Unlinking and Terminal Linking. Any
        // other value also displays as Storage Linking.
        String modeName = mode == 2 ? "Terminal Linking" : mode == 1 ? "Storage Unlinking" : "Storage Linking";
        tooltip.add(Component.literal("Mode: " + modeName).withStyle(ChatFormatting.GRAY));

        if (tag.contains("ControllerPos"))
        {
            // An unreadable position or a missing level adds neither controller line, so only the
            // mode and the hint are shown.
            BlockPos controllerPos = NbtUtils.readBlockPos(tag, "ControllerPos").orElse(null);
            if (controllerPos != null && context.level() != null)
            {
                // Try to get actual controller range
                BlockEntity be = context.level().getBlockEntity(controllerPos);
                if (be instanceof StorageControllerBlockEntity controller)
                {
                    int multiplier = controller.getRangeMultiplier();
                    int range = MAX_LINK_DISTANCE * multiplier;
                    tooltip.add(Component.literal("Controller Range: " + range + " blocks (" + multiplier + "x)")
                            .withStyle(ChatFormatting.GREEN));
                }
                else
                {
                    tooltip.add(Component.literal("Linked Controller: " + controllerPos.toShortString())
                            .withStyle(ChatFormatting.GRAY));
                }
            }
        }
        else
        {
            tooltip.add(Component.literal("Not linked to controller").withStyle(ChatFormatting.GRAY));
        }
        // This hint is added last in every case.
        tooltip.add(Component.literal("Shift + Right-click: Change mode").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.getItemInHand(hand);

        // Check if player is sneaking to change mode
        if (player.isShiftKeyDown())
        {
            // An item without custom data gives an empty tag, so the first shift-use moves from
            // mode 0 to mode 1.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

            if (tag == null)
            {
                tag = new CompoundTag();
            }

            // Get current mode (0 = link storage, 1 = unlink storage, 2 = link terminal)
            int currentMode = tag.getInt("LinkerMode");

            // Cycle to next mode: 0 -> 1 -> 2 -> 0
            int nextMode = (currentMode + 1) % 3;
            tag.putInt("LinkerMode", nextMode);
            // The new mode is written on both sides so the held stack updates at once. The message
            // is sent only from the server, so the player sees it once, in the action bar because
            // the second argument is true.
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            if (!level.isClientSide)
            {
                switch (nextMode)
                {
                    case 0 -> player.displayClientMessage(Component.literal("Mode: Linking Storage").withStyle(ChatFormatting.GREEN), true);
                    case 1 -> player.displayClientMessage(Component.literal("Mode: Unlinking Storage").withStyle(ChatFormatting.RED), true);
                    case 2 -> player.displayClientMessage(Component.literal("Mode: Linking Terminal").withStyle(ChatFormatting.AQUA), true);
                }
            }

            // Only a sneaking use is consumed; a normal use passes so other handling can proceed.
            return InteractionResultHolder.success(stack);
        }

        return InteractionResultHolder.pass(stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();

        // Without a player there is no sneak state and no one to message, so the block click is
        // passed on unchanged.
        if (player == null)
        {
            return InteractionResult.PASS;
        }

        // Get NBT data
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        // Check current mode (0 = link storage, 1 = unlink storage, 2 = link terminal)
        int linkerMode = tag != null ? tag.getInt("LinkerMode") : 0;
        boolean isUnlinkMode = (linkerMode == 1);
        boolean isTerminalMode = (linkerMode == 2);

        // Check if clicking on a controller (only when not shift-clicking)
        if (!player.isShiftKeyDown() && level.getBlockState(pos).getBlock() instanceof StorageControllerBlock)
        {
            // Right-click to link controller
            CompoundTag newTag = new CompoundTag();
            if (tag != null)
            {
                newTag.putInt("LinkerMode", tag.getInt("LinkerMode")); // Preserve mode!
            }
            newTag.put("ControllerPos", NbtUtils.writeBlockPos(pos));
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(newTag));

            if (!level.isClientSide)
            {
                // Get range multiplier for message
                BlockEntity be = level.getBlockEntity(pos);
                int multiplier = 1;
                int maxDistance = MAX_LINK_DISTANCE;
                if (be instanceof StorageControllerBlockEntity controller)
                {
                    multiplier = controller.getRangeMultiplier();
                    maxDistance = MAX_LINK_DISTANCE * multiplier;
                }

                String message = isTerminalMode
                    ? "Tool linked to Storage Controller (Range: " + maxDistance + " blocks, " + multiplier + "x) - Now shift-right-click a terminal to link it"
                    : "Tool linked to Storage Controller (Range: " + maxDistance + " blocks, " + multiplier + "x)";

                player.displayClientMessage(Component.literal(message).withStyle(isTerminalMode ? ChatFormatting.AQUA : ChatFormatting.GREEN), true);
            }
            return InteractionResult.SUCCESS;
        }

        // Shift+Right-click on other blocks - link or unlink storage, or link terminals
        if (player.isShiftKeyDown())
        {
            // Terminal Mode - Handle linking Controller Extenders to controller
            if (isTerminalMode && level.getBlockState(pos).getBlock() instanceof ControllerExtenderBlock)
            {
                // Get controller position from linker
                if (tag != null && tag.contains("ControllerPos"))
                {
                    // An unreadable position yields an empty Optional, which becomes null and is
                    // rejected below.
                    BlockPos controllerPos = NbtUtils.readBlockPos(tag, "ControllerPos").orElse(null);
                    if (controllerPos == null)
                    {
                        if (!level.isClientSide)
                        {
                            player.displayClientMessage(Component.literal("Invalid controller position!").withStyle(ChatFormatting.RED), true);
                        }
                        return InteractionResult.FAIL;
                    }

                    BlockEntity controllerBE = level.getBlockEntity(controllerPos);

                    // A stale position is cleared from the tag on the server, so the next attempt
                    // reports that no controller is linked. The client returns FAIL without
                    // changing the stack.
                    if (!(controllerBE instanceof StorageControllerBlockEntity))
                    {
                        if (!level.isClientSide)
                        {
                            player.displayClientMessage(Component.literal("Controller no longer exists!").withStyle(ChatFormatting.RED), true);
                            tag.remove("ControllerPos");
                            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                        }
                        return InteractionResult.FAIL;
                    }

                    // Get Controller Extender entity
                    BlockEntity extenderBE = level.getBlockEntity(pos);
                    if (extenderBE instanceof ControllerExtenderBlockEntity extender)
                    {
                        if (!level.isClientSide)
                        {
                            // Link extender to controller
                            boolean success = extender.linkToController(controllerPos);

                            if (success)
                            {
                                player.displayClientMessage(
                                    Component.literal("Controller Extender linked successfully!")
                                        .withStyle(ChatFormatting.AQUA),
                                    true
                                );
                            }
                            else
                            {
                                player.displayClientMessage(
                                    Component.literal("Failed to link Controller Extender! (Too far or invalid controller)")
                                        .withStyle(ChatFormatting.RED),
                                    true
                                );
                            }
                        }
                        return InteractionResult.SUCCESS;
                    }
                    else
                    {
                        if (!level.isClientSide)
                        {
                            player.displayClientMessage(Component.literal("Not a valid Controller Extender!").withStyle(ChatFormatting.RED), true);
                        }
                        return InteractionResult.FAIL;
                    }
                }
                else
                {
                    if (!level.isClientSide)
                    {
                        player.displayClientMessage(Component.literal("No controller linked! Right-click a Storage Controller first (in Terminal Linking mode).").withStyle(ChatFormatting.RED), true);
                    }
                    return InteractionResult.FAIL;
                }
            }

            // Terminal Mode - Handle linking Crafting Terminals
            if (isTerminalMode && level.getBlockState(pos).getBlock() instanceof CraftingTerminalBlock)
            {
                // Get controller position from linker
                if (tag != null && tag.contains("ControllerPos"))
                {
                    BlockPos controllerPos = NbtUtils.readBlockPos(tag, "ControllerPos").orElse(null);
                    if (controllerPos == null)
                    {
                        if (!level.isClientSide)
                        {
                            player.displayClientMessage(Component.literal("Invalid controller position!").withStyle(ChatFormatting.RED), true);
                        }
                        return InteractionResult.FAIL;
                    }

                    // Unlike the storage path, this branch applies no distance limit before
                    // linking a terminal.
                    BlockEntity controllerBE = level.getBlockEntity(controllerPos);

                    if (controllerBE instanceof StorageControllerBlockEntity controller)
                    {
                        BlockEntity terminalBE = level.getBlockEntity(pos);
                        if (terminalBE instanceof CraftingTerminalBlockEntity terminal)
                        {
                            if (!level.isClientSide)
                            {
                                // Both ends are recorded: the terminal keeps a reference to the
                                // controller, and the controller adds the terminal's position to
                                // its list.
                                terminal.setController(controller);
                                controller.addLinkedTerminal(pos);
                                player.displayClientMessage(
                                    Component.literal("Terminal linked to Storage Controller!")
                                        .withStyle(ChatFormatting.AQUA),
                                    true
                                );
                            }
                            return InteractionResult.SUCCESS;
                        }
                        else
                        {
                            if (!level.isClientSide)
                            {
                                player.displayClientMessage(Component.literal("Not a valid Crafting Terminal!").withStyle(ChatFormatting.RED), true);
                            }
                            return InteractionResult.FAIL;
                        }
                    }
                    else
                    {
                        if (!level.isClientSide)
                        {
                            player.displayClientMessage(Component.literal("Controller no longer exists!").withStyle(ChatFormatting.RED), true);
                            // Clears the stale controller position on the server, as in the
                            // extender branch.
                            tag.remove("ControllerPos");
                            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                        }
                        return InteractionResult.FAIL;
                    }
                }
                else
                {
                    // Not linked to controller
                    if (!level.isClientSide)
                    {
                        player.displayClientMessage(Component.literal("No controller linked! Right-click a Storage Controller first (in Terminal Linking mode).").withStyle(ChatFormatting.RED), true);
                    }
                    return InteractionResult.FAIL;
                }
            }

            // The general path links or unlinks ordinary storage blocks. It needs a stored
            // controller position, just like the terminal branches.
            if (tag != null && tag.contains("ControllerPos"))
            {
                BlockPos controllerPos = NbtUtils.readBlockPos(tag, "ControllerPos").orElse(null);
                if (controllerPos == null)
                {
                    if (!level.isClientSide)
                    {
                        player.displayClientMessage(Component.literal("Invalid controller position!").withStyle(ChatFormatting.RED), true);
                    }
                    return InteractionResult.FAIL;
                }

                BlockEntity controllerBE = level.getBlockEntity(controllerPos);

                if (controllerBE instanceof StorageControllerBlockEntity controller)
                {
                    // Check if we're in unlink mode
                    if (isUnlinkMode)
                    {
                        if (!level.isClientSide)
                        {
                            // Remove the link from every side of the clicked block
                            boolean removed = false;
                            for (Direction side : Direction.values())
                            {
                                if (controller.isLinked(pos, side))
                                {
                                    controller.removeLinkedStorage(pos, side);
                                    removed = true;
                                }
                            }

                            if (removed)
                            {
                                player.displayClientMessage(
                                        Component.literal("Storage unlinked! (" + controller.getLinkedStorageCount() + " storages)")
                                                .withStyle(ChatFormatting.YELLOW),
                                        true
                                );
                            }
                            else
                            {
                                player.displayClientMessage(
                                        Component.literal("This storage is not linked!").withStyle(ChatFormatting.RED),
                                        true
                                );
                            }
                        }
                        return InteractionResult.SUCCESS;
                    }

                    // Link mode - check range
                    int maxDistance = MAX_LINK_DISTANCE * controller.getRangeMultiplier();
                    int dx = Math.abs(pos.getX() - controllerPos.getX());
                    int dy = Math.abs(pos.getY() - controllerPos.getY());
                    int dz = Math.abs(pos.getZ() - controllerPos.getZ());

                    if (dx > maxDistance || dy > maxDistance || dz > maxDistance)
                    {
                        if (!level.isClientSide)
                        {
                            player.displayClientMessage(
                                Component.literal("Storage too far from controller! Max distance: " + maxDistance + " blocks in each direction")
                                    .withStyle(ChatFormatting.RED),
                                true
                            );
                        }
                        return InteractionResult.FAIL;
                    }

                    // Don't link controller to itself
                    if (pos.equals(controllerPos))
                    {
                        if (!level.isClientSide)
                        {
                            player.displayClientMessage(
                                Component.literal("Cannot link controller to itself!").withStyle(ChatFormatting.RED),
                                true
                            );
                        }
                        return InteractionResult.FAIL;
                    }

                    // Check if clicked block has item storage (with side for proper inventory)
                    BlockEntity be = level.getBlockEntity(pos);
                    if (be != null)
                    {
                        IItemHandler itemHandler =
                            level.getCapability(Capabilities.ItemHandler.BLOCK, pos, level.getBlockState(pos), be, context.getClickedFace());

                        if (itemHandler != null && itemHandler.getSlots() > 0)
                        {
                            // This is a storage block!
                            if (!level.isClientSide)
                            {
                                // Add to linked storages (with side for separate tracking)
                                boolean success = controller.addLinkedStorage(pos, context.getClickedFace());

                                if (success)
                                {
                                    player.displayClientMessage(
                                            Component.literal("Storage linked! (" + controller.getLinkedStorageCount() + " storages)")
                                                    .withStyle(ChatFormatting.GREEN),
                                            true
                                    );
                                }
                                else
                                {
                                    player.displayClientMessage(
                                            Component.literal("This storage is already linked!").withStyle(ChatFormatting.YELLOW),
                                            true
                                    );
                                }
                            }
                            return InteractionResult.SUCCESS;
                        }
                    }

                    // Reached when the block has no block entity, no item handler for that face,
                    // or a handler with no slots.
                    if (!level.isClientSide)
                    {
                        player.displayClientMessage(
                            Component.literal("This block is not a valid storage container!").withStyle(ChatFormatting.RED),
                            true
                        );
                    }
                    return InteractionResult.FAIL;
                }
                else
                {
                    // The stored controller is gone. The server clears its position so the next
                    // shift-click prompts the player to link a controller again.
                    if (!level.isClientSide)
                    {
                        player.displayClientMessage(Component.literal("Controller no longer exists!").withStyle(ChatFormatting.RED), true);
                        tag.remove("ControllerPos");
                        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                    }
                    return InteractionResult.FAIL;
                }
            }
            else
            {
                // Not linked to controller
                if (!level.isClientSide)
                {
                    // No controller position is stored yet, so the player must plain-right-click a
                    // controller first.
                    player.displayClientMessage(Component.literal("No controller linked! Right-click a Storage Controller first.").withStyle(ChatFormatting.RED), true);
                }
                return InteractionResult.FAIL;
            }
        }

        // A plain right-click on any block other than a controller does nothing and passes.
        return InteractionResult.PASS;
    }
}
