package com.galratia.menu.strategy;

import com.galratia.block.entity.StorageControllerBlockEntity;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Strategy class for grid item insertion logic in the unified storage menu.
 * Handles insertion of the carried item and quick-transfer from a menu slot
 * into the storage controller's linked storages.
 */
public class GridInsertionStrategy {

    private final AbstractContainerMenu containerMenu;
    private final StorageControllerBlockEntity controller;
    /**
     * This field is set up in the constructor but no code in this class reads it.
     */
    private final IItemHandler playerCursorHandler;

    /**
     * Constructor for the grid insertion strategy.
     *
     * @param containerMenu The container menu providing access to carried items and slots
     * @param player The server player performing the insertion
     * @param controller The storage controller block entity (may be null if not found)
     */
    public GridInsertionStrategy(
            AbstractContainerMenu containerMenu,
            ServerPlayer player,
            StorageControllerBlockEntity controller) {
        this.containerMenu = containerMenu;
        this.controller = controller;
        // Create a wrapper for the carried item slot
        this.playerCursorHandler = new CursorItemHandler(containerMenu);
    }

    /**
     * Handle grid insertion with the carried item.
     *
     * @param insertAll true for the full carried stack, false for a single item
     * @return true if insertion was attempted, false otherwise
     */
    public boolean onInsert(boolean insertAll) {
        ItemStack carried = this.containerMenu.getCarried();
        if (carried.isEmpty()) {
            return false;
        }

        if (this.controller == null) {
            return false;
        }

        // Determine how many items to insert
        int amountToInsert = insertAll ? carried.getCount() : 1;

        // Try to insert into controller
        ItemStack remaining = insertToController(carried, amountToInsert);

        // Keep the part of the carried stack that was not offered, plus whatever didn't fit
        int leftoverCount = carried.getCount() - amountToInsert + remaining.getCount();

        // Update the carried slot with any remaining items
        if (leftoverCount <= 0) {
            // A count of zero or less clears the cursor rather than leaving a zero-count stack.
            this.containerMenu.setCarried(ItemStack.EMPTY);
        } else {
            // A copy is trimmed to the leftover count, so the stack that was offered to storage is
            // never reused for the cursor.
            ItemStack leftover = carried.copy();
            leftover.setCount(leftoverCount);
            this.containerMenu.setCarried(leftover);
        }

        return true;
    }

    /**
     * Handle quick-transfer from a menu slot to the controller.
     *
     * @param slotIndex The slot index in the container menu to transfer from
     * @return true if the item was transferred, false if it couldn't fit
     */
    public boolean onTransfer(int slotIndex) {
        Slot slot = this.containerMenu.getSlot(slotIndex);

        if (!slot.hasItem()) {
            return false;
        }

        ItemStack itemStack = slot.getItem();

        // Try to insert into controller
        ItemStack remaining = insertToController(itemStack.copy(), itemStack.getCount());

        // If no items remain, clear the slot
        if (remaining.isEmpty()) {
            slot.set(ItemStack.EMPTY);
            return true;
        }

        // If some items couldn't be transferred, update the slot with remainder
        slot.set(remaining);
        // Returns false only when nothing at all moved, even though the slot is rewritten either
        // way.
        return remaining.getCount() < itemStack.getCount();  // Return true if at least partial transfer
    }

