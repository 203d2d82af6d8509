/*
 * Builds the storage controller's container menu. Slot 0 wraps the controller's upgrade handler,
 * and slots 1-36 are the player's main inventory followed by the hotbar. Shift-clicking only moves
 * the upgrade out, or moves a range upgrade into an empty slot 0; every other shift-click does
 * nothing. The stored level access lets stillValid close the menu once the controller block is
 * gone or the player is too far away.
 */
package com.galratia.menu;

import com.galratia.Content;
import com.galratia.block.entity.StorageControllerBlockEntity;
import com.galratia.item.RangeUpgradeItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The storage controller's menu: the range upgrade slot (0) and the player inventory (1-36).
 */
public class StorageControllerMenu extends AbstractContainerMenu {
    /**
     * Ties the menu to the controller's level and position for the validity check.
     */
    private final ContainerLevelAccess access;

    public StorageControllerMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(Content.storageControllerMenu.get(), containerId);

        Level level = playerInventory.player.level();
        this.access = ContainerLevelAccess.create(level, pos);

        // Without a controller at the position, a throwaway handler keeps the slot layout intact.
        IItemHandler upgradeHandler = level.getBlockEntity(pos) instanceof StorageControllerBlockEntity controller
                ? controller.getUpgradeHandler()
                : new ItemStackHandler(1);
        // SlotItemHandler asks the handler whether an item may be placed, so slot 0 accepts
        // whatever the controller's upgrade handler accepts.
        this.addSlot(new SlotItemHandler(upgradeHandler, 0, 80, 35));

        // Player inventory indices 9-35 become menu slots 1-27. For example, row 1, column 2 is
        // inventory index 2 + 9 + 9 = 20, drawn at (44, 102).
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        // Hotbar indices 0-8 become menu slots 28-36, drawn on the row at y 142.
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack slotStack = slot.getItem();
        ItemStack itemstack = slotStack.copy();

        if (index == 0) {
            // Moves into menu slots 1 to 36 (the end index 37 is exclusive). The true flag fills
            // from the hotbar end first.
            if (!this.moveItemStackTo(slotStack, 1, 37, true)) {
                return ItemStack.EMPTY;
            }
        } else if (slotStack.getItem() instanceof RangeUpgradeItem && !this.slots.get(0).hasItem()) {
            if (!this.moveItemStackTo(slotStack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }

        // A fully moved stack leaves the source slot cleared; a partly moved one only marks the
        // slot changed.
        if (slotStack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // If the count did not change, nothing moved, and EMPTY tells the caller to stop.
        if (slotStack.getCount() == itemstack.getCount()) {
            return ItemStack.EMPTY;
        }

        slot.onTake(player, slotStack);
        // Returns the stack as it was before the move.
        return itemstack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Fails once the block at the position is no longer the storage controller or the player
        // is out of reach, and the menu then closes.
        return stillValid(access, player, Content.storageController.get());
    }
}
