/*
 * Lets JEI move vanilla crafting recipes into the crafting terminal menu. A JEI check-only call
 * reports success at once. An actual transfer lays the recipe's ingredients out as a 3x3 list of
 * nine and sends it to the server in a packet, which leaves finding the real items to the server
 * side. The private helpers tally items from the controller's linked storages and the player's
 * inventory into a count map, and take single matching items out of that map.
 */
package com.galratia.integration.jei;

import com.galratia.Content;
import com.galratia.block.entity.StorageControllerBlockEntity;
import com.galratia.menu.CraftingTerminalMenu;
import com.galratia.network.JEIRecipeTransferPacket;
import com.galratia.network.PacketHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class CraftingTerminalRecipeTransferHandler implements IRecipeTransferHandler<CraftingTerminalMenu, RecipeHolder<CraftingRecipe>> {

    @Override
    public Class<CraftingTerminalMenu> getContainerClass() {
        return CraftingTerminalMenu.class;
    }

    /**
     * JEI uses this menu type together with the container class to decide which open screens this
     * handler applies to.
     */
    @Override
    public Optional<MenuType<CraftingTerminalMenu>> getMenuType() {
        return Optional.of(Content.craftingTerminalMenu.get());
    }

    @Override
    public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    @Nullable
    public IRecipeTransferError transferRecipe(
            CraftingTerminalMenu menu,
            RecipeHolder<CraftingRecipe> recipeHolder,
            IRecipeSlotsView recipeSlotsView,
            Player player,
            boolean maxTransfer,
            boolean doTransfer
    ) {
        // Returning null with no error means JEI treats the recipe as transferable, whether or not
        // the items are available.
        if (!doTransfer) {
            return null; // Just checking, don't actually transfer yet
        }

        CraftingRecipe recipe = recipeHolder.value();
        
        // Build the ingredient grid (9 ingredients for 3x3 crafting)
        List<Ingredient> ingredientGrid = new ArrayList<>();
        // Pre-filling all nine slots with the empty ingredient lets the later set calls address
        // any index, and leaves unused slots empty.
        for (int i = 0; i < 9; i++) {
            ingredientGrid.add(Ingredient.EMPTY);
        }

        // Get ingredients from the recipe
        if (recipe instanceof ShapedRecipe shapedRecipe) {
            int width = shapedRecipe.getWidth();
            int height = shapedRecipe.getHeight();
            List<Ingredient> ingredients = shapedRecipe.getIngredients();

            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // The pattern is indexed by its own width, and the grid by 3. For example, in
                    // a 2x2 recipe, row 1 column 1 gives patternIndex 3 and gridIndex 4, the
                    // centre slot. Shaped recipes therefore always sit in the top-left corner of
                    // the grid.
                    int patternIndex = col + row * width;
                    int gridIndex = col + row * 3;

                    // Skips pattern positions beyond the ingredient list, so a short list cannot
                    // cause an index error.
                    if (patternIndex < ingredients.size()) {
                        ingredientGrid.set(gridIndex, ingredients.get(patternIndex));
                    }
                }
            }
        } else {
            // Other recipes (e.g. shapeless) - just fill in order
            List<Ingredient> ingredients = recipe.getIngredients();
            // Non-shaped recipes fill slots in reading order starting from slot 0. Any ingredients
            // past nine are dropped.
            for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                ingredientGrid.set(i, ingredients.get(i));
            }
        }
        // Send to server
        PacketHandler.sendToServer(new JEIRecipeTransferPacket(ingredientGrid));

        // No client-side availability check is made; the result is always null once the packet is
        // sent.
        return null;
    }

    /**
     * Find a matching item from the available items map and remove it.
     */
    private ItemStack findMatchingItem(Ingredient ingredient, Map<ItemStack, Integer> availableItems) {
        // The first entry that matches and still has a count above zero wins, and map iteration
        // order decides which of several matches is picked.
        for (var entry : availableItems.entrySet()) {
            if (ingredient.test(entry.getKey()) && entry.getValue() > 0) {
                // Hands out a single item and decrements the tally, so repeated calls use up the
                // stock. An empty stack means nothing matched.
                ItemStack result = entry.getKey().copy();
                result.setCount(1);
                entry.setValue(entry.getValue() - 1);
                return result;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Get all available items from the terminal and player inventory.
     */
    private Map<ItemStack, Integer> getAvailableItems(CraftingTerminalMenu menu, Player player) {
        // addToAvailable finds equal items by scanning the entries, not by key lookup.
        Map<ItemStack, Integer> available = new HashMap<>();

        // Get from terminal's storage
        if (menu.getBlockEntity() != null) {
            StorageControllerBlockEntity controller = menu.getBlockEntity().getController();
            if (controller != null) {
                List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
                for (StorageControllerBlockEntity.StorageReference ref : storages) {
                    IItemHandler handler = ref.getHandler();
                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack stack = handler.getStackInSlot(i);
                        if (!stack.isEmpty()) {
                            addToAvailable(available, stack);
                        }
                    }
                }
            }
        }

        // Add player inventory
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            // Counts every inventory slot that getContainerSize covers, and empty slots are
            // skipped.
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                addToAvailable(available, stack);
            }
        }

        return available;
    }

    /**
     * Add an item to the availability map.
     */
    private void addToAvailable(Map<ItemStack, Integer> available, ItemStack stack) {
        for (var entry : available.entrySet()) {
            // Stacks with the same item and components merge; for example, 32 and 16 of the same
            // item give one entry with a count of 48.
            if (ItemStack.isSameItemSameComponents(entry.getKey(), stack)) {
                entry.setValue(entry.getValue() + stack.getCount());
                return;
            }
        }
        // The key is a copy, so later changes to the slot's stack do not alter the map entry.
        available.put(stack.copy(), stack.getCount());
    }
}