    /**
     * Insert items into the controller's linked storages.
     *
     * @param stack The item stack to insert (items to be inserted)
     * @param maxCount The maximum number of items to insert
     * @return The remaining items that couldn't be inserted
     */
    private ItemStack insertToController(ItemStack stack, int maxCount) {
        if (this.controller == null) {
            return stack;
        }

        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
        ItemStack remaining = stack.copy();
        // The working stack is capped at maxCount, so the single-item mode offers just one item.
        remaining.setCount(maxCount);

        // Get mod ID of the item being inserted
        String itemModId = BuiltInRegistries.ITEM.getKey(remaining.getItem()).getNamespace();

        // Distribute to storages with cascading priority:
        // 1. Slots already holding this exact item
        // 2. Empty slots of storages that hold this item
        // 3. Empty slots of storages holding items from the same mod (but not this item)
        // 4. Empty slots of storages holding only items from other mods
        // 5. Completely empty storages

        // Pass 1: Top up slots that already hold this exact item
        for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
            if (remaining.isEmpty()) {
                break;
            }

            IItemHandler storage = storageRef.getHandler();

            for (int slot = 0; slot < storage.getSlots() && !remaining.isEmpty(); slot++) {
                ItemStack slotStack = storage.getStackInSlot(slot);
                if (!slotStack.isEmpty() && ItemStack.isSameItemSameComponents(slotStack, remaining)) {
                    // Each insert gets its own copy, and the amount inserted is taken from the
                    // difference in counts; this stays correct whether or not the handler changes
                    // the stack it is given.
                    ItemStack copy = remaining.copy();
                    ItemStack leftover = storage.insertItem(slot, copy, false);
                    int amountInserted = copy.getCount() - leftover.getCount();
                    if (amountInserted > 0) {
                        remaining.shrink(amountInserted);
                    }
                }
            }
        }

