/*
 * Backs a crafting terminal that connects a crafting grid to a storage network behind a
 * controller. The crafting matrix and its result are held by a RecipeMatrixManager. Network work
 * reads and writes the controller's linked storages through their item handlers, moving items
 * between the matrix, the player and those storages. Only the controller's position is saved. The
 * live controller reference is rebuilt from it by updateController on the server, and
 * getController drops it once the controller is removed. The saved tag holds the link and the
 * matrix contents, and it doubles as the client sync payload.
 */
package com.galratia.block.entity;

import com.galratia.Content;
import com.galratia.inventory.StoredItemStack;
import com.galratia.menu.CraftingGrid;
import com.galratia.menu.CraftingTerminalMenu;
import com.galratia.menu.ExtractTransaction;
import com.galratia.menu.NetworkCraftingProvider;
import com.galratia.menu.RecipeMatrixManager;
import com.galratia.menu.SnapshotExtractTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class CraftingTerminalBlockEntity extends BlockEntity implements MenuProvider, CraftingGrid, NetworkCraftingProvider {

    /**
     * Live link used by every network method; when it is null, those methods return early with an
     * empty, unchanged or false result. It is never saved, so after a load it stays null until
     * updateController or setController sets it.
     */
    private StorageControllerBlockEntity connectedController;
    /**
     * The only part of the link that is persisted. updateController turns it back into
     * connectedController, and it is set to null when the block there is no longer a live
     * controller.
     */
    private BlockPos manualControllerPos;
    /**
     * setChanged is handed over as a callback so matrix edits mark this entity dirty. The level
     * comes through a supplier because it is still null while the constructor runs.
     */
    private final RecipeMatrixManager recipeManager = new RecipeMatrixManager(this::setChanged, () -> level);

    public CraftingTerminalBlockEntity(BlockPos pos, BlockState blockState) {
        super(Content.craftingTerminalBE.get(), pos, blockState);
    }

    // MenuProvider interface
    @Override
    public Component getDisplayName() {
        return Component.translatable("container.galratia.crafting_terminal");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // A terminal loaded from disk has only manualControllerPos, so the controller is resolved
        // here before the menu can query the network.
        updateController(); // Ensure controller is up to date
        return new CraftingTerminalMenu(containerId, playerInventory, this);
    }

    // ========================================
    // CraftingGrid interface implementation
    // ========================================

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
        return recipeManager.getRemainingItems(level, player, input);
    }

    @Override
    public ExtractTransaction startExtractTransaction(Player player, boolean directCommit) {
        // directCommit is not consulted. Without a controller the shared NOOP transaction is
        // returned instead of a snapshot.
        StorageControllerBlockEntity controller = getController();
        if (controller == null) {
            return ExtractTransaction.NOOP;
        }
        // For crafting terminal, we always use snapshot transactions for rollback support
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

    /**
     * Each slot is emptied up to the default maximum stack size in one removeItem call. Whatever
     * the player's inventory cannot hold is dropped at the player, so this always reports success.
     */
    private boolean clearToPlayerInventory(Player player) {
        for (int i = 0; i < getCraftingMatrix().getContainerSize(); i++) {
            ItemStack stack = getCraftingMatrix().removeItem(i, Item.DEFAULT_MAX_STACK_SIZE);
            if (!stack.isEmpty()) {
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
        }
        return true;
    }

    /**
     * Returns false only when no controller is linked. A slot whose items the network cannot fully
     * take gets the remainder put back, and the method still returns true.
     */
    private boolean clearToStorage(Player player) {
        StorageControllerBlockEntity controller = getController();
        if (controller == null) {
            return false;
        }

        for (int i = 0; i < getCraftingMatrix().getContainerSize(); i++) {
            ItemStack stack = getCraftingMatrix().removeItem(i, Item.DEFAULT_MAX_STACK_SIZE);
            if (!stack.isEmpty()) {
                // Try to insert into network
                ItemStack remainder = insertIntoNetwork(stack);
                if (!remainder.isEmpty()) {
                    getCraftingMatrix().setItem(i, remainder);
                }
            }
        }
        return true;
    }

    /**
     * recipe.get(i) lists the acceptable stacks for matrix slot i, and only the first nine entries
     * are used. Example: if slot 2 lists oak then birch planks and the network has no oak, the
     * first extract comes back empty, the second yields one birch plank, and the loop breaks.
     */
    public void transferRecipe(Player player, List<List<ItemStack>> recipe) {
        StorageControllerBlockEntity controller = getController();
        if (controller == null) {
            return;
        }

        // Clear the matrix first
        clearToStorage(player);

        // Try to fill the matrix based on recipe
        // Recipe is a list of alternatives for each slot; a slot still holding what the network
        // could not take is left as it is.
        for (int i = 0; i < Math.min(9, recipe.size()); i++) {
            List<ItemStack> alternatives = recipe.get(i);
            if (alternatives.isEmpty() || !getCraftingMatrix().getItem(i).isEmpty()) {
                continue;
            }

            // Try to extract one item from any of the alternatives
            for (ItemStack alternative : alternatives) {
                ItemStack extracted = extractFromNetwork(alternative, 1);
                if (!extracted.isEmpty()) {
                    getCraftingMatrix().setItem(i, extracted);
                    break;
                }
            }
        }

        // Update the crafting result
        if (level != null) {
            // The matrix was filled with setItem directly, so the result slot is recomputed here
            // to match it.
            recipeManager.updateResult(level);
        }
    }

    /**
     * The crafted stack goes to the player first, then the network, then the ground. Inventory.add
     * shrinks the stack by whatever it stores, so only the part it could not take moves on.
     */
    @Override
    public void acceptQuickCraft(Player player, ItemStack craftedStack) {
        // Try to insert into player inventory first
        if (!player.getInventory().add(craftedStack)) {
            // Then try to insert into network storage
            StorageControllerBlockEntity controller = getController();
            if (controller != null) {
                ItemStack remainder = insertIntoNetwork(craftedStack);
                if (!remainder.isEmpty()) {
                    player.drop(remainder, false);
                }
            } else {
                player.drop(craftedStack, false);
            }
        }
    }

    /**
     * Insert a stack into the network storages, returning what could not be inserted
     */
    public ItemStack insertIntoNetwork(ItemStack stack) {
        // Five passes run in order of preference: merge into matching stacks; empty slots in
        // storages already holding this item; storages holding items from the same namespace;
        // storages holding only other namespaces; and finally fully empty storages. Example: 40
        // cobblestone with storage A holding 60 in a slot capped at 64 puts 4 there in pass 1, and
        // the remaining 36 go to A's empty slots in pass 2.
        StorageControllerBlockEntity controller = getController();
        if (controller == null || stack.isEmpty()) {
            return stack;
        }

        // Work is done on a copy, and only the uninserted remainder is returned to the caller.
        ItemStack remaining = stack.copy();
        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
        // The namespace of the item's registry key is what passes 3 and 4 compare against the
        // namespaces of stored items.
        String itemModId = BuiltInRegistries.ITEM.getKey(remaining.getItem()).getNamespace();

        // Pass 1: merge into existing stacks of the same item
        for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
            if (remaining.isEmpty()) {
                break;
            }
            IItemHandler handler = storageRef.getHandler();
            for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
                ItemStack stackInSlot = handler.getStackInSlot(slot);
                if (!stackInSlot.isEmpty() && ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
                    ItemStack toInsert = remaining.copy();
                    ItemStack notInserted = handler.insertItem(slot, toInsert, false);
                    // The inserted count is the offered count minus what the handler hands back,
                    // so a slot limit leaves the rest in remaining for later slots.
                    int inserted = toInsert.getCount() - notInserted.getCount();
                    if (inserted > 0) {
                        remaining.shrink(inserted);
                    }
                }
            }
        }

        // Pass 2: empty slots in storages that already hold this item
        if (!remaining.isEmpty()) {
            for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
                if (remaining.isEmpty()) {
                    break;
                }
                IItemHandler handler = storageRef.getHandler();
                // The whole handler is scanned first, so empty slots are used only in storages
                // that already contain this exact item and components.
                boolean hasThisItem = false;
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack stackInSlot = handler.getStackInSlot(slot);
                    if (!stackInSlot.isEmpty() && ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
                        hasThisItem = true;
                        break;
                    }
                }
                if (hasThisItem) {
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

        // Pass 3: empty slots in storages holding items from the same mod
        if (!remaining.isEmpty()) {
            for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
                if (remaining.isEmpty()) {
                    break;
                }
                IItemHandler handler = storageRef.getHandler();
                boolean hasSameModItem = false;
                // The scan stops on an exact match, but hasSameModItem may already be set by then.
                // The !hasThisItem check therefore keeps storages that pass 2 handled from being
                // used again.
                boolean hasThisItem = false;
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack stackInSlot = handler.getStackInSlot(slot);
                    if (!stackInSlot.isEmpty()) {
                        if (ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
                            hasThisItem = true;
                            break;
                        }
                        String slotModId = BuiltInRegistries.ITEM.getKey(stackInSlot.getItem()).getNamespace();
                        if (slotModId.equals(itemModId)) {
                            hasSameModItem = true;
                        }
                    }
                }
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

        // Pass 4: empty slots in storages holding only items from other mods
        if (!remaining.isEmpty()) {
            for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
                if (remaining.isEmpty()) {
                    break;
                }
                IItemHandler handler = storageRef.getHandler();
                boolean hasOtherItems = false;
                boolean hasThisItem = false;
                boolean hasSameModItem = false;
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack stackInSlot = handler.getStackInSlot(slot);
                    if (!stackInSlot.isEmpty()) {
                        if (ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
                            hasThisItem = true;
                            break;
                        }
                        String slotModId = BuiltInRegistries.ITEM.getKey(stackInSlot.getItem()).getNamespace();
                        if (slotModId.equals(itemModId)) {
                            hasSameModItem = true;
                        } else {
                            hasOtherItems = true;
                        }
                    }
                }
                // A storage with no items at all sets none of the flags, so it is skipped here and
                // left for pass 5.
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

        // Pass 5: completely empty storages
        if (!remaining.isEmpty()) {
            for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
                if (remaining.isEmpty()) {
                    // Returning here gives the same result as the break in the earlier passes.
                    return remaining;
                }
                IItemHandler handler = storageRef.getHandler();
                boolean isEmpty = true;
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    if (!handler.getStackInSlot(slot).isEmpty()) {
                        isEmpty = false;
                        break;
                    }
                }
                if (isEmpty) {
                    // Every slot was empty when checked, so each one is offered the remainder in
                    // turn until it is used up.
                    for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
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

        return remaining;
    }

    // ========================================
    // NetworkCraftingProvider interface implementation
    // ========================================

    @Override
    public ItemStack extractFromNetwork(ItemStack requestedStack, int amount) {
        // Matching slots are drained in storage order until the requested amount is met. The first
        // extracted stack becomes the result and later ones only grow its count. Example: amount
        // 10 with slots of 4 and 20 extracts 4, then 6, and returns 10. If the network has less,
        // fewer are returned, and if it has none, EMPTY is returned.
        StorageControllerBlockEntity controller = getController();
        if (controller == null) {
            return ItemStack.EMPTY;
        }

        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
        int remainingToExtract = amount;
        ItemStack extracted = ItemStack.EMPTY;

        for (StorageControllerBlockEntity.StorageReference storageRef : storages) {
            if (remainingToExtract <= 0) {
                break;
            }
            IItemHandler handler = storageRef.getHandler();
            for (int slot = 0; slot < handler.getSlots() && remainingToExtract > 0; slot++) {
                ItemStack stackInSlot = handler.getStackInSlot(slot);
                if (ItemStack.isSameItemSameComponents(stackInSlot, requestedStack)) {
                    // The request is capped at the slot's count, and the handler may still return
                    // less, so remainingToExtract is reduced by the count actually returned.
                    int toExtract = Math.min(remainingToExtract, stackInSlot.getCount());
                    ItemStack extractedFromSlot = handler.extractItem(slot, toExtract, false);
                    if (!extractedFromSlot.isEmpty()) {
                        if (extracted.isEmpty()) {
                            extracted = extractedFromSlot;
                        } else {
                            extracted.grow(extractedFromSlot.getCount());
                        }
                        remainingToExtract -= extractedFromSlot.getCount();
                    }
                }
            }
        }

        return extracted;
    }

    @Override
    public List<StoredItemStack> getAvailableItems() {
        // Takes a read-only snapshot of network contents with nothing extracted. Stacks that
        // StoredItemStack treats as equal are merged into one entry. The list order follows the
        // HashMap, so it is not stable.
        StorageControllerBlockEntity controller = getController();
        if (controller == null) {
            return List.of();
        }

        // Get all items from the network, consolidated
        Map<StoredItemStack, StoredItemStack> consolidated = new HashMap<>();

        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
        for (var storageRef : storages) {
            IItemHandler handler = storageRef.getHandler();
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    // The first instance stored for a key stays as the map value, so growing that
                    // instance later updates the entry in place.
                    StoredItemStack stored = new StoredItemStack(stack, stack.getCount());
                    StoredItemStack existing = consolidated.get(stored);
                    if (existing != null) {
                        existing.grow(stack.getCount());
                    } else {
                        consolidated.put(stored, stored);
                    }
                }
            }
        }

        return new ArrayList<>(consolidated.values());
    }

    @Override
    public void setLevel(Level level) {
        // Once a level is present, the result slot is recomputed from whatever the matrix holds.
        super.setLevel(level);
        // Initialize result item based on current crafting matrix
        recipeManager.updateResult(level);
    }

    // ========================================
    // Controller linking
    // ========================================

    /**
     * Update controller reference from manual link
     */
    public void updateController() {
        // Only runs on the server with a manual position. If manualControllerPos is null,
        // connectedController is left as it is.
        if (level != null && !level.isClientSide) {
            // Check manual link
            if (manualControllerPos != null) {
                BlockEntity blockEntity = level.getBlockEntity(manualControllerPos);
                if (blockEntity instanceof StorageControllerBlockEntity controller && !controller.isRemoved()) {
                    connectedController = controller;
                    // The entity is marked dirty even when the link resolves unchanged.
                    setChanged();
                    return;
                } else {
                    // Manual link is invalid
                    manualControllerPos = null;
                    connectedController = null;
                    setChanged();
                }
            }
        }
    }

    /**
     * Get the currently connected controller
     */
    @Nullable
    public StorageControllerBlockEntity getController() {
        // Check if current connection is still valid
        if (connectedController != null && connectedController.isRemoved()) {
            // Only the cached object is cleared. manualControllerPos is kept, so a later
            // updateController can bind to a new controller placed at the same position.
            connectedController = null;
        }
        return connectedController;
    }

    /**
     * Set the controller for this terminal (manual linking)
     */
    public void setController(@Nullable StorageControllerBlockEntity controller) {
        // Passing null clears both the object and the saved position. On the server a block update
        // follows so clients get the new ManualControllerPos through getUpdateTag.
        this.connectedController = controller;
        this.manualControllerPos = controller != null ? controller.getBlockPos() : null;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Check if this terminal has a manual link
     */
    public boolean hasManualLink() {
        return manualControllerPos != null;
    }

    // ========================================
    // NBT serialization
    // ========================================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        // The position is packed into one long with asLong, and loadAdditional unpacks it with
        // BlockPos.of.
        if (manualControllerPos != null) {
            tag.putLong("ManualControllerPos", manualControllerPos.asLong());
        }

        // Save crafting matrix items
        NonNullList<ItemStack> items = NonNullList.withSize(getCraftingMatrix().getContainerSize(), ItemStack.EMPTY);
        // The matrix is copied slot by slot into a list because ContainerHelper works on lists
        // rather than on the container.
        for (int i = 0; i < items.size(); i++) {
            items.set(i, getCraftingMatrix().getItem(i));
        }
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The full save data, matrix contents included, is put in the update tag, so clients see
        // the same grid and link as the server.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same data.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // When the key is absent, the current manualControllerPos is kept unchanged.
        if (tag.contains("ManualControllerPos")) {
            manualControllerPos = BlockPos.of(tag.getLong("ManualControllerPos"));
        }

        // Load crafting matrix items
        NonNullList<ItemStack> items = NonNullList.withSize(getCraftingMatrix().getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        for (int i = 0; i < items.size(); i++) {
            getCraftingMatrix().setItem(i, items.get(i));
        }
    }
}
