package com.galratia.menu;

import com.galratia.M3ore;
import com.galratia.inventory.StoredItemStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

public class SnapshotExtractTransaction implements ExtractTransaction {
    
    private final Player player;
    private final NetworkCraftingProvider provider;
    
    // Track availability and usage from network
    private final Map<String, Long> availableInNetwork = new HashMap<>(); // What was available at start
    /**
     * Counts are kept per item key; the network is only touched on close, never while extract is
     * called.
     */
    private final Map<String, Long> usedFromNetwork = new HashMap<>(); // How much was used total
    
    public SnapshotExtractTransaction(Player player, NetworkCraftingProvider provider, CraftingContainer craftingMatrix) {
        this.player = player;
        this.provider = provider;
        
        // Snapshot available items from network so we can avoid over-consuming within a transaction
        for (int i = 0; i < craftingMatrix.getContainerSize(); i++) {
            ItemStack stack = craftingMatrix.getItem(i);
            if (stack.isEmpty()) continue;
            
            String key = getItemKey(stack);
            // Each key is looked up once, even when the same item fills several grid slots.
            if (availableInNetwork.containsKey(key)) continue;
            
            // Calculate total available from network
            long available = provider.getAvailableItems().stream()
                .filter(stored -> ItemStack.isSameItemSameComponents(stored.getStack(), stack))
                .mapToLong(StoredItemStack::getQuantity)
                .sum();
            
            // Items the network does not hold get no entry, so extract refuses them right away.
            if (available > 0) {
                availableInNetwork.put(key, available);
            }
        }
    }
    
    @Override
    public boolean extract(ItemStack stack, Player player) {
        String key = getItemKey(stack);
        
        Long available = availableInNetwork.get(key);
        // Every call uses up one unit; once the snapshot count reaches zero, further requests for
        // that item fail.
        if (available == null || available <= 0) {
            // Item not available in the snapshot taken when the transaction started
            return false;
        }
        
        // Use from the snapshot and track usage
        availableInNetwork.put(key, available - 1);
        usedFromNetwork.merge(key, 1L, Long::sum);
        return true;
    }
    
    @Override
    public void close() {
        // Nothing was used, so no extraction happens and storage is left untouched.
        if (usedFromNetwork.isEmpty()) return;

        // Actually extract the items from storage
        for (var entry : usedFromNetwork.entrySet()) {
            String itemKey = entry.getKey();
            long amountNeeded = entry.getValue();

            // Find a sample stack for this key to use for extraction
            ItemStack sampleStack = findSampleStack(itemKey);
            // If the item vanished from the network since the snapshot, this key is logged and
            // skipped, and its usage is never paid.
            if (sampleStack.isEmpty()) {
                M3ore.LOGGER.error("[SnapshotTransaction] Could not find sample for key: {}", itemKey);
                continue;
            }

            // The total used is narrowed to int. For example, three uses of one key make a single
            // request for 3.
            ItemStack extracted = provider.extractFromNetwork(sampleStack, (int) amountNeeded);

            // A shortfall is only logged; the craft that used these units is not undone.
            if (extracted.getCount() < amountNeeded) {
                M3ore.LOGGER.warn("[SnapshotTransaction] Could not extract enough {} (needed {}, got {})",
                    sampleStack.getHoverName().getString(), amountNeeded, extracted.getCount());
            }
        }
    }
    
    private ItemStack findSampleStack(String itemKey) {
        for (StoredItemStack stored : provider.getAvailableItems()) {
            ItemStack stack = stored.getStack();
            if (getItemKey(stack).equals(itemKey)) {
                return stack.copy();
            }
        }
        return ItemStack.EMPTY;
    }
    
    private String getItemKey(ItemStack stack) {
        // The key joins the item name with the hash of its component patch, so two stacks that
        // differ only in components get different keys.
        return stack.getItem().toString() + "_" + stack.getComponentsPatch().hashCode();
    }
}
