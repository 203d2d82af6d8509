/*
 * Tracks per-item counts between snapshots and tells registered watchers what differs. Each
 * updateAndNotify call compares the current counts with the previous baseline, reports new,
 * changed and vanished items through onStorageChanged, then makes the current counts the baseline.
 * invalidateAll empties that baseline, and setActive forwards only real on/off transitions. A
 * watcher that throws has its stack trace printed, and the remaining watchers are still notified.
 */
package com.galratia.storage;

import com.galratia.inventory.StoredItemStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StorageWatcherManager {
    /**
     * Adding the same watcher twice registers it once, and notification order is not defined.
     */
    private final Set<IStorageWatcher> watchers = new HashSet<>();
    private final Map<StoredItemStack, Long> previousCounts = new HashMap<>();
    private boolean active = true;

    public void addWatcher(IStorageWatcher watcher) {
        watchers.add(watcher);
    }

    public void removeWatcher(IStorageWatcher watcher) {
        watchers.remove(watcher);
    }

    public boolean hasWatchers() {
        return !watchers.isEmpty();
    }

    public void updateAndNotify(Map<StoredItemStack, StoredItemStack> currentItems) {
        // With no watchers the baseline stays untouched, so an update after a watcher is added
        // compares against older counts.
        if (watchers.isEmpty()) return;

        Set<StoredItemStack> changedItems = new HashSet<>();
        Map<StoredItemStack, Long> newCounts = new HashMap<>();

        for (Map.Entry<StoredItemStack, StoredItemStack> entry : currentItems.entrySet()) {
            // Counts come from the map values, e.g. key A mapped to a stack of count 5 records A
            // -> 5.
            newCounts.put(entry.getKey(), entry.getValue().getCount());
        }

        // Report items that are new or whose count changed
        for (Map.Entry<StoredItemStack, Long> entry : newCounts.entrySet()) {
            StoredItemStack item = entry.getKey();
            long newCount = entry.getValue();
            Long oldCount = null;
            for (Map.Entry<StoredItemStack, Long> prevEntry : previousCounts.entrySet()) {
                if (prevEntry.getKey().equals(item)) {
                    oldCount = prevEntry.getValue();
                    break;
                }
            }

            // An item not in the baseline reports 0 as its old count, e.g. (A, 0, 5).
            if (oldCount == null) {
                changedItems.add(item);
                notifyChange(item, 0, newCount);
            } else if (oldCount != newCount) {
                changedItems.add(item);
                notifyChange(item, oldCount, newCount);
            }
        }

        // Report items that are no longer present
        for (Map.Entry<StoredItemStack, Long> entry : previousCounts.entrySet()) {
            boolean found = false;
            StoredItemStack item = entry.getKey();
            for (StoredItemStack current : newCounts.keySet()) {
                if (current.equals(item)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                changedItems.add(item);
                // A vanished item reports its last count as old and 0 as new, e.g. (A, 5, 0).
                notifyChange(item, entry.getValue(), 0);
            }
        }

        // Vanished items drop out of the baseline, so each is reported once.
        previousCounts.clear();
        previousCounts.putAll(newCounts);
    }

    private void notifyChange(StoredItemStack item, long oldCount, long newCount) {
        for (IStorageWatcher watcher : watchers) {
            try {
                watcher.onStorageChanged(item, oldCount, newCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void invalidateAll() {
        // Once the baseline is empty, the next update reports every present item as new.
        previousCounts.clear();
        for (IStorageWatcher watcher : watchers) {
            try {
                watcher.onNetworkInvalidated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setActive(boolean active) {
        // The flag starts true, so setActive(true) alone notifies no one.
        if (this.active != active) {
            this.active = active;
            for (IStorageWatcher watcher : watchers) {
                try {
                    watcher.onActiveChanged(active);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clear() {
        // Watchers are dropped without any callback.
        watchers.clear();
        previousCounts.clear();
    }
}
