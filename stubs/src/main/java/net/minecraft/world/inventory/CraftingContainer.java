// Stand-in for Minecraft's CraftingContainer: a width x height grid of ingredient slots.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

public interface CraftingContainer extends Container {
    int getWidth();

    int getHeight();

    List<ItemStack> getItems();

    default CraftingInput asCraftInput() {
        return CraftingInput.of(getWidth(), getHeight(), getItems());
    }

    /**
     * Counts every non-empty stack; Minecraft skips damaged, enchanted or renamed ones.
     */
    default void fillStackedContents(StackedContents contents) {
        for (ItemStack stack : getItems()) {
            contents.accountStack(stack, stack.getCount());
        }
    }
}
