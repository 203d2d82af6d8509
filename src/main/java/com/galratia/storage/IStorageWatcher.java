/*
 * Defines callbacks for storage count changes, network invalidation and active-state changes.
 */
package com.galratia.storage;

import com.galratia.inventory.StoredItemStack;

public interface IStorageWatcher {
    void onStorageChanged(StoredItemStack item, long oldCount, long newCount);
    void onNetworkInvalidated();
    void onActiveChanged(boolean active);
}
