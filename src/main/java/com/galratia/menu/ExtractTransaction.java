package com.galratia.menu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Transaction for extracting crafting ingredients.
 */
public interface ExtractTransaction extends AutoCloseable {
    
    /**
     * Extracts an item stack.
     * @return true if successful
     */
    boolean extract(ItemStack stack, Player player);
    
    /**
     * Completes the transaction.
     */
    @Override
    void close();
    
    /**
     * A no-op transaction that does nothing.
     */
    ExtractTransaction NOOP = new ExtractTransaction() {
        // Always fails, so callers treat every ingredient as unavailable.
        @Override
        public boolean extract(ItemStack stack, Player player) {
            return false;
        }
        
        @Override
        public void close() {
        }
    };
}
