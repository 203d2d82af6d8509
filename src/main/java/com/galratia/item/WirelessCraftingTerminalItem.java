package com.galratia.item;

import com.galratia.block.entity.StorageControllerBlockEntity;
import com.galratia.menu.CraftingTerminalMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Handheld access to a linked Storage Controller. All link and fuel state lives in the stack's
 * CUSTOM_DATA tag under "LinkedController" (packed BlockPos long), "LinkedDimension" (the
 * controller's dimension id) and "Fuel" (remaining uses).
 */
public class WirelessCraftingTerminalItem extends Item {
    
    public WirelessCraftingTerminalItem(Properties properties) {
        super(properties);
    }
    
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        
        // Everything below runs on the server only. The client falls through to sidedSuccess so
        // the hand swing still plays.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // Check if shift-clicking for refuel
            if (player.isShiftKeyDown()) {
                // Try to refuel with redstone in other hand
                InteractionHand otherHand = hand == InteractionHand.MAIN_HAND ? 
                    InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                ItemStack otherStack = player.getItemInHand(otherHand);
                
                if (otherStack.is(Items.REDSTONE)) {
                    // Caps one refuel at a full stack. For example, 40 redstone adds 400 uses and
                    // 64 or more adds 640, leaving any extra in the other hand.
                    int amount = Math.min(otherStack.getCount(), Item.DEFAULT_MAX_STACK_SIZE);
                    addFuel(stack, amount * 10); // 10 uses per redstone
                    otherStack.shrink(amount);
                    
                    int newFuel = getFuel(stack);
                    player.displayClientMessage(
                        Component.literal("§aRefueled! Now has " + newFuel + " uses."),
                        true
                    );
                    return InteractionResultHolder.success(stack);
                } else {
                    player.displayClientMessage(
                        Component.literal("§7Hold Redstone Dust in other hand to refuel."),
                        true
                    );
                    return InteractionResultHolder.fail(stack);
                }
            }
            
            // Normal right-click: open terminal
            BlockPos linkedPos = getLinkedPosition(stack);
            
            // Unlinked is checked before fuel, so an unlinked empty terminal reports the link
            // problem first.
            if (linkedPos == null) {
                player.displayClientMessage(
                    Component.literal("Wireless Terminal not linked! Right-click a Storage Controller to link."),
                    true
                );
                return InteractionResultHolder.fail(stack);
            }
            
            // The position means nothing in another dimension. Terminals linked before the
            // dimension was stored have none and are taken as linked here.
            String linkedDimension = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString("LinkedDimension");
            if (!linkedDimension.isEmpty() && !linkedDimension.equals(level.dimension().location().toString())) {
                player.displayClientMessage(
                    Component.literal("Linked Storage Controller is in another dimension!"),
                    true
                );
                return InteractionResultHolder.fail(stack);
            }
            
            // Check fuel
            int fuel = getFuel(stack);
            // Fuel is only spent after the controller lookup succeeds, so a broken link or missing
            // controller costs nothing.
            if (fuel <= 0) {
                player.displayClientMessage(
                    Component.literal("§cOut of fuel! Shift+Right-click while holding Redstone Dust to refuel."),
                    true
                );
                return InteractionResultHolder.fail(stack);
            }
            
            // Check if controller still exists
            if (level.getBlockEntity(linkedPos) instanceof StorageControllerBlockEntity controllerEntity) {
                // Consume 1 fuel per use
                setFuel(stack, fuel - 1);
                
                // Open terminal GUI
                serverPlayer.openMenu(
                    new SimpleMenuProvider(
                        (id, inv, p) -> new CraftingTerminalMenu(id, inv, controllerEntity),
                        Component.translatable("container.galratia.crafting_terminal_wireless")
                    ),
                    (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(linkedPos)
                );
                // The menu receives the live block entity, while the client only gets the position
                // through the extra buffer and has to resolve it itself.
                return InteractionResultHolder.success(stack);
            } else {
                player.displayClientMessage(
                    Component.literal("Linked Storage Controller not found! Link may be broken."),
                    true
                );
                // A missing block entity drops the link but keeps fuel, so the player must relink
                // before the next use.
                clearLink(stack);
                return InteractionResultHolder.fail(stack);
            }
        }
        
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
    
    /**
     * Links this terminal to a Storage Controller.
     */
    public static void linkToController(ItemStack stack, BlockPos controllerPos, ResourceKey<Level> dimension) {
        // Preserve existing fuel if relinking
        CompoundTag tag = new CompoundTag();
        // The tag is built fresh, so only the link and Fuel survive a relink, and any other custom
        // data on the stack is dropped.
        tag.putLong("LinkedController", controllerPos.asLong());
        tag.putString("LinkedDimension", dimension.location().toString());
        // Only a terminal that never held fuel gets the 100 uses; an empty one keeps its zero.
        if (!stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().contains("Fuel")) {
            tag.putInt("Fuel", 100); // Give some initial fuel on first link
        } else {
            tag.putInt("Fuel", getFuel(stack));
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    
    /**
     * Gets the linked controller position.
     */
    @Nullable
    public static BlockPos getLinkedPosition(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            // copyTag works on a copy, so reading never changes the stack.
            CompoundTag tag = customData.copyTag();
            if (tag.contains("LinkedController")) {
                return BlockPos.of(tag.getLong("LinkedController"));
            }
        }
        return null;
    }
    
    /**
     * Clears the link (but preserves fuel).
     */
    public static void clearLink(ItemStack stack) {
        // Keep fuel, just remove link
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // With no custom data there is no link to clear, so the stack is left untouched.
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            tag.remove("LinkedController");
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
    
    /**
     * Checks if this terminal is linked.
     */
    public static boolean isLinked(ItemStack stack) {
        return getLinkedPosition(stack) != null;
    }
    
    /**
     * Gets the remaining fuel (number of uses).
     */
    public static int getFuel(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            // A missing Fuel key reads as 0, the same as an empty terminal.
            return tag.getInt("Fuel");
        }
        return 0;
    }
    
    /**
     * Sets the fuel amount.
     */
    public static void setFuel(ItemStack stack, int fuel) {
        // Copies the tag, changes the copy and sets it back, because the component is not edited
        // in place. Other keys such as the link are kept. No range check is made, so negative
        // values are stored as given.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        tag.putInt("Fuel", fuel);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    
    /**
     * Adds fuel to the terminal.
     */
    public static void addFuel(ItemStack stack, int amount) {
        int currentFuel = getFuel(stack);
        // No overflow guard; a sum past Integer.MAX_VALUE wraps negative.
        setFuel(stack, currentFuel + amount);
    }
    
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        BlockPos linkedPos = getLinkedPosition(stack);
        
        if (linkedPos != null) {
            tooltipComponents.add(Component.literal("§7Linked to Controller: §f" + linkedPos.toShortString()));
        } else {
            tooltipComponents.add(Component.literal("§7Not linked"));
            tooltipComponents.add(Component.literal("§7Right-click a Storage Controller to link"));
        }
        
        // Show fuel
        int fuel = getFuel(stack);
        // A zero or negative fuel value shows as out of fuel.
        if (fuel > 0) {
            tooltipComponents.add(Component.literal("§9Fuel: §f" + fuel + " uses"));
        } else {
            tooltipComponents.add(Component.literal("§cOut of fuel!"));
        }
        
        tooltipComponents.add(Component.literal("§7Shift+Right-click with Redstone Dust to refuel"));
    }
    
    @Override
    public boolean isFoil(ItemStack stack) {
        // The enchant glint appears only while the terminal is linked.
        return isLinked(stack);
    }
}
