/*
 * Tests the storage rules: comparators and the packed sorting value, search prefixes, the snapshot
 * transaction that crafting draws through, watcher change reports, payload codec round trips and
 * stack aggregation. Tests that need no network call Game.start and build objects directly, with
 * anonymous NetworkCraftingProvider and IStorageWatcher implementations that log calls into string
 * lists. The sorting and search tests instead read what an opened terminal shows. StoredItemStack
 * pairs a stack with a long quantity throughout.
 */
package com.galratia;

import static com.galratia.TerminalTest.shownItems;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratia.inventory.SortingTypes;
import com.galratia.inventory.StoredItemStack;
import com.galratia.menu.NetworkCraftingProvider;
import com.galratia.menu.SimpleCraftingContainer;
import com.galratia.menu.SnapshotExtractTransaction;
import com.galratia.network.GridStorageClearPacket;
import com.galratia.network.StorageSlotClickPacket;
import com.galratia.network.SyncSlotQuantitiesPacket;
import com.galratia.storage.IStorageWatcher;
import com.galratia.storage.StorageWatcherManager;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import standin.Game;

class RulesTest {
    @Test
    void comparatorsOrderByNameQuantityModAndIdAndReverse() {
        Game.start();
        Item linker = Content.storageLinker.get();
        // The four stacks differ in name, quantity and id, so each comparator yields one order and
        // its reverse is exact.
        List<StoredItemStack> stacks = List.of(stored(Items.STONE, 5), stored(Items.STICK, 20), stored(Items.OAK_LOG, 1), stored(linker, 3));
        // QUANTITY is ascending 1, 3, 5, 20, and MOD puts the galratia item before the minecraft
        // ones. ID puts stone before oak_log, so it does not compare the id text.
        Map<SortingTypes, List<Item>> expected = Map.of(
                SortingTypes.NAME, List.of(Items.OAK_LOG, Items.STICK, Items.STONE, linker),
                SortingTypes.QUANTITY, List.of(Items.OAK_LOG, linker, Items.STONE, Items.STICK),
                SortingTypes.MOD, List.of(linker, Items.OAK_LOG, Items.STICK, Items.STONE),
                SortingTypes.ID, List.of(Items.STONE, Items.OAK_LOG, Items.STICK, linker));
        for (SortingTypes type : SortingTypes.VALUES) {
            assertEquals(expected.get(type), sorted(stacks, type, false), type.name());
            List<Item> reversed = new ArrayList<>(expected.get(type));
            java.util.Collections.reverse(reversed);
            assertEquals(reversed, sorted(stacks, type, true), type.name() + " reversed");
        }
    }

    @Test
    void sortingValuePacksTypeInTheLowByteAndReverseInBitEight() {
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.STONE, 5);
        s.put(Setup.CHEST_A, 1, Items.STICK, 20);
        s.put(Setup.CHEST_A, 2, Items.OAK_LOG, 1);
        s.openTerminal();

