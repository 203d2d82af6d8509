package com.galratia.menu;

import com.galratia.block.entity.StorageControllerBlockEntity;
import com.galratia.inventory.StoredItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Server-side implementation of CraftingGrid that delegates to RecipeMatrixManager.
 * Provides access to the storage controller's network inventory.
 */
public class ServerCraftingGrid implements CraftingGrid, NetworkCraftingProvider {
    
    /**
     * The matrix and result containers live inside this manager; every getter below hands out the
     * same instances, so edits made through either view are shared.
     */
    private final RecipeMatrixManager recipeManager;
    private final Supplier<StorageControllerBlockEntity> controllerSupplier;
    private final Supplier<Level> levelSupplier;
    
    public ServerCraftingGrid(Supplier<Level> levelSupplier, Supplier<StorageControllerBlockEntity> controllerSupplier) {
        // Create a simple no-op runnable for slot change detection
        this.recipeManager = new RecipeMatrixManager(() -> {}, levelSupplier);
        this.controllerSupplier = controllerSupplier;
        this.levelSupplier = levelSupplier;
    }
    
    @Override
    public CraftingContainer getCraftingMatrix() {
        return recipeManager.getMatrix();
    }
    
    @Override
    public ResultContainer getCraftingResult() {
        return recipeManager.getResult();
    }
    
    @Override
    public NonNullList<ItemStack> getRemainingItems(Player player, CraftingInput input) {
        // A missing level supplier or an unloaded level yields an empty list rather than null, so
        // callers can iterate the result without a check.
        Level level = levelSupplier != null ? levelSupplier.get() : null;
        if (level == null) {
            return NonNullList.create();
        }
        return recipeManager.getRemainingItems(level, player, input);
    }
    
	    @Override
	    public ExtractTransaction startExtractTransaction(Player player, boolean directCommit) {
	        // For server-side, always use snapshot transaction
	        StorageControllerBlockEntity controller = controllerSupplier != null ? controllerSupplier.get() : null;
	        // Without a controller there is nothing to draw from, so the no-op transaction is
	        // returned and every craft step sees no network stock.
	        if (controller == null) {
	            return ExtractTransaction.NOOP;
	        }

	        // The snapshot is taken from the current matrix contents at this moment; items placed
	        // in the grid afterwards are not in it, and directCommit is ignored.
	        return new SnapshotExtractTransaction(player, this, getCraftingMatrix());
	    }

	    @Override
	    public boolean clearMatrix(Player player, boolean toPlayerInventory) {
	        if (toPlayerInventory) {
	            return clearToPlayerInventory(player);
	        } else {
	            return clearToStorage(player);
	        }
	    }

	    private boolean clearToPlayerInventory(Player player) {
	        // Return all items to player inventory
	        for (int i = 0; i < getCraftingMatrix().getContainerSize(); i++) {
	            // Removing up to 64 takes the whole slot for normal stacks; a slot holding more
	            // than 64 would keep the excess.
	            ItemStack stack = getCraftingMatrix().removeItem(i, Item.DEFAULT_MAX_STACK_SIZE);
	            if (!stack.isEmpty()) {
	                // The stack goes to the player inventory first, and only what add leaves
	                // behind is dropped, so nothing is lost when the inventory is full.
	                if (!player.getInventory().add(stack)) {
	                    // Inventory full; drop items at player's feet
	                    player.drop(stack, false);
	                }
	            }
	        }
	        // Always reports success, since every removed stack ends up either in the inventory or
	        // on the ground.
	        return true;
	    }

	    private boolean clearToStorage(Player player) {
	        StorageControllerBlockEntity controller = controllerSupplier != null ? controllerSupplier.get() : null;
	        // Returns false before touching the grid, so with no controller the matrix is left
	        // unchanged.
	        if (controller == null) {
	            return false;
	        }

	        // Return items to storage network
	        for (int i = 0; i < getCraftingMatrix().getContainerSize(); i++) {
	            ItemStack stack = getCraftingMatrix().removeItem(i, Item.DEFAULT_MAX_STACK_SIZE);
	            if (!stack.isEmpty()) {
	                // Whatever the network rejects is written back to the same slot, so a full
	                // network leaves the grid as it was instead of losing items.
	                ItemStack remainder = insertIntoNetwork(stack);
	                if (!remainder.isEmpty()) {
	                    // Network full; put remainder back in grid
	                    getCraftingMatrix().setItem(i, remainder);
	                }
	            }
	        }
	        // Returns true even when part of the grid stayed behind because storage was full.
	        return true;
	    }

