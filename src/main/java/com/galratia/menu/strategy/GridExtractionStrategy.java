package com.galratia.menu.strategy;

import com.galratia.block.entity.StorageControllerBlockEntity;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.PlayerMainInvWrapper;

/**
 * Strategy class for grid item extraction logic in the unified storage menu.
 * Handles extraction of an entire stack or half a stack from the controller's
 * storages to either the cursor or the player inventory.
 */
public class GridExtractionStrategy {

    public enum ExtractMode {
        ENTIRE,
        HALF
    }

    private final AbstractContainerMenu containerMenu;
    private final StorageControllerBlockEntity controller;
    private final ServerPlayer player;
    /**
     * Wraps the live player inventory's main slots (armour and offhand left out), so inserts
     * through this handler change the player's actual slots.
     */
    private final IItemHandler playerInventoryHandler;

    /**
     * Constructor for the grid extraction strategy.
     *
     * @param containerMenu The container menu providing access to carried items and slots
     * @param player The server player performing the extraction
     * @param controller The storage controller block entity (may be null if not found)
     */
    public GridExtractionStrategy(
            AbstractContainerMenu containerMenu,
            ServerPlayer player,
            StorageControllerBlockEntity controller) {
        this.containerMenu = containerMenu;
        this.controller = controller;
        this.player = player;
        // Create a wrapper for player's main inventory
        this.playerInventoryHandler = new PlayerMainInvWrapper(player.getInventory());
    }

    /**
     * Handle grid extraction. Extracts an item stack from the controller grid to the player.
     *
     * @param requestedStack The item stack requested by the client (the actual item to extract)
     * @param extractMode Whether to extract the entire stack or just half
     * @param toCursor Whether to place the extracted items in the cursor (true) or player inventory (false)
     * @return true if extraction was successful, false otherwise
     */
    public boolean onExtract(ItemStack requestedStack, ExtractMode extractMode, boolean toCursor) {
        // A missing controller means nothing can be extracted, so the request fails before any
        // items move.
        if (this.controller == null) {
            return false;
        }

        // Determine how many items to extract
        int amountToExtract;
        if (extractMode == ExtractMode.ENTIRE) {
            amountToExtract = requestedStack.getMaxStackSize();
        } else {
            // Half of the item's max stack size, not half of what is stored; for a max of 64 this
            // is 32, for 16 it is 8, and for an unstackable item 1 / 2 = 0 is raised to 1.
            amountToExtract = Math.max(1, requestedStack.getMaxStackSize() / 2);
        }

        // Extract from controller
        ItemStack extracted = extractFromController(requestedStack, amountToExtract);

        // Nothing matched in any linked storage, so the cursor and inventory are left untouched.
        if (extracted.isEmpty()) {
            return false;
        }

        // Place extracted items in the appropriate target
        if (toCursor) {
            ItemStack currentCarried = this.containerMenu.getCarried();

            if (currentCarried.isEmpty()) {
                // Cursor is empty, just set it
                this.containerMenu.setCarried(extracted);
            } else if (ItemStack.isSameItemSameComponents(currentCarried, extracted)) {
                // Same item type, try to merge
                int maxStackSize = currentCarried.getMaxStackSize();
                // Space is measured against the carried item's own max stack size; with 40 carried
                // out of 64 and 32 extracted, 24 are added and 8 go back.
                int spaceInCursor = maxStackSize - currentCarried.getCount();
                int toAdd = Math.min(spaceInCursor, extracted.getCount());

                currentCarried.grow(toAdd);
                // The carried stack is set again after growing it in place so the menu sees the
                // change.
                this.containerMenu.setCarried(currentCarried);

                // If there's leftover, insert back
                if (toAdd < extracted.getCount()) {
                    extracted.shrink(toAdd);
                    this.insertBackToController(extracted);
                }
            } else {
                // Different item type, insert back to controller
                this.insertBackToController(extracted);
                // The extracted items were already returned to storage, so a failed merge leaves
                // the storage contents as they were.
                return false;
            }
        } else {
            // Insert to player inventory
            ItemStack remaining = this.insertToInventory(extracted);
            // Any part that does not fit the inventory is returned to the controller, and this
            // still counts as success because something was moved.
            if (!remaining.isEmpty()) {
                // Couldn't fit all in inventory, put excess back
                this.insertBackToController(remaining);
            }
        }

        // True means items were taken from storage, even if some of them were later handed back or
        // dropped.
        return true;
    }

