package com.galratia.menu;

import com.galratia.inventory.StoredItemStack;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Interface for network providers that support crafting.
 */
public interface NetworkCraftingProvider {
    
    /**
     * Gets all available items in the network storage.
     * @return List of stored item stacks
     */
    List<StoredItemStack> getAvailableItems();
    
    /**
     * Extracts items from the network.
     * @param template The item template to extract
     * @param amount The amount to extract
     * @return The extracted stack
     */
    ItemStack extractFromNetwork(ItemStack template, int amount);
}