	    /**
	     * Inserts items into the storage network with tiered search:
	     * 1. First tier: Top up slots that already hold the exact same item
	     * 2. Second tier: Empty slots in inventories that already hold the exact same item
	     * 3. Third tier: Empty slots in inventories with items from the same mod
	     * 4. Fourth tier: Empty slots in inventories holding only items from other mods
	     * 5. Fifth tier: Completely empty inventories
	     */
	    private ItemStack insertIntoNetwork(ItemStack stack) {
	        StorageControllerBlockEntity controller = controllerSupplier != null ? controllerSupplier.get() : null;
	        // The input is returned as is, not copied, so the caller may get back the very stack
	        // it passed in.
	        if (controller == null || stack.isEmpty()) {
	            return stack;
	        }

	        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
	        // The work is done on a copy, so the caller's stack is never shrunk; the return value
	        // alone tells how much was left over.
	        ItemStack remaining = stack.copy();
	        
	        // Get the mod namespace for the item being inserted
	        String itemModId = BuiltInRegistries.ITEM
	                .getKey(remaining.getItem()).getNamespace();
	        
	        // FIRST TIER: Find slots that already have the exact same item (stackable case)
	        for (StorageControllerBlockEntity.StorageReference ref : storages) {
	            // Each tier stops early once everything is placed, so later tiers only see the
	            // leftover from earlier ones.
	            if (remaining.isEmpty()) break;
	            
	            IItemHandler handler = ref.getHandler();
	            
	            // Check if this inventory has the same item
	            for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
	                ItemStack stackInSlot = handler.getStackInSlot(slot);
	                // Only slots already holding the same item and components are topped up; this
	                // keeps like items together before any empty slot is used.
	                if (!stackInSlot.isEmpty() && ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
	                    // This slot has the same item, try to insert
	                    ItemStack toInsert = remaining.copy();
	                    ItemStack notInserted = handler.insertItem(slot, toInsert, false);
	                    // The inserted amount comes from the difference. For example, offering 40
	                    // when 24 are refused means 16 were stored.
	                    int inserted = toInsert.getCount() - notInserted.getCount();
	                    
	                    if (inserted > 0) {
	                        remaining.shrink(inserted);
	                    }
	                }
	            }
	        }
	        
