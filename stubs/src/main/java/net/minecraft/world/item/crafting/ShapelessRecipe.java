// Stand-in for Minecraft's ShapelessRecipe: the grid's items, in any place, must be exactly the ingredients.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ItemStack result, NonNullList<Ingredient> ingredients) {
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<Ingredient> open = new ArrayList<>(ingredients);
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) {
                continue;
            }
            Ingredient found = null;
            // Each stack greedily takes the first open ingredient accepting it; Minecraft searches
            // all pairings, so overlapping ingredients can fail here yet match there.
            for (Ingredient ingredient : open) {
                if (ingredient.test(stack)) {
                    found = ingredient;
                    break;
                }
            }
            if (found == null) {
                return false;
            }
            open.remove(found);
        }
        return open.isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

}
