/*
 * Defines four sort orders for StoredItemStack lists, and create builds a new comparator object
 * for the chosen order. All four comparators inherit a mutable reversed flag from one abstract
 * base, which applies it by negating the raw comparison result. NAME compares lowercased hover
 * names. QUANTITY compares the long counts. MOD compares the item's registry namespace first and
 * falls back to the lowercased hover name. ID compares the item's numeric id.
 */
package com.galratia.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public enum SortingTypes
{
    NAME,
    QUANTITY,
    MOD,
    ID;

    /**
     * Cached once because each call to values() returns a new array copy.
     */
    public static final SortingTypes[] VALUES = values();

    /**
     * Creates a comparator for this sorting type.
     * @param reversed true to reverse the sort order
     * @return The comparator instance
     */
    public IStoredItemStackComparator create(boolean reversed)
    {
        // A switch expression over an enum must be exhaustive, so adding a constant without a
        // matching case here fails to compile.
        return switch (this)
        {
            case NAME -> new ComparatorName(reversed);
            case QUANTITY -> new ComparatorAmount(reversed);
            case MOD -> new ComparatorMod(reversed);
            case ID -> new ComparatorId(reversed);
        };
    }

    /**
     * Abstract base class for comparators that handles reversed state.
     */
    private static abstract class AbstractComparator implements IStoredItemStackComparator
    {
        /**
         * Each instance owns its own flag, so two comparators from separate create calls never
         * share a direction; setReversed on one leaves the other unchanged.
         */
        protected boolean reversed;

        public AbstractComparator(boolean reversed)
        {
            this.reversed = reversed;
        }

        @Override
        public boolean isReversed()
        {
            return this.reversed;
        }

        @Override
        public void setReversed(boolean reversed)
        {
            this.reversed = reversed;
        }

        /**
         * Applies the reversed flag to the comparison result.
         */
        protected int applyDirection(int comparison)
        {
            // Flips the sign of the raw result. For example, "apple" vs "bread" gives a negative
            // value; with reversed set it becomes positive, so bread sorts first.
            return this.reversed ? -comparison : comparison;
        }
    }

    /**
     * Sorts items by display name alphabetically.
     */
    private static class ComparatorName extends AbstractComparator
    {
        public ComparatorName(boolean reversed)
        {
            super(reversed);
        }

        @Override
        public SortingTypes type()
        {
            return NAME;
        }

        @Override
        public int compare(StoredItemStack a, StoredItemStack b)
        {
            ItemStack stackA = a.getStack();
            ItemStack stackB = b.getStack();

            // Compare by item display name (human-readable)
            String nameA = stackA.getHoverName().getString().toLowerCase();
            String nameB = stackB.getHoverName().getString().toLowerCase();
            int comparison = nameA.compareTo(nameB);

            return applyDirection(comparison);
        }
    }

    /**
     * Sorts items by quantity (ascending by default, descending if reversed).
     */
    private static class ComparatorAmount extends AbstractComparator
    {
        public ComparatorAmount(boolean reversed)
        {
            super(reversed);
        }

        @Override
        public SortingTypes type()
        {
            return QUANTITY;
        }

        @Override
        public int compare(StoredItemStack a, StoredItemStack b)
        {
            // Long.compare returns only the sign and cannot overflow as subtracting two longs
            // could. For example, 5 vs 64 is negative, so 5 comes first unless reversed.
            int comparison = Long.compare(a.getQuantity(), b.getQuantity());
            return applyDirection(comparison);
        }
    }

    /**
     * Sorts items by mod name, then by display name within each mod.
     */
    private static class ComparatorMod extends AbstractComparator
    {
        public ComparatorMod(boolean reversed)
        {
            super(reversed);
        }

        @Override
        public SortingTypes type()
        {
            return MOD;
        }

        @Override
        public int compare(StoredItemStack a, StoredItemStack b)
        {
            // The namespace is the part of the item's registry key before the colon, such as
            // "minecraft" in "minecraft:stone".
            String modA = BuiltInRegistries.ITEM.getKey(a.getStack().getItem()).getNamespace();
            String modB = BuiltInRegistries.ITEM.getKey(b.getStack().getItem()).getNamespace();

            int modComparison = modA.compareTo(modB);
            if (modComparison != 0)
            {
                // The direction applies at both levels, so reversing flips the namespace order and
                // also the name order inside each namespace.
                return applyDirection(modComparison);
            }

            // If same mod, sort by display name
            String nameA = a.getStack().getHoverName().getString().toLowerCase();
            String nameB = b.getStack().getHoverName().getString().toLowerCase();
            return applyDirection(nameA.compareTo(nameB));
        }
    }

    /**
     * Sorts items by registry ID.
     */
    private static class ComparatorId extends AbstractComparator
    {
        public ComparatorId(boolean reversed)
        {
            super(reversed);
        }

        @Override
        public SortingTypes type()
        {
            return ID;
        }

        @Override
        public int compare(StoredItemStack a, StoredItemStack b)
        {
            // This is the integer id the game assigns to the item, not its namespaced key, so this
            // order can differ from the MOD order.
            int idA = Item.getId(a.getStack().getItem());
            int idB = Item.getId(b.getStack().getItem());

            return applyDirection(Integer.compare(idA, idB));
        }
    }
}
