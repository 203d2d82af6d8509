// Stand-in for Minecraft's StackedContents: item counts the recipe book can craft from.
package net.minecraft.world.entity.player;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class StackedContents {
    public final Map<Item, Integer> contents = new LinkedHashMap<>();

    public void accountStack(ItemStack stack, int count) {
        if (!stack.isEmpty()) {
            contents.merge(stack.getItem(), count, Integer::sum);
        }
    }

}
