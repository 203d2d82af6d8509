/*
 * Wraps one kind of item (item plus data components) with a long quantity, so totals larger than
 * an ItemStack's int count can be tracked. The inner stack is normalised to count 1 and every
 * getter returns a copy. Because of this, equality and hashing depend only on item and components,
 * never on the amount. aggregateItems merges raw stacks into a map keyed by that identity and sums
 * their counts. getSortedList then orders the merged entries, and STREAM_CODEC writes the stack
 * followed by the quantity.
 */
package com.galratia.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class StoredItemStack {
    /**
     * This stack is the identity used by equals and hashCode. It is never handed out directly, so
     * a caller cannot change the key of an entry that sits in a HashMap.
     */
    private final ItemStack stack;
    private long quantity;

    // StreamCodec for network synchronization
    public static final StreamCodec<RegistryFriendlyByteBuf, StoredItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                // The decoder reads in the same order, stack first and then the long. The rebuilt
                // stack is reset to count 1 by the constructor, so only the long carries the
                // amount.
                ItemStack.STREAM_CODEC.encode(buf, value.stack);
                buf.writeLong(value.quantity);
            },
            buf -> {
                ItemStack stack = ItemStack.STREAM_CODEC.decode(buf);
                long quantity = buf.readLong();
                return new StoredItemStack(stack, quantity);
            }
    );

    // Keep copy with count 1 for comparison
    public StoredItemStack(ItemStack stack, long quantity) {
        // The stack is copied before setCount so the caller's stack keeps its original count.
        this.stack = stack.copy();
        this.stack.setCount(1);
        this.quantity = quantity;
    }

    public StoredItemStack(ItemStack stack) {
        // The quantity is read from the caller's count before the internal copy is reduced to 1,
        // so a stack of 32 becomes an entry with quantity 32.
        this(stack, stack.getCount());
    }

    // Get stack for display/logic (count 1)
    public ItemStack getStack() {
        // Same result as getDisplayStack: a count-1 copy that is safe to modify.
        return stack.copy();
    }

    // Get actual stack for extraction (with real count, capped at the max stack size)
    // Used for extraction. Returns a copy to ensure the internal stack is never mutated.
    public ItemStack getActualStack() {
        ItemStack result = stack.copy();
        // Capped at one full stack. Quantity 200 with a max of 64 gives 64, and quantity 10 gives
        // 10. The cast cannot overflow because the minimum is bounded by an int. A quantity of
        // zero or less yields an empty stack.
        result.setCount((int) Math.min(quantity, result.getMaxStackSize()));
        return result;
    }

    // Get single item for display (always count 1)
    // Returns a copy to ensure the internal stack is never mutated.
    public ItemStack getDisplayStack() {
        ItemStack result = stack.copy();
        result.setCount(1);
        return result;
    }

    public long getQuantity() {
        return quantity;
    }

    /**
     * Alias of getQuantity that returns the same long.
     */
    public long getCount() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    /**
     * There is no bound on the result; grow and shrink add or subtract the amount as given.
     */
    public void grow(long amount) {
        this.quantity += amount;
    }

    public void shrink(long amount) {
        this.quantity -= amount;
    }

    public boolean matches(ItemStack other) {
        // Compares item and data components only, ignoring count, the same rule equals uses.
        return ItemStack.isSameItemSameComponents(stack, other);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StoredItemStack other) {
            return ItemStack.isSameItemSameComponents(this.stack, other.stack);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals. Both ignore quantity, so entries for the same item with
        // different amounts are equal map keys.
        return ItemStack.hashItemAndComponents(this.stack);
    }

    public static Map<StoredItemStack, StoredItemStack> aggregateItems(List<ItemStack> items)
    {
        Map<StoredItemStack, StoredItemStack> map = new HashMap<>();
        for (ItemStack stack : items)
        {
            // Empty stacks are skipped so they never create keys.
            if (stack.isEmpty()) continue;
            StoredItemStack newStack = new StoredItemStack(stack);
            // The new wrapper is used as a lookup probe. For [stone x64, stone x10], the second
            // probe finds the first entry and grows it to 74, then the probe is discarded. Growing
            // is safe because the hash does not include the quantity.
            StoredItemStack existing = map.get(newStack);
            if (existing != null)
            {
                existing.grow(stack.getCount());
            }
            else
            {
                map.put(newStack, newStack);
            }
        }
        return map;
    }

    public static List<StoredItemStack> getSortedList(Map<StoredItemStack, StoredItemStack> map)
    {
        List<StoredItemStack> list = new ArrayList<>(map.values());
        list.sort((o1, o2) -> {
            // Orders by the Item's toString text. Entries with the same item but different
            // components tie there and are then ordered by quantity, largest first (o2 before o1),
            // so 20 comes before 5.
            int res = o1.stack.getItem().toString().compareTo(o2.stack.getItem().toString());
            if (res == 0)
            {
                return Long.compare(o2.quantity, o1.quantity);
            }
            return res;
        });
        return list;
    }
}
