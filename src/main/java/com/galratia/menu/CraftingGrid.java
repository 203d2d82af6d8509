package com.galratia.menu;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/**
 * Interface for crafting grid implementations.
 */
public interface CraftingGrid {
    
    /**
     * Gets the 3x3 crafting matrix container.
     */
    CraftingContainer getCraftingMatrix();
    
    /**
     * Gets the crafting result container.
     */
    ResultContainer getCraftingResult();
    
    /**
     * Gets the remaining items after crafting.
     */
    NonNullList<ItemStack> getRemainingItems(Player player, CraftingInput input);
    
    /**
     * Starts a new extraction transaction for crafting ingredients.
     * @param player The player extracting items
     */
    ExtractTransaction startExtractTransaction(Player player, boolean directCommit);
    
    /**
     * Clears the crafting matrix.
     * @param player The player
     * @param toPlayerInventory Whether the items go to the player's inventory
     */
    boolean clearMatrix(Player player, boolean toPlayerInventory);
    
    /**
     * Called when the result slot is quick-crafted (shift+click).
     */
    void acceptQuickCraft(Player player, ItemStack craftedStack);
}
