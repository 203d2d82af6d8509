/*
 * Owns a 3x3 crafting matrix and its one-slot result, recomputing the result whenever the matrix
 * changes. The matrix is built with matrixChanged as its callback, so each change fetches the
 * level, updates the result on the server side, then runs the listener. The last matched recipe is
 * cached, so getRemainingItems answers from the recipe that produced the current result.
 */
package com.galratia.menu;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class RecipeMatrixManager {
    /**
     * May be null; it runs after every matrix change, on either side.
     */
    private final Runnable listener;
    private final Supplier<Level> levelSupplier;
    private final SimpleCraftingContainer matrix;
    private final ResultContainer result = new ResultContainer();
    
    @Nullable
    private RecipeHolder<CraftingRecipe> currentRecipe;
    
    public RecipeMatrixManager(Runnable listener, Supplier<Level> levelSupplier) {
        this.listener = listener;
        this.levelSupplier = levelSupplier;
        this.matrix = new SimpleCraftingContainer(3, 3, this::matrixChanged);
    }
    
    public CraftingContainer getMatrix() {
        return matrix;
    }
    
    public ResultContainer getResult() {
        return result;
    }
    
    public void updateResult(Level level) {
        // Without a level, or on the client, the result slot is left as it was.
        if (level == null || level.isClientSide()) {
            return;
        }
        
        var input = matrix.asCraftInput();
        
        // Find matching recipe
        if (currentRecipe == null || !currentRecipe.value().matches(input, level)) {
            currentRecipe = level.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level)
                .orElse(null);
        }
        
        // No match clears both the result item and the recorded recipe.
        if (currentRecipe == null) {
            result.setRecipeUsed(null);
            result.setItem(0, ItemStack.EMPTY);
        } else {
            result.setRecipeUsed(currentRecipe);
            // assemble builds a fresh output stack on every update.
            result.setItem(0, currentRecipe.value().assemble(input, level.registryAccess()));
        }
    }
    
    public NonNullList<ItemStack> getRemainingItems(@Nullable Level level, Player player, CraftingInput input) {
        // Without a level or a cached recipe this returns an empty list rather than one sized to
        // the grid.
        if (level == null || currentRecipe == null) {
            return NonNullList.create();
        }
        return currentRecipe.value().getRemainingItems(input);
    }
    
    public void matrixChanged() {
        // With a null supplier only the listener runs.
        Level level = levelSupplier != null ? levelSupplier.get() : null;
        if (level != null) {
            updateResult(level);
        }
        if (listener != null) {
            listener.run();
        }
    }
}