        // 1 selects the quantity order and 256 reverses it, giving 20, 5, 1. 512 sets bit nine,
        // which changes nothing, so 1 | 512 is ascending 1, 5, 20. 256 alone is type 0 reversed,
        // names from Stone down to Oak Log.
        s.serverMenu().setSorting(1 | 256);
        assertEquals(List.of(Items.STICK, Items.STONE, Items.OAK_LOG), shownItems(s));
        s.serverMenu().setSorting(1 | 512);
        assertEquals(List.of(Items.OAK_LOG, Items.STONE, Items.STICK), shownItems(s));
        s.serverMenu().setSorting(256);
        assertEquals(List.of(Items.STONE, Items.STICK, Items.OAK_LOG), shownItems(s));
    }

    @Test
    void searchPrefixEdgeCases() {
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.STONE, 1);
        s.put(Setup.CHEST_A, 1, Items.OAK_LOG, 1);
        s.put(Setup.CHEST_A, 2, Items.OAK_PLANKS, 1);
        s.put(Setup.CHEST_A, 3, Content.storageLinker.get(), 1);
        s.openTerminal();

        // Plain text matches regardless of case, so STONE finds only stone.
        assertEquals(List.of(Items.STONE), filter(s, "STONE"));
        // @ alone matches every item and @minecraft only the three vanilla items. $ searches tags:
        // minecraft: picks the log and the planks but not stone, LOGS matches regardless of case,
        // and $stone matches nothing.
        assertEquals(4, filter(s, "@").size());
        assertEquals(List.of(Items.OAK_LOG, Items.OAK_PLANKS, Items.STONE), filter(s, "@minecraft"));
        assertEquals(List.of(Items.OAK_LOG, Items.OAK_PLANKS), filter(s, "$minecraft:"));
        assertEquals(List.of(Items.OAK_LOG), filter(s, "$LOGS"));
        assertEquals(List.of(), filter(s, "$stone"));
        assertEquals(List.of(), filter(s, "nothing"));
    }

    @Test
    void snapshotTransactionLimitsExtractsAndPaysOnClose() {
        Game.start();
        // The grid holds two planks and a stick, and the network below offers two planks and five
        // stone.
        SimpleCraftingContainer grid = new SimpleCraftingContainer(3, 3, null);
        grid.setItem(0, new ItemStack(Items.OAK_PLANKS));
        grid.setItem(1, new ItemStack(Items.OAK_PLANKS));
        grid.setItem(2, new ItemStack(Items.STICK));
        List<String> taken = new ArrayList<>();
        // The provider records each extraction as path and amount and returns a copy of the
        // template at that count.
        NetworkCraftingProvider network = new NetworkCraftingProvider() {
            @Override
            public List<StoredItemStack> getAvailableItems() {
                return List.of(stored(Items.OAK_PLANKS, 2), stored(Items.STONE, 5));
            }

            @Override
            public ItemStack extractFromNetwork(ItemStack template, int amount) {
                taken.add(BuiltInRegistries.ITEM.getKey(template.getItem()).getPath() + " x" + amount);
                return template.copyWithCount(amount);
            }
        };

        SnapshotExtractTransaction tx = new SnapshotExtractTransaction(null, network, grid);
        // extract succeeds only for an item both in the grid and in the network, and a third plank
        // fails once the two counted are used.
        assertFalse(tx.extract(new ItemStack(Items.STICK), null), "in the grid, not in the network");
        assertFalse(tx.extract(new ItemStack(Items.STONE), null), "in the network, not in the grid");
        assertTrue(tx.extract(new ItemStack(Items.OAK_PLANKS), null));
        assertTrue(tx.extract(new ItemStack(Items.OAK_PLANKS), null));
        assertFalse(tx.extract(new ItemStack(Items.OAK_PLANKS), null), "past the snapshot count");
        // No extraction reaches the network until close, which takes both planks in a single call
        // for two.
        assertEquals(List.of(), taken);
        tx.close();
        assertEquals(List.of("oak_planks x2"), taken);

        // Closing a transaction that extracted nothing makes no network call.
        new SnapshotExtractTransaction(null, network, grid).close();
        assertEquals(1, taken.size());
    }

    @Test
    void watcherManagerReportsDiffs() {
        Game.start();
        List<String> heard = new ArrayList<>();
        StorageWatcherManager manager = new StorageWatcherManager();
        manager.addWatcher(new IStorageWatcher() {
            @Override
            public void onStorageChanged(StoredItemStack item, long oldCount, long newCount) {
                heard.add(BuiltInRegistries.ITEM.getKey(item.getStack().getItem()).getPath() + " " + oldCount + ">" + newCount);
            }

            @Override
            public void onNetworkInvalidated() {
                heard.add("invalidated");
            }

            @Override
            public void onActiveChanged(boolean active) {
            }
        });

        // updateAndNotify compares the new aggregate with the previous one and reports each
        // changed item with its old and new count.
        manager.updateAndNotify(StoredItemStack.aggregateItems(List.of(new ItemStack(Items.STONE, 5))));
        assertEquals(List.of("stone 0>5"), take(heard));
        manager.updateAndNotify(StoredItemStack.aggregateItems(List.of(new ItemStack(Items.STONE, 7), new ItemStack(Items.STICK, 2))));
        // Sorted so the check holds whatever order the two reports arrive in.
        assertEquals(List.of("stick 0>2", "stone 5>7"), take(heard).stream().sorted().toList());
        manager.updateAndNotify(StoredItemStack.aggregateItems(List.of(new ItemStack(Items.STICK, 2))));
        // An item absent from the new map is reported with a new count of 0.
        assertEquals(List.of("stone 7>0"), take(heard));
        manager.updateAndNotify(StoredItemStack.aggregateItems(List.of(new ItemStack(Items.STICK, 2))));
        // An unchanged map produces no report.
        assertEquals(List.of(), take(heard));
        // The invalidation is heard before the next update, which then reports stick from 0 again
        // as if new.
        manager.invalidateAll();
        manager.updateAndNotify(StoredItemStack.aggregateItems(List.of(new ItemStack(Items.STICK, 2))));
        assertEquals(List.of("invalidated", "stick 0>2"), take(heard));
    }

    @Test
    void payloadCodecsCarryLongQuantitiesEmptyStacksAndCustomData() {
        Game.start();
        ItemStack marked = marked(Items.STONE, 3);
        // 5,000,000,000 is beyond the int range, so the quantity survives only if the codec
        // carries it as a long.
        GridStorageClearPacket clear = roundTrip(new GridStorageClearPacket(List.of(
                new StoredItemStack(marked, 5_000_000_000L), new StoredItemStack(new ItemStack(Items.STICK), 1))));
        assertEquals(2, clear.items().size());
        assertEquals(5_000_000_000L, clear.items().get(0).getQuantity());
        assertTrue(clear.items().get(0).matches(marked));
        assertTrue(clear.items().get(1).matches(new ItemStack(Items.STICK)));

        Map<Integer, Long> quantities = Map.of(0, 3_000_000_000L, 44, 0L, 7, 12L);
        // A zero quantity and a quantity past the int range both round-trip unchanged.
        assertEquals(quantities, roundTrip(new SyncSlotQuantitiesPacket(quantities)).quantities());

        // An empty clicked stack decodes back as empty, with the other fields intact.
        StorageSlotClickPacket empty = roundTrip(new StorageSlotClickPacket(3, ItemStack.EMPTY, 2, true, false));
        assertTrue(empty.clickedStack().isEmpty());
        assertEquals(List.of(3, 2, true, false), List.of(empty.slotIndex(), empty.mouseButton(), empty.isShiftHeld(), empty.isCtrlHeld()));
        StorageSlotClickPacket withData = roundTrip(new StorageSlotClickPacket(44, marked, 1, false, true));
        assertTrue(ItemStack.isSameItemSameComponents(marked, withData.clickedStack()));
        assertEquals(List.of(44, 1, false, true), List.of(withData.slotIndex(), withData.mouseButton(), withData.isShiftHeld(), withData.isCtrlHeld()));
    }

    @Test
    void aggregationSumsByItemAndComponentsAndLeavesInputsAlone() {
        Game.start();
        ItemStack five = new ItemStack(Items.STONE, 5);
        ItemStack marked = marked(Items.STONE, 1);
        marked.setCount(2);
        // Stone 5 and 3 merge into 8, the marked stone stays a separate key with 2, the empty
        // stack is dropped, and the stick counts 1, giving three keys.
        Map<StoredItemStack, StoredItemStack> map = StoredItemStack.aggregateItems(
                List.of(five, new ItemStack(Items.STONE, 3), marked, ItemStack.EMPTY, new ItemStack(Items.STICK)));

        assertEquals(3, map.size());
        // Lookup keys carry quantity 0, so keys match by item and components regardless of
        // quantity.
        assertEquals(8, map.get(stored(Items.STONE, 0)).getQuantity());
        assertEquals(2, map.get(new StoredItemStack(marked, 0)).getQuantity());
        assertEquals(1, map.get(stored(Items.STICK, 0)).getQuantity());
        // The input stack keeps its count of 5 after aggregation.
        assertEquals(5, five.getCount());
        // getActualStack caps 200 at stone's stack size of 64.
        assertEquals(64, stored(Items.STONE, 200).getActualStack().getCount());
    }

    // ---- helpers ----

    private static StoredItemStack stored(Item item, long quantity) {
        return new StoredItemStack(new ItemStack(item), quantity);
    }

    /**
     * Sorts a copy because the List.of input cannot be sorted in place.
     */
    private static List<Item> sorted(List<StoredItemStack> stacks, SortingTypes type, boolean reversed) {
        List<StoredItemStack> copy = new ArrayList<>(stacks);
        copy.sort(type.create(reversed));
        return copy.stream().map(st -> st.getStack().getItem()).toList();
    }

    private static List<Item> filter(Setup s, String text) {
        // Sets the filter on the client menu, then reads back the items the terminal shows.
        s.clientMenu().setSearchFilter(text);
        return shownItems(s);
    }

    /**
     * Returns what was heard since the last call and clears it, so each assertion sees only one
     * update's reports.
     */
    private static List<String> take(List<String> heard) {
        List<String> copy = List.copyOf(heard);
        heard.clear();
        return copy;
    }

    private static ItemStack marked(Item item, int mark) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = new CompoundTag();
        tag.putInt("mark", mark);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** Encodes with the payload's registered codec and decodes it again, checking every byte is read. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(T payload) {
        // Looks up the registration by the payload's own type id and casts it to that payload
        // type.
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
        registration.codec().encode(buf, payload);
        T decoded = registration.codec().decode(buf);
        // Unread bytes would mean the encoder and decoder disagree on the layout.
        assertEquals(0, buf.readableBytes());
        return decoded;
    }
}
