package com.galratia.menu;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/**
 * The result slot of a crafting grid. Taking from it consumes one of each ingredient; a slot that
 * runs out is refilled from the network when the network holds more of that item.
 */
public class CraftingGridResultSlot extends Slot {
    private final CraftingGrid grid;

    /**
     * The acting player is passed with each take, so the player given here is not kept.
     */
    public CraftingGridResultSlot(Player player, CraftingGrid grid, int x, int y) {
        super(grid.getCraftingResult(), 0, x, y);
        this.grid = grid;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        // The result slot is already empty here; the craft works from the grid alone.
        craft(player);
    }

    /**
     * Crafts as many times as fit in one stack of the result and returns everything crafted, or
     * EMPTY if nothing was.
     */
    public ItemStack onQuickCraft(Player player) {
        ItemStack first = getItem().copy();
        ItemStack crafted = ItemStack.EMPTY;
        while (!first.isEmpty()) {
            ItemStack result = getItem();
            if (result.isEmpty() || !ItemStack.isSameItemSameComponents(result, first)) {
                break;
            }
            if (crafted.getCount() + result.getCount() > result.getMaxStackSize()) {
                break;
            }
            ItemStack taken = result.copy();
            // A craft that consumed nothing would repeat forever, so it ends the loop unpaid.
            if (!craft(player)) {
                break;
            }
            if (crafted.isEmpty()) {
                crafted = taken;
            } else {
                crafted.grow(taken.getCount());
            }
        }
        return crafted;
    }

    /**
     * Consumes one craft's ingredients on the server. Returns whether anything was consumed.
     */
    private boolean craft(Player player) {
        if (player.level().isClientSide) {
            return false;
        }
        CraftingContainer matrix = grid.getCraftingMatrix();
        CraftingInput input = matrix.asCraftInput();
        // Both are taken before consuming: the remainders need the recipe to still match, and the
        // transaction snapshots what the network holds of the current grid items.
        NonNullList<ItemStack> remaining = grid.getRemainingItems(player, input);
        ExtractTransaction tx = grid.startExtractTransaction(player, false);

        boolean consumed = false;
        for (int i = 0; i < matrix.getContainerSize(); i++) {
            ItemStack current = matrix.getItem(i);
            if (current.isEmpty()) {
                continue;
            }
            ItemStack single = current.copyWithCount(1);
            matrix.removeItem(i, 1);
            consumed = true;
            // The network pays for the refill when the transaction closes.
            if (matrix.getItem(i).isEmpty() && tx.extract(single, player)) {
                matrix.setItem(i, single);
            }
        }

        // Remainders line up with grid slots only when the input covers the whole grid.
        if (remaining.size() == matrix.getContainerSize()) {
            for (int i = 0; i < remaining.size(); i++) {
                ItemStack rest = remaining.get(i);
                if (rest.isEmpty()) {
                    continue;
                }
                if (matrix.getItem(i).isEmpty()) {
                    matrix.setItem(i, rest);
                } else if (!player.getInventory().add(rest)) {
                    player.drop(rest, false);
                }
            }
        }

        tx.close();
        return consumed;
    }
}
