package com.galratia.inventory;

import java.util.Comparator;

/**
 * Comparator interface for StoredItemStack with shared state management.
 */
public interface IStoredItemStackComparator extends Comparator<StoredItemStack>
{
    /**
     * @return The sorting type this comparator represents
     */
    SortingTypes type();

    /**
     * @return true if the sort order is reversed
     */
    boolean isReversed();

    /**
     * Sets the reversed state of this comparator.
     * @param reversed true to reverse the sort order
     */
    void setReversed(boolean reversed);
}
