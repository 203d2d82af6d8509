package com.galratia.block.entity;

import com.galratia.Content;
import com.galratia.M3ore;
import com.galratia.inventory.StoredItemStack;
import com.galratia.item.RangeUpgradeItem;
import com.galratia.storage.StorageWatcherManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

public class StorageControllerBlockEntity extends BlockEntity {
    /** List of all linked storage blocks */
    private final List<LinkedStorage> linkedStorages = new ArrayList<>();
    /** List of all linked Storage Terminal positions */
    private final List<BlockPos> linkedTerminals = new ArrayList<>();
    /** List of all linked Storage Extender positions */
    private final List<BlockPos> linkedExtenders = new ArrayList<>();
    /** Sorting mode */
    private int sorting = 0;

    /** Aggregated item handler over all linked storages */
    private final ControllerItemHandler itemHandler = new ControllerItemHandler();

    /** Data watcher manager for change detection and notifications */
    private final StorageWatcherManager watcherManager = new StorageWatcherManager();
    /** Item handler for upgrade slot (1 slot for range upgrades) */
    private final ItemStackHandler upgradeHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // Marks the chunk dirty so the installed upgrade is saved.
            setChanged();
            // Sync to clients
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Only range upgrades fit the single upgrade slot.
            return stack.getItem() instanceof RangeUpgradeItem;
        }
    };

    /** Last known state for change detection */
    private Map<StoredItemStack, StoredItemStack> lastKnownState = new HashMap<>();

    private static class LinkedStorage {
        private final BlockPos pos;
        private final Direction side;

        public LinkedStorage(BlockPos pos, Direction side) {
            this.pos = pos;
            this.side = side;
        }
    }

    public StorageControllerBlockEntity(BlockPos pos, BlockState blockState) {
        super(Content.storageControllerBE.get(), pos, blockState);
    }

    /**
     * Get the data watcher manager.
     * @return The watcher manager
     */
    public StorageWatcherManager getWatcherManager() {
        return watcherManager;
    }

    /**
     * Get the upgrade item handler.
     * @return The upgrade handler
     */
    public ItemStackHandler getUpgradeHandler() {
        return upgradeHandler;
    }

    /**
     * Get the range multiplier from the installed upgrade.
     * @return The upgrade's multiplier, or 1 without an upgrade
     */
    public int getRangeMultiplier() {
        // Slot 0 is the only upgrade slot.
        ItemStack upgrade = upgradeHandler.getStackInSlot(0);
        if (!upgrade.isEmpty() && upgrade.getItem() instanceof RangeUpgradeItem rangeUpgrade) {
            int multiplier = rangeUpgrade.getMultiplier();
            M3ore.LOGGER.info("Controller at {} has upgrade with multiplier: {}", worldPosition, multiplier);
            return multiplier;
        }
        M3ore.LOGGER.info("Controller at {} has no upgrade (multiplier: 1)", worldPosition);
        return 1;
    }

    /**
     * Get the aggregated item handler.
     */
    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    /**
     * Get the current sorting mode.
     */
    public int getSorting() {
        return sorting;
    }

    /**
     * Set the sorting mode.
     */
    public void setSorting(int sorting) {
        this.sorting = sorting;
        setChanged();
    }

    /**
     * Add a storage block to link.
     * @return true if added, false if already linked.
     */
    public boolean addLinkedStorage(BlockPos pos, Direction side) {
        // Check if already linked
        for (LinkedStorage storage : linkedStorages) {
            if (storage.pos.equals(pos) && storage.side == side) {
                return false;
            }
        }

        linkedStorages.add(new LinkedStorage(pos, side));
        setChanged();
        // Any change to the storage set invalidates watchers, as their cached contents no longer
        // match.
        watcherManager.invalidateAll(); // Invalidate watchers as they may be no longer relevant for new set
        if (level != null && !level.isClientSide) {
            // UPDATE_ALL both notifies neighbours and sends the change to clients, which then receive
            // getUpdateTag data.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        return true;
    }

    /**
     * Remove a linked storage block.
     */
    public void removeLinkedStorage(BlockPos pos, Direction side) {
        linkedStorages.removeIf(storage -> storage.pos.equals(pos) && storage.side == side);
        setChanged();
        watcherManager.invalidateAll(); // Invalidate watchers as they may be no longer relevant for new set
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Check if a storage block is linked.
     */
    public boolean isLinked(BlockPos pos, Direction side) {
        for (LinkedStorage storage : linkedStorages) {
            if (storage.pos.equals(pos) && storage.side == side) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add a terminal to the linked list.
     * @return true if added, false if already linked.
     */
    public boolean addLinkedTerminal(BlockPos pos) {
        if (linkedTerminals.contains(pos)) {
            return false;
        }
        linkedTerminals.add(pos);
        setChanged();
        // Sync to clients so they can see the linked terminals
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        return true;
    }

    /**
     * Remove a terminal from the linked list.
     */
    public void removeLinkedTerminal(BlockPos pos) {
        linkedTerminals.remove(pos);
        setChanged();
        // Sync to clients so they can see the updated linked terminals
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Get all linked terminal positions.
     */
    public List<BlockPos> getLinkedTerminals() {
        // Returns a copy so callers cannot change the linked list without the save and sync done
        // here.
        return new ArrayList<>(linkedTerminals);
    }

    /**
     * Add an extender to the linked list.
     * @return true if added, false if already linked.
     */
    public boolean addLinkedExtender(BlockPos pos) {
        if (linkedExtenders.contains(pos)) {
            return false;
        }
        linkedExtenders.add(pos);
        setChanged();
        // Sync to clients so they can see the linked extenders
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        return true;
    }

    /**
     * Remove an extender from the linked list.
     */
    public void removeLinkedExtender(BlockPos pos) {
        linkedExtenders.remove(pos);
        setChanged();
        // Sync to clients so they can see the updated linked extenders
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Get all linked extender positions.
     */
    public List<BlockPos> getLinkedExtenders() {
        return new ArrayList<>(linkedExtenders);
    }

    /**
     * Get all linked storage handlers.
     * Returns a list of IItemHandlers with their positions.
     */
    public List<StorageReference> getLinkedStorages() {
        List<StorageReference> references = new ArrayList<>();
        // Removal is collected and applied after the loop, since removing from linkedStorages
        // while iterating it would throw.
        List<LinkedStorage> toRemove = new ArrayList<>();

        for (LinkedStorage linked : linkedStorages) {
            // Requires level to be set; called before the entity is in a world, this dereferences
            // null.
            var state = level.getBlockState(linked.pos);
            var be = level.getBlockEntity(linked.pos);
            if (be != null) {
                var handler = level.getCapability(Capabilities.ItemHandler.BLOCK, linked.pos, state, be, linked.side);
                // A handler with zero slots is treated the same as a missing one and unlinked.
                if (handler != null && handler.getSlots() > 0) {
                    references.add(new StorageReference(linked.pos, linked.side, handler));
                } else {
                    // Mark for removal if no handler or empty
                    if (!level.isClientSide) {
                        toRemove.add(linked);
                    }
                }
            } else {
                // Mark for removal if block entity doesn't exist
                if (!level.isClientSide) {
                    toRemove.add(linked);
                }
            }
        }

        // If we found missing storages, remove them
        if (!toRemove.isEmpty() && !level.isClientSide) {
            linkedStorages.removeAll(toRemove);
            setChanged();
            // Sync to clients so they see the updated storage list
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            watcherManager.invalidateAll(); // Invalidate watchers when storage set changes

        }

        return references;
    }

    /**
     * Get the number of linked storages.
     */
    public int getLinkedStorageCount() {
        return linkedStorages.size();
    }

    /**
     * Clear all linked storages.
     */
    public void clearLinkedStorages() {
        linkedStorages.clear();
        setChanged();
        watcherManager.invalidateAll();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Save linked storages
        ListTag storageList = new ListTag();
        for (LinkedStorage storage : linkedStorages) {
            CompoundTag storageTag = new CompoundTag();
            storageTag.put("Pos", NbtUtils.writeBlockPos(storage.pos));
            storageTag.putString("Side", storage.side.getName());
            storageList.add(storageTag);
        }
        tag.put("LinkedStorages", storageList);
        // Save linked terminals
        ListTag terminalList = new ListTag();
        for (BlockPos terminalPos : linkedTerminals) {
            CompoundTag terminalTag = new CompoundTag();
            terminalTag.put("Pos", NbtUtils.writeBlockPos(terminalPos));
            terminalList.add(terminalTag);
        }
        tag.put("LinkedTerminals", terminalList);
        // Save linked extenders
        ListTag extenderList = new ListTag();
        for (BlockPos extenderPos : linkedExtenders) {
            CompoundTag extenderTag = new CompoundTag();
            extenderTag.put("Pos", NbtUtils.writeBlockPos(extenderPos));
            extenderList.add(extenderTag);
        }
        tag.put("LinkedExtenders", extenderList);
        tag.putInt("sorting", sorting);
        // Save upgrade item
        tag.put("Upgrade", upgradeHandler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Load linked storages
        linkedStorages.clear();
        // Entries of any type other than a compound are skipped by getList.
        ListTag storageList = tag.getList("LinkedStorages", Tag.TAG_COMPOUND);
        for (int i = 0; i < storageList.size(); i++) {
            CompoundTag storageTag = storageList.getCompound(i);
            // Entries with an unreadable position are dropped instead of failing the whole load.
            BlockPos pos = NbtUtils.readBlockPos(storageTag, "Pos").orElse(null);
            if (pos != null) {
                // Side is saved by name
                Direction side = Direction.byName(storageTag.getString("Side"));
                // An unknown or missing side name falls back to DOWN.
                if (side == null) {
                    side = Direction.DOWN;
                }
                linkedStorages.add(new LinkedStorage(pos, side));
            }
        }
        // Load linked terminals
        linkedTerminals.clear();
        ListTag terminalList = tag.getList("LinkedTerminals", Tag.TAG_COMPOUND);
        for (int i = 0; i < terminalList.size(); i++) {
            CompoundTag terminalTag = terminalList.getCompound(i);
            BlockPos pos = NbtUtils.readBlockPos(terminalTag, "Pos").orElse(null);
            if (pos != null) {
                linkedTerminals.add(pos);
            }
        }
        // Load linked extenders
        linkedExtenders.clear();
        ListTag extenderList = tag.getList("LinkedExtenders", Tag.TAG_COMPOUND);
        for (int i = 0; i < extenderList.size(); i++) {
            CompoundTag extenderTag = extenderList.getCompound(i);
            BlockPos pos = NbtUtils.readBlockPos(extenderTag, "Pos").orElse(null);
            if (pos != null) {
                linkedExtenders.add(pos);
            }
        }
        // A missing key reads as 0, the default sorting mode.
        sorting = tag.getInt("sorting");
        // Load upgrade item
        if (tag.contains("Upgrade")) {
            upgradeHandler.deserializeNBT(registries, tag.getCompound("Upgrade"));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The full saved data, including the link lists and upgrade, is sent to clients so they
        // can show links without a separate packet.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients get the same data as on chunk load.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Reference to a linked storage and its item handler.
     */
    public static class StorageReference {
        private final BlockPos pos;
        private final Direction side;
        private final IItemHandler handler;
        
        public StorageReference(BlockPos pos, Direction side, IItemHandler handler) {
            this.pos = pos;
            this.side = side;
            this.handler = handler;
        }
        
        public BlockPos getPos() { return pos; }
        public Direction getSide() { return side; }
        public IItemHandler getHandler() { return handler; }
    }

    /**
     * Check for aggregate inventory changes and notify watchers if necessary.
     * Called when items change.
     */
    public void checkForChangesAndNotify() {
        // Skips the full scan of every storage when no watcher is registered, since this runs
        // after each real insert or extract.
        if (level == null || level.isClientSide || !watcherManager.hasWatchers()) {
            return;
        }

        // Aggregate all items from linked storages
        List<StorageReference> storages = getLinkedStorages();
        List<ItemStack> allItems = new ArrayList<>();
        
        storages.forEach(ref -> {
            IItemHandler handler = ref.getHandler();
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    // Copies are taken so aggregation cannot alter the live stacks inside the
                    // storages.
                    allItems.add(stack.copy());
                }
            }
        });

        // Aggregate into stacked items
        Map<StoredItemStack, StoredItemStack> currentState = StoredItemStack.aggregateItems(allItems);

        // Update watchers and notify them of changes
        watcherManager.updateAndNotify(currentState);

        // Update last known state
        this.lastKnownState = currentState;
    }

    /**
     * Invalidate all watchers (e.g., when storages are linked/unlinked).
     */
    public void invalidateWatchers() {
        watcherManager.invalidateAll();
    }

    /**
     * Item handler that aggregates all linked storage containers.
     */
    private class ControllerItemHandler implements IItemHandler {
        
        @Override
        public int getSlots() {
            int total = 0;
            for (StorageReference ref : getLinkedStorages()) {
                total += ref.getHandler().getSlots();
            }
            // Return at least 1 to avoid issues with empty handlers
            return Math.max(1, total);
        }

        @Override
        @NotNull
        public ItemStack getStackInSlot(int slot) {
            // Each call re-resolves storages and may prune dead links, so the same index can point
            // at a different storage between calls.
            List<StorageReference> storages = getLinkedStorages();
            int currentSlot = 0;
            
            for (StorageReference ref : storages) {
                IItemHandler handler = ref.getHandler();
                int slots = handler.getSlots();
                
                if (slot < currentSlot + slots) {
                    return handler.getStackInSlot(slot - currentSlot);
                }
                currentSlot += slots;
            }
            
            return ItemStack.EMPTY;
        }

        @Override
        @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            
            List<StorageReference> storages = getLinkedStorages();
            if (storages.isEmpty()) {
                return stack;
            }
            
            // Work on a copy so the caller's stack is never shrunk, and so the final count check
            // can still compare against the original count.
            ItemStack remaining = stack.copy();
            // Mod grouping is by registry namespace, so two items count as the same mod exactly
            // when their item ids share the part before the colon.
            String itemModId = BuiltInRegistries.ITEM.getKey(remaining.getItem()).getNamespace();
            
            // Priority 1: Same specific item - Get matched stacks first
            for (StorageReference ref : storages) {
                if (remaining.isEmpty()) break;
                
                IItemHandler handler = ref.getHandler();
                for (int i = 0; i < handler.getSlots() && !remaining.isEmpty(); i++) {
                    ItemStack slotStack = handler.getStackInSlot(i);
                    if (!slotStack.isEmpty() && ItemStack.isSameItemSameComponents(slotStack, remaining)) {
                        ItemStack toInsert = remaining.copy();
                        ItemStack notInserted = handler.insertItem(i, toInsert, simulate);
                        int inserted = toInsert.getCount() - notInserted.getCount();
                        if (inserted > 0) {
                            remaining.shrink(inserted);
                        }
                    }
                }
            }
            
            // Priority 2: Storages that already hold this item
            if (!remaining.isEmpty()) {
                for (StorageReference ref : storages) {
                    if (remaining.isEmpty()) break;
                    
                    IItemHandler handler = ref.getHandler();
                    boolean hasThisItem = false;
                    
                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack slotStack = handler.getStackInSlot(i);
                        if (!slotStack.isEmpty() && ItemStack.isSameItemSameComponents(slotStack, remaining)) {
                            hasThisItem = true;
                            break;
                        }
                    }
                    
                    if (hasThisItem) {
                        for (int i = 0; i < handler.getSlots() && !remaining.isEmpty(); i++) {
                            ItemStack toInsert = remaining.copy();
                            ItemStack notInserted = handler.insertItem(i, toInsert, simulate);
                            int inserted = toInsert.getCount() - notInserted.getCount();
                            if (inserted > 0) {
                                remaining.shrink(inserted);
                            }
                        }
                    }
                }
            }
            
            // Priority 3: Same mod item - Get matched stacks
            if (!remaining.isEmpty()) {
                for (StorageReference ref : storages) {
                    if (remaining.isEmpty()) break;
                    
                    IItemHandler handler = ref.getHandler();
                    boolean hasSameModItem = false;
                    boolean hasThisItem = false;
                    
                    // Check if this storage has the same mod or this item
                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack slotStack = handler.getStackInSlot(i);
                        if (!slotStack.isEmpty()) {
                            // Finding this exact item ends the scan at once and excludes the
                            // storage here, since such storages are already served by the first
                            // and second passes.
                            if (ItemStack.isSameItemSameComponents(slotStack, remaining)) {
                                hasThisItem = true;
                                break;
                            }
                            String slotModId = BuiltInRegistries.ITEM.getKey(slotStack.getItem()).getNamespace();
                            if (slotModId.equals(itemModId)) {
                                hasSameModItem = true;
                            }
                        }
                    }
                    
                    // Prefer storages with same mod but not this exact item (yet)
                    if (hasSameModItem && !hasThisItem) {
                        for (int i = 0; i < handler.getSlots() && !remaining.isEmpty(); i++) {
                            ItemStack toInsert = remaining.copy();
                            ItemStack notInserted = handler.insertItem(i, toInsert, simulate);
                            int inserted = toInsert.getCount() - notInserted.getCount();
                            if (inserted > 0) {
                                remaining.shrink(inserted);
                            }
                        }
                    }
                }
            }
            
            // Priority 4: Different mod item (fallback)
            if (!remaining.isEmpty()) {
                for (StorageReference ref : storages) {
                    if (remaining.isEmpty()) break;
                    
                    IItemHandler handler = ref.getHandler();
                    boolean hasOtherItems = false;
                    boolean hasThisItem = false;
                    boolean hasSameModItem = false;
                    
                    // Check if this storage has other items (not this item, not same mod)
                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack slotStack = handler.getStackInSlot(i);
                        if (!slotStack.isEmpty()) {
                            if (ItemStack.isSameItemSameComponents(slotStack, remaining)) {
                                hasThisItem = true;
                                break;
                            }
                            String slotModId = BuiltInRegistries.ITEM.getKey(slotStack.getItem()).getNamespace();
                            if (slotModId.equals(itemModId)) {
                                hasSameModItem = true;
                            } else {
                                hasOtherItems = true;
                            }
                        }
                    }
                    
                    // Only use if has other items and doesn't have this item or same mod
                    if (hasOtherItems && !hasThisItem && !hasSameModItem) {
                        for (int i = 0; i < handler.getSlots() && !remaining.isEmpty(); i++) {
                            ItemStack toInsert = remaining.copy();
                            ItemStack notInserted = handler.insertItem(i, toInsert, simulate);
                            int inserted = toInsert.getCount() - notInserted.getCount();
                            if (inserted > 0) {
                                remaining.shrink(inserted);
                            }
                        }
                    }
                }
            }
            
            // Priority 5: Empty storage (last resort)
            if (!remaining.isEmpty()) {
                for (StorageReference ref : storages) {
                    if (remaining.isEmpty()) break;
                    
                    IItemHandler handler = ref.getHandler();
                    boolean isEmpty = true;
                    
                    // Check if storage is completely empty
                    for (int i = 0; i < handler.getSlots(); i++) {
                        if (!handler.getStackInSlot(i).isEmpty()) {
                            isEmpty = false;
                            break;
                        }
                    }
                    
                    if (isEmpty) {
                        for (int i = 0; i < handler.getSlots() && !remaining.isEmpty(); i++) {
                            ItemStack toInsert = remaining.copy();
                            ItemStack notInserted = handler.insertItem(i, toInsert, simulate);
                            int inserted = toInsert.getCount() - notInserted.getCount();
                            if (inserted > 0) {
                                remaining.shrink(inserted);
                            }
                        }
                    }
                }
            }
            
            // Notify watchers after insertion if actual insertion occurred
            if (!simulate && remaining.getCount() != stack.getCount()) {
                checkForChangesAndNotify();
            }
            
            // The contract returns EMPTY for a full insert; a partial insert returns the leftover
            // copy, never the caller's stack.
            return remaining.isEmpty() ? ItemStack.EMPTY : remaining;
        }

        @Override
        @NotNull
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            List<StorageReference> storages = getLinkedStorages();
            int currentSlot = 0;
            
            for (StorageReference ref : storages) {
                IItemHandler handler = ref.getHandler();
                int slots = handler.getSlots();
                
                if (slot < currentSlot + slots) {
                    // The local index is the global slot minus the slot count of all storages
                    // before this one.
                    ItemStack extracted = handler.extractItem(slot - currentSlot, amount, simulate);
                    // Notify watchers after extraction if actual extraction occurred
                    if (!simulate && !extracted.isEmpty()) {
                        checkForChangesAndNotify();
                    }
                    return extracted;
                }
                currentSlot += slots;
            }
            
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            List<StorageReference> storages = getLinkedStorages();
            int currentSlot = 0;
            
            for (StorageReference ref : storages) {
                IItemHandler handler = ref.getHandler();
                int slots = handler.getSlots();
                
                if (slot < currentSlot + slots) {
                    return handler.getSlotLimit(slot - currentSlot);
                }
                currentSlot += slots;
            }
            
            // Out-of-range slots fall back to the vanilla stack size of 64.
            return Item.DEFAULT_MAX_STACK_SIZE;
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            List<StorageReference> storages = getLinkedStorages();
            int currentSlot = 0;
            
            for (StorageReference ref : storages) {
                IItemHandler handler = ref.getHandler();
                int slots = handler.getSlots();
                
                if (slot < currentSlot + slots) {
                    return handler.isItemValid(slot - currentSlot, stack);
                }
                currentSlot += slots;
            }
            
            // Out-of-range slots accept any item; insertItem ignores the slot anyway.
            return true;
        }
    }

}