        // Pass 2: Empty slots in storages that already hold this item
        if (!remaining.isEmpty()) {
            for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
                if (remaining.isEmpty()) {
                    break;
                }

                IItemHandler storage = storageRef.getHandler();
                // Pass 2 only opens new slots in storages that already hold this item, so the same
                // items stay together.
                boolean hasThisItem = false;

                // Check if this storage holds this exact item
                for (int slot = 0; slot < storage.getSlots(); slot++) {
                    ItemStack slotStack = storage.getStackInSlot(slot);
                    if (!slotStack.isEmpty() && ItemStack.isSameItemSameComponents(slotStack, remaining)) {
                        hasThisItem = true;
                        break;
                    }
                }

                if (hasThisItem) {
                    for (int slot = 0; slot < storage.getSlots() && !remaining.isEmpty(); slot++) {
                        if (storage.getStackInSlot(slot).isEmpty()) {
                            ItemStack copy = remaining.copy();
                            ItemStack leftover = storage.insertItem(slot, copy, false);
                            int amountInserted = copy.getCount() - leftover.getCount();
                            if (amountInserted > 0) {
                                remaining.shrink(amountInserted);
                            }
                        }
                    }
                }
            }
        }

        // Pass 3: Empty slots in storages holding items from the same mod
        if (!remaining.isEmpty()) {
            for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
                if (remaining.isEmpty()) {
                    break;
                }

                IItemHandler storage = storageRef.getHandler();
                boolean hasSameModItems = false;
                boolean hasThisItem = false;

                // Check if storage has same mod items or this item
                for (int slot = 0; slot < storage.getSlots(); slot++) {
                    ItemStack slotStack = storage.getStackInSlot(slot);
                    if (slotStack.isEmpty()) {
                        continue;
                    }

                    if (ItemStack.isSameItemSameComponents(slotStack, remaining)) {
                        hasThisItem = true;
                        // Stopping here leaves hasThisItem true, which keeps storages pass 2 has
                        // already handled out of this pass.
                        break; // No need to continue checking if we found this item
                    }

                    // Check if it has same mod items
                    String slotModId = BuiltInRegistries.ITEM.getKey(slotStack.getItem()).getNamespace();
                    if (slotModId.equals(itemModId)) {
                        hasSameModItems = true;
                    }
                }

                if (hasSameModItems && !hasThisItem) {
                    for (int slot = 0; slot < storage.getSlots() && !remaining.isEmpty(); slot++) {
                        if (storage.getStackInSlot(slot).isEmpty()) {
                            ItemStack copy = remaining.copy();
                            ItemStack leftover = storage.insertItem(slot, copy, false);
                            int amountInserted = copy.getCount() - leftover.getCount();
                            if (amountInserted > 0) {
                                remaining.shrink(amountInserted);
                            }
                        }
                    }
                }
            }
        }

        // Pass 4: Empty slots in storages holding only items from other mods
        if (!remaining.isEmpty()) {
            for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
                if (remaining.isEmpty()) {
                    break;
                }

                IItemHandler storage = storageRef.getHandler();
                boolean hasOtherModItems = false;
                boolean hasThisItem = false;
                // Any slot from the same mod rules the storage out, so pass 4 only fills storages
                // that hold nothing but other mods' items.
                boolean hasSameModItem = false;

                // Check if storage has other mod items or this item
                for (int slot = 0; slot < storage.getSlots(); slot++) {
                    ItemStack slotStack = storage.getStackInSlot(slot);
                    if (slotStack.isEmpty()) {
                        continue;
                    }

                    if (ItemStack.isSameItemSameComponents(slotStack, remaining)) {
                        hasThisItem = true;
                        break; // No need to continue checking if we found this item
                    }

                    // Check mod IDs
                    String slotModId = BuiltInRegistries.ITEM.getKey(slotStack.getItem()).getNamespace();
                    if (slotModId.equals(itemModId)) {
                        hasSameModItem = true;
                    } else {
                        hasOtherModItems = true;
                    }
                }

                // Storages that mix same-mod and other-mod items are excluded here and in pass 3
                // only when they already hold this item; storages already matched by pass 3 are
                // skipped.
                if (hasOtherModItems && !hasThisItem && !hasSameModItem) {
                    for (int slot = 0; slot < storage.getSlots() && !remaining.isEmpty(); slot++) {
                        if (storage.getStackInSlot(slot).isEmpty()) {
                            ItemStack copy = remaining.copy();
                            ItemStack leftover = storage.insertItem(slot, copy, false);
                            int amountInserted = copy.getCount() - leftover.getCount();
                            if (amountInserted > 0) {
                                remaining.shrink(amountInserted);
                            }
                        }
                    }
                }
            }
        }

        // Pass 5: Completely empty storages
        if (!remaining.isEmpty()) {
            for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
                if (remaining.isEmpty()) {
                    break;
                }

                IItemHandler storage = storageRef.getHandler();
                // Only a storage with every slot empty qualifies, so this pass never mixes the
                // item into a storage that holds other things.
                boolean isCompletelyEmpty = true;

                // Check if storage is completely empty
                for (int slot = 0; slot < storage.getSlots(); slot++) {
                    if (!storage.getStackInSlot(slot).isEmpty()) {
                        isCompletelyEmpty = false;
                        break;
                    }
                }

                // Insert into any completely empty storage
                if (isCompletelyEmpty) {
                    // Every slot is offered here, because all of them were empty when checked.
                    for (int slot = 0; slot < storage.getSlots(); slot++) {
                        if (remaining.isEmpty()) {
                            break;
                        }

                        ItemStack copy = remaining.copy();
                        ItemStack leftover = storage.insertItem(slot, copy, false);
                        int amountInserted = copy.getCount() - leftover.getCount();
                        if (amountInserted > 0) {
                            remaining.shrink(amountInserted);
                        }
                    }
                }
            }
        }

        // Invalidate watchers after insertion for instant post-insertion update
        this.controller.invalidateWatchers();

        // An empty result is returned as the shared EMPTY constant, so callers can rely on
        // isEmpty() to check it.
        return remaining.isEmpty() ? ItemStack.EMPTY : remaining;
    }

    /**
     * Item handler implementation for the carried item (cursor slot).
     * Allows treating the carried item as a handler for transfer operations.
     */
    private static class CursorItemHandler implements IItemHandler {

        private final AbstractContainerMenu menu;

        CursorItemHandler(AbstractContainerMenu menu) {
            this.menu = menu;
        }

        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return this.menu.getCarried();
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Direct insertion into the carried slot is not supported
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack carried = this.menu.getCarried();
            if (carried.isEmpty()) {
                return ItemStack.EMPTY;
            }

            int extractAmount = Math.min(amount, carried.getCount());
            ItemStack extracted = carried.copy();
            extracted.setCount(extractAmount);

            if (!simulate) {
                // Taking the whole stack sets the cursor to EMPTY rather than leaving a zero-count
                // stack behind.
                if (extractAmount >= carried.getCount()) {
                    this.menu.setCarried(ItemStack.EMPTY);
                } else {
                    carried.shrink(extractAmount);
                    this.menu.setCarried(carried);
                }
            }

            return extracted;
        }

        @Override
        public int getSlotLimit(int slot) {
            // A fixed limit of 64 that does not depend on the carried item's own max stack size.
            return Item.DEFAULT_MAX_STACK_SIZE;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    }
}