    /**
     * Extract items from controller's linked storages by scanning each storage's
     * slots for stacks matching the requested item.
     *
     * @param requestedStack The item to extract
     * @param count The amount to extract
     * @return The extracted items (may be less than requested if not enough available)
     */
    private ItemStack extractFromController(ItemStack requestedStack, int count) {
        if (this.controller == null) {
            return ItemStack.EMPTY;
        }

        // Storages are drained in the order they are listed, so earlier storages empty first.
        List<StorageControllerBlockEntity.StorageReference> storages = this.controller.getLinkedStorages();
        int remainingToExtract = count;
        ItemStack extracted = ItemStack.EMPTY;

        for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
            if (remainingToExtract <= 0) {
                break;
            }

            IItemHandler storage = storageRef.getHandler();

            // Iterate through this storage's slots to find matching items
            for (int slot = 0; slot < storage.getSlots() && remainingToExtract > 0; slot++) {
                ItemStack stackInSlot = storage.getStackInSlot(slot);

                // A match needs the same item and the same components, so stacks that differ only
                // in components are not combined.
                if (ItemStack.isSameItemSameComponents(stackInSlot, requestedStack)) {
                    // Found a matching slot, extract from this slot
                    int toExtractFromSlot = Math.min(remainingToExtract, stackInSlot.getCount());
                    // This removes the items from storage for real (simulate is false), and the
                    // handler may give back fewer than asked.
                    ItemStack extractedFromSlot = storage.extractItem(slot, toExtractFromSlot, false);

                    if (!extractedFromSlot.isEmpty()) {
                        // Merge with already extracted items
                        if (extracted.isEmpty()) {
                            // The first extracted stack is kept as the result and later matches
                            // are added onto its count.
                            extracted = extractedFromSlot;
                        } else {
                            extracted.grow(extractedFromSlot.getCount());
                        }
                        remainingToExtract -= extractedFromSlot.getCount();
                    }
                }
            }
        }

        // Invalidate watchers only if actual extraction happened
        if (!extracted.isEmpty()) {
            // Watchers are only refreshed when storage contents actually changed.
            this.controller.invalidateWatchers();
        }

        return extracted;
    }

    /**
     * Insert items back to the controller's storages.
     *
     * @param stack The item stack to insert back
     */
    private void insertBackToController(ItemStack stack) {
        if (this.controller == null || stack.isEmpty()) {
            return;
        }

        // Try to insert back to storages
        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
        // The caller's stack is copied so that inserting does not change it.
        ItemStack remaining = stack.copy();

        for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
            if (remaining.isEmpty()) {
                break;
            }

            IItemHandler storage = storageRef.getHandler();

            for (int slot = 0; slot < storage.getSlots(); slot++) {
                if (remaining.isEmpty()) {
                    break;
                }

                remaining = storage.insertItem(slot, remaining, false);
            }
        }

        // If we still couldn't fit everything, drop it at the player
        if (!remaining.isEmpty()) {
            // Items that no linked storage will take are dropped at the player, so nothing is
            // lost.
            this.player.drop(remaining, false);
        }

        // Invalidate watchers after placing items back
        this.controller.invalidateWatchers();
    }

    /**
     * Insert items to the player's inventory.
     *
     * @param stack The item stack to insert
     * @return The remaining items that couldn't fit
     */
    private ItemStack insertToInventory(ItemStack stack) {
        // The caller's stack is copied; the returned remainder is a new stack, not the original.
        ItemStack remaining = stack.copy();

        // Try to fit in player inventory
        for (int slot = 0; slot < playerInventoryHandler.getSlots(); slot++) {
            if (remaining.isEmpty()) {
                break;
            }

            // Slots are filled in handler order, so the hotbar and the first inventory slots fill
            // first.
            remaining = playerInventoryHandler.insertItem(slot, remaining, false);
        }

        return remaining;
    }
}
