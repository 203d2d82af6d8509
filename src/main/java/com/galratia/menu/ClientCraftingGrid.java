/*
 * Gives client-side menus a CraftingGrid whose 3x3 matrix and result container exist only to back
 * slots, while it performs no extraction, clearing or crafting itself. The matrix is built with a
 * null listener, where RecipeMatrixManager passes its change callback, so no result is computed
 * here.
 */
package com.galratia.menu;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/**
 * A no-op crafting grid implementation for client-side menus.
 * The actual crafting logic is handled on the server.
 */
public class ClientCraftingGrid implements CraftingGrid {
    private final CraftingContainer craftingMatrix = new SimpleCraftingContainer(3, 3, null);
    private final ResultContainer craftingResult = new ResultContainer();
    
    @Override
    public CraftingContainer getCraftingMatrix() {
        return craftingMatrix;
    }
    
    @Override
    public ResultContainer getCraftingResult() {
        return craftingResult;
    }
    
    @Override
    public NonNullList<ItemStack> getRemainingItems(Player player, CraftingInput input) {
        // Calling this on a client instance always throws, so remainders must come from another
        // CraftingGrid.
        throw new UnsupportedOperationException("Client side only");
    }
    
    @Override
    public ExtractTransaction startExtractTransaction(Player player, boolean directCommit) {
        // NOOP's extract always returns false, so every extraction on the client reports failure.
        return ExtractTransaction.NOOP;
    }
    
    @Override
    public boolean clearMatrix(Player player, boolean toPlayerInventory) {
        // Reports success without touching the matrix.
        return true;
    }
    
    @Override
    public void acceptQuickCraft(Player player, ItemStack craftedStack) {
        throw new UnsupportedOperationException("Client side only");
    }
}
