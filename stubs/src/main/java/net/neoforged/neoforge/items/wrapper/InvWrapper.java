// Stand-in for NeoForge's InvWrapper: a Container seen as an item handler, with NeoForge's insert and extract rules.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !inv.canPlaceItem(slot, stack)) {
            return stack;
        }
        ItemStack inSlot = inv.getItem(slot);
        int limit = Math.min(stack.getMaxStackSize(), getSlotLimit(slot));
        if (!inSlot.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(inSlot, stack)) {
                return stack;
            }
            limit -= inSlot.getCount();
        }
        if (limit <= 0) {
            return stack;
        }
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            if (inSlot.isEmpty()) {
                inv.setItem(slot, stack.copyWithCount(moved));
            } else {
                // This grows the slot's stack in place and never calls setItem, whereas NeoForge's
                // InvWrapper puts the combined stack back through setItem, so a container whose
                // setItem does more sees only setChanged here.
                inSlot.grow(moved);
            }
            inv.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) {
            return ItemStack.EMPTY;
        }
        ItemStack inSlot = inv.getItem(slot);
        if (inSlot.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int taken = Math.min(Math.min(amount, inSlot.getCount()), inSlot.getMaxStackSize());
        if (simulate) {
            return inSlot.copyWithCount(taken);
        }
        ItemStack removed = inv.removeItem(slot, taken);
        inv.setChanged();
        return removed;
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inv.canPlaceItem(slot, stack);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.setItem(slot, stack);
    }
}