	        // SECOND TIER: Fill empty slots in inventories that already contain this item
	        if (!remaining.isEmpty()) {
	            for (StorageControllerBlockEntity.StorageReference ref : storages) {
	                if (remaining.isEmpty()) break;
	                
	                IItemHandler handler = ref.getHandler();
	                // This scan covers the whole inventory and ignores how full the matching slots
	                // are; one matching stack anywhere is enough.
	                boolean hasThisItem = false;
	                
	                // Check if this inventory has the exact same item
	                for (int slot = 0; slot < handler.getSlots(); slot++) {
	                    ItemStack stackInSlot = handler.getStackInSlot(slot);
	                    if (!stackInSlot.isEmpty() && ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
	                        hasThisItem = true;
	                        break;
	                    }
	                }
	                
	                // Found inventory with matching item
	                if (hasThisItem) {
	                    for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
	                        // Only empty slots are filled here, since matching partial slots were
	                        // already topped up in the first tier.
	                        if (handler.getStackInSlot(slot).isEmpty()) {
	                            ItemStack toInsert = remaining.copy();
	                            ItemStack notInserted = handler.insertItem(slot, toInsert, false);
	                            int inserted = toInsert.getCount() - notInserted.getCount();
	                            
	                            if (inserted > 0) {
	                                remaining.shrink(inserted);
	                            }
	                        }
	                    }
	                }
	            }
	        }
	        
	        // THIRD TIER: Find inventories with same mod items
	        if (!remaining.isEmpty()) {
	            for (StorageControllerBlockEntity.StorageReference ref : storages) {
	                if (remaining.isEmpty()) break;
	                
	                IItemHandler handler = ref.getHandler();
	                boolean hasSameModItem = false;
	                // An inventory that holds this exact item is skipped in this tier; such
	                // inventories were already handled in the second tier.
	                boolean hasThisItem = false;
	                
	                // Check if this inventory has the same mod but not the same item
	                for (int slot = 0; slot < handler.getSlots(); slot++) {
	                    ItemStack stackInSlot = handler.getStackInSlot(slot);
	                    if (!stackInSlot.isEmpty()) {
	                        if (ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
	                            hasThisItem = true;
	                            break;
	                        }
	                        
	                        String slotModId = BuiltInRegistries.ITEM
	                                .getKey(stackInSlot.getItem()).getNamespace();
	                        // Matching is by registry namespace, so any item from the same mod
	                        // qualifies whatever its type.
	                        if (slotModId.equals(itemModId)) {
	                            hasSameModItem = true;
	                        }
	                    }
	                }
	                
	                // Found inventory with same mod but not this exact item, try to insert
	                if (hasSameModItem && !hasThisItem) {
	                    for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
	                        if (handler.getStackInSlot(slot).isEmpty()) {
	                            ItemStack toInsert = remaining.copy();
	                            ItemStack notInserted = handler.insertItem(slot, toInsert, false);
	                            int inserted = toInsert.getCount() - notInserted.getCount();
	                            
	                            if (inserted > 0) {
	                                remaining.shrink(inserted);
	                            }
	                        }
	                    }
	                }
	            }
	        }
	        
	        // FOURTH TIER: Find inventories with other items (not same mod, not same item)
	        if (!remaining.isEmpty()) {
	            for (StorageControllerBlockEntity.StorageReference ref : storages) {
	                if (remaining.isEmpty()) break;
	                
	                IItemHandler handler = ref.getHandler();
	                boolean hasOtherItems = false;
	                boolean hasThisItem = false;
	                // One same-mod item is enough to exclude an inventory here, because the third
	                // tier has already offered it that space.
	                boolean hasSameModItem = false;
	                
	                // Check if this inventory has items that aren't the same item or same mod
	                for (int slot = 0; slot < handler.getSlots(); slot++) {
	                    ItemStack stackInSlot = handler.getStackInSlot(slot);
	                    if (!stackInSlot.isEmpty()) {
	                        if (ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
	                            hasThisItem = true;
	                            break;
	                        }
	                        
	                        String slotModId = BuiltInRegistries.ITEM
	                                .getKey(stackInSlot.getItem()).getNamespace();
	                        if (slotModId.equals(itemModId)) {
	                            hasSameModItem = true;
	                        } else {
	                            // An inventory needs at least one item from another mod, so fully
	                            // empty inventories are held back for the last tier.
	                            hasOtherItems = true;
	                        }
	                    }
	                }
	                
	                // Found inventory with other items (not this item, not this mod), try to insert
	                if (hasOtherItems && !hasThisItem && !hasSameModItem) {
	                    for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
	                        if (handler.getStackInSlot(slot).isEmpty()) {
	                            ItemStack toInsert = remaining.copy();
	                            ItemStack notInserted = handler.insertItem(slot, toInsert, false);
	                            int inserted = toInsert.getCount() - notInserted.getCount();
	                            
	                            if (inserted > 0) {
	                                remaining.shrink(inserted);
	                            }
	                        }
	                    }
	                }
	            }
	        }
	        
	        // FIFTH TIER: Find completely empty inventories
	        if (!remaining.isEmpty()) {
	            for (StorageControllerBlockEntity.StorageReference ref : storages) {
	                if (remaining.isEmpty()) break;
	                
	                IItemHandler handler = ref.getHandler();
	                // Only inventories with no items at all qualify, so an empty network still
	                // accepts items while mixed inventories are filled first.
	                boolean isEmpty = true;
	                
	                // Check if this inventory is completely empty
	                for (int slot = 0; slot < handler.getSlots(); slot++) {
	                    if (!handler.getStackInSlot(slot).isEmpty()) {
	                        isEmpty = false;
	                        break;
	                    }
	                }
	                
	                // Found completely empty inventory, try to insert
	                if (isEmpty) {
	                    for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
	                        // No emptiness check is needed per slot, because every slot was
	                        // confirmed empty just above.
	                        ItemStack toInsert = remaining.copy();
	                        ItemStack notInserted = handler.insertItem(slot, toInsert, false);
	                        int inserted = toInsert.getCount() - notInserted.getCount();
	                        
	                        if (inserted > 0) {
	                            remaining.shrink(inserted);
	                        }
	                    }
	                }
	            }
	        }
	        
	        // An empty result means the whole stack was stored; anything else is what no tier
	        // could accept.
	        return remaining;
	    }

	    @Override
	    public void acceptQuickCraft(Player player, ItemStack craftedStack) {
	        // Try to add to inventory first
	        if (player.getInventory().add(craftedStack)) {
	            // Player inventory add shrinks the stack it is given, so a partial add leaves only
	            // the rest in craftedStack for the network or the drop below.
	            return;
	        }

	        // Inventory full, try to insert into network
	        StorageControllerBlockEntity controller = controllerSupplier != null ? controllerSupplier.get() : null;

	        if (controller != null) {
	            ItemStack remainder = insertIntoNetwork(craftedStack);
	            if (!remainder.isEmpty()) {
	                // Network full, drop the rest at player's feet
	                player.drop(remainder, false);
	            }
	        } else {
	            // No controller, drop entire stack
	            player.drop(craftedStack, false);
	        }
	    }
	    
	    @Override
	    public List<StoredItemStack> getAvailableItems() {
	        StorageControllerBlockEntity controller = controllerSupplier != null ? controllerSupplier.get() : null;
	        if (controller == null) {
	            // A fresh mutable list is returned even without a controller.
	            return new ArrayList<>();
	        }

	        // Collect all items from all connected storage blocks
	        List<ItemStack> allItems = new ArrayList<>();
	        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
	        
	        for (StorageControllerBlockEntity.StorageReference ref : storages) {
	            IItemHandler handler = ref.getHandler();
	            for (int i = 0; i < handler.getSlots(); i++) {
	                ItemStack stack = handler.getStackInSlot(i);
	                if (!stack.isEmpty()) {
	                    // Copies are collected so that aggregation never changes the live stacks
	                    // held by the storages.
	                    allItems.add(stack.copy());
	                }
	            }
	        }

	        // Aggregate items by type (deduplicate and sum quantities)
	        var aggregated = StoredItemStack.aggregateItems(allItems);
	        // Only the keys of the aggregated map are returned; each key carries the summed
	        // quantity for its item.
	        return new ArrayList<>(aggregated.keySet());
	    }

    @Override
    public ItemStack extractFromNetwork(ItemStack requestedStack, int amount) {
        Level level = levelSupplier != null ? levelSupplier.get() : null;
        StorageControllerBlockEntity controller = controllerSupplier != null ? controllerSupplier.get() : null;

        // Extraction runs only on the server side and needs both a level and a controller;
        // otherwise nothing is taken.
        if (level == null || level.isClientSide || controller == null) {
            return ItemStack.EMPTY;
        }

        // Find and extract from storage blocks
        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
        int remainingToExtract = amount;
        ItemStack extracted = ItemStack.EMPTY;

        for (StorageControllerBlockEntity.StorageReference ref : storages) {
            if (remainingToExtract <= 0) break;

            IItemHandler handler = ref.getHandler();

            // Search for matching items in this storage
            for (int i = 0; i < handler.getSlots() && remainingToExtract > 0; i++) {
                ItemStack stackInSlot = handler.getStackInSlot(i);

                if (ItemStack.isSameItemSameComponents(stackInSlot, requestedStack)) {
                    // Each slot gives at most what it holds. For example, asking for 10 from slots
                    // of 4 and 8 takes 4, then 6.
                    int toExtract = Math.min(remainingToExtract, stackInSlot.getCount());
                    ItemStack extractedFromSlot = handler.extractItem(i, toExtract, false);

                    if (!extractedFromSlot.isEmpty()) {
                        if (extracted.isEmpty()) {
                            // The first extracted stack becomes the result and later amounts are
                            // added onto it, so a single stack is returned.
                            extracted = extractedFromSlot;
                        } else {
                            extracted.grow(extractedFromSlot.getCount());
                        }
                        remainingToExtract -= extractedFromSlot.getCount();
                    }
                }
            }
        }

        // The result may hold fewer than requested, or be empty, when the network runs short.
        return extracted;
    }
}
