/*
 * Drives a crafting terminal end to end through Setup. Each test builds a world, writes stacks
 * straight into the linked chests, and opens the terminal as the player. Clicks, wheel turns and
 * key presses then go through the player handle. Results are checked two ways: the server's
 * carried stack and the real chest contents, and the list the client menu displays. Menu slots run
 * from 0 for the storage display, and from 46 for the crafting grid.
 */
package com.galratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratia.menu.CraftingTerminalMenu;
import com.galratia.screen.CraftingTerminalScreen;
import com.galratia.screen.widget.SortingDirectionSideButtonWidget;
import com.galratia.screen.widget.SortingTypeSideButtonWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Keyboard;
import standin.PlayerHandle;

class TerminalTest {
    /**
     * Keyboard's shift and control flags are static fields, so a test that ends with one held
     * would change how clicks behave in the next test; clearing both after every test keeps tests
     * independent.
     */
    @AfterEach
    void releaseKeys() {
        Keyboard.shift = false;
        Keyboard.control = false;
    }

    @Test
    void openingShowsTheNetworkSummedOverStorages() {
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.STONE, 10);
        s.put(Setup.CHEST_B, 3, Items.STONE, 7);
        s.put(Setup.CHEST_B, 4, Items.OAK_LOG, 2);

        s.openTerminal();

        // Stone spread over two chests and one log stack make two distinct types, so the menu
        // reports two entries.
        assertEquals(2, s.clientMenu().getClientItemCount());
        long stone = -1;
        for (int i = 0; i < 2; i++) {
            if (s.shown(i).is(Items.STONE)) {
                stone = s.clientMenu().getClientQuantity(i);
            }
        }
        // The stone entry's quantity is the sum across both storages, 10 + 7 = 17, and that total
        // is also drawn as text on the screen.
        assertEquals(17, stone);
        assertTrue(s.player.render().drawn.stream().anyMatch(d -> "17".equals(d.text())));
    }

    @Test
    void unlinkedTerminalOpensEmpty() {
        // The chests are placed but no linker is used, so the terminal has no network even though
        // chest A holds stone.
        Setup s = Setup.blocks();
        s.game.place(Setup.TERMINAL, Content.craftingTerminal.get());
        s.put(Setup.CHEST_A, 0, Items.STONE, 10);

        // The screen still opens; it just lists nothing.
        assertNotNull(s.openTerminal());

        assertEquals(0, s.clientMenu().getClientItemCount());
        assertTrue(s.shown(0).isEmpty());
    }

    @Test
    void clickingStorageSlotsTakesAndPuts() {
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.STONE, 64);
        s.put(Setup.CHEST_A, 1, Items.STONE, 16);
        s.openTerminal();

        // Left-click with an empty hand takes one full stack: 64 carried, leaving 16 of the 80 in
        // storage.
        s.player.clickSlot(0, 0);
        assertCarried(s, Items.STONE, 64);
        assertEquals(16, net(s, Items.STONE));
        // Right-click while carrying puts back a single item: 63 carried, 17 stored.
        s.player.clickSlot(0, 1);
        assertCarried(s, Items.STONE, 63);
        assertEquals(17, net(s, Items.STONE));
        // Left-click while carrying puts the whole carried stack back, restoring 80.
        s.player.clickSlot(0, 0);
        assertTrue(s.serverMenu().getCarried().isEmpty());
        assertEquals(80, net(s, Items.STONE));
        // Right-click with an empty hand takes just one item; the next left-click returns it.
        s.player.clickSlot(0, 1);
        assertCarried(s, Items.STONE, 1);
        s.player.clickSlot(0, 0);

        // With shift held, left-click moves a full stack of 64 straight into the inventory and
        // right-click moves one more, leaving 80 - 65 = 15 stored.
        s.player.shift(true);
        s.player.clickSlot(0, 0);
        assertEquals(64, s.inventoryCount(Items.STONE));
        s.player.clickSlot(0, 1);
        assertEquals(65, s.inventoryCount(Items.STONE));
        assertEquals(15, net(s, Items.STONE));
        s.player.shift(false);

        // Button 2 does nothing in survival; once instabuild is on it puts a full 64 on the cursor
        // while storage stays at 15, so that stack is not drawn from the chests.
        s.player.clickSlot(0, 2);
        assertTrue(s.serverMenu().getCarried().isEmpty());
        s.player.server.getAbilities().instabuild = true;
        s.player.clickSlot(0, 2);
        assertCarried(s, Items.STONE, 64);
        assertEquals(15, net(s, Items.STONE));
    }

    @Test
    void shiftClickingAnInventorySlotPutsTheStackInTheNetwork() {
        Setup s = Setup.network();
        s.openTerminal();
        s.player.give(new ItemStack(Items.OAK_LOG, 20));

        // Shift-click on an inventory slot sends all 20 logs into the chests at once.
        s.player.shift(true);
        s.player.clickSlot(invSlot(s, Items.OAK_LOG), 0);

        assertEquals(20, net(s, Items.OAK_LOG));
        assertEquals(0, s.inventoryCount(Items.OAK_LOG));
    }

    @Test
    void shiftWheelInsertsAndExtractsAndReleaseResorts() {
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.STONE, 10);
        s.put(Setup.CHEST_A, 1, Items.OAK_LOG, 11);
        CraftingTerminalScreen screen = s.openTerminal();
        s.player.give(new ItemStack(Items.STONE, 5));
        // One press of the type button switches to quantity order, which lists ascending: stone 10
        // before log 11.
        press(s, widget(screen, SortingTypeSideButtonWidget.class)); // by quantity
        assertEquals(List.of(Items.STONE, Items.OAK_LOG), shownItems(s));

        // With shift held, wheel up over an entry inserts one item from the inventory and wheel
        // down extracts one: stone goes 10 to 11 and back while the inventory goes 5 to 4 and
        // back.
        s.player.shift(true);
        s.player.scrollOverSlot(slotOf(s, Items.STONE), 1);
        assertEquals(11, net(s, Items.STONE));
        assertEquals(4, s.inventoryCount(Items.STONE));
        s.player.scrollOverSlot(slotOf(s, Items.STONE), -1);
        assertEquals(10, net(s, Items.STONE));
        assertEquals(5, s.inventoryCount(Items.STONE));

        // Two extractions drop the log to 9, below stone's 10, yet the order stays fixed while
        // shift is down; releasing shift re-sorts with the log first.
        s.player.scrollOverSlot(slotOf(s, Items.OAK_LOG), -1);
        s.player.scrollOverSlot(slotOf(s, Items.OAK_LOG), -1);
        assertEquals(9, net(s, Items.OAK_LOG));
        assertEquals(List.of(Items.STONE, Items.OAK_LOG), shownItems(s));

        s.player.releaseShift();
        assertEquals(List.of(Items.OAK_LOG, Items.STONE), shownItems(s));
    }

    @Test
    void sortButtonsCycleAndFlipAndTheChoiceIsKeptPerPlayer() {
        Setup s = Setup.network();
        Item linker = Content.storageLinker.get();
        s.put(Setup.CHEST_A, 0, Items.STONE, 5);
        s.put(Setup.CHEST_A, 1, Items.STICK, 20);
        s.put(Setup.CHEST_B, 0, Items.OAK_LOG, 1);
        s.put(Setup.CHEST_B, 1, linker, 3);
        CraftingTerminalScreen screen = s.openTerminal();
        SortingTypeSideButtonWidget type = widget(screen, SortingTypeSideButtonWidget.class);

        // The default order is by name; each type press then steps to quantity (log 1, linker 3,
        // stone 5, stick 20), then mod, which puts the linker ahead of the vanilla items, then id.
        assertEquals(List.of(Items.OAK_LOG, Items.STICK, Items.STONE, linker), shownItems(s));
        press(s, type);
        assertEquals(List.of(Items.OAK_LOG, linker, Items.STONE, Items.STICK), shownItems(s));
        press(s, type);
        assertEquals(List.of(linker, Items.OAK_LOG, Items.STICK, Items.STONE), shownItems(s));
        press(s, type);
        assertEquals(List.of(Items.STONE, Items.OAK_LOG, Items.STICK, linker), shownItems(s));
        // The direction button reverses the id order.
        press(s, widget(screen, SortingDirectionSideButtonWidget.class));
        List<Item> idReversed = List.of(linker, Items.STICK, Items.OAK_LOG, Items.STONE);
        assertEquals(idReversed, shownItems(s));
        // sorting holds the type in its low bits (3 for id) plus 256 for the reversed direction;
        // another type press wraps the type to 0 and keeps the 256, giving name order reversed.
        assertEquals(3 | 256, s.serverMenu().sorting);
        press(s, type);
        assertEquals(256, s.serverMenu().sorting);
        assertEquals(List.of(linker, Items.STONE, Items.STICK, Items.OAK_LOG), shownItems(s));
        // Three more presses bring the type back round to id, with the direction still reversed.
        press(s, type);
        press(s, type);
        press(s, type);

        // The choice survives closing the menu, and also a save and reload of the world.
        s.player.closeMenu();
        s.openTerminal();
        assertEquals(idReversed, shownItems(s));
        s.game.saveAndReload();
        s.openTerminal();
        assertEquals(idReversed, shownItems(s));

        // A second player opening the same terminal gets sorting 0 and name order with the oak log
        // first, so the setting is kept per player rather than on the block.
        PlayerHandle alex = s.game.join("Alex");
        alex.useOn(Setup.TERMINAL, Direction.UP);
        s.game.tick();
        CraftingTerminalMenu alexMenu = (CraftingTerminalMenu) alex.client.containerMenu;
        assertEquals(0, alexMenu.sorting);
        assertEquals(Items.OAK_LOG, alexMenu.storageSlots.get(0).getDisplayStack().getItem());
    }

    @Test
    void searchMatchesNameIdModNameAndTag() {
        Setup s = Setup.network();
        Item linker = Content.storageLinker.get();
        s.put(Setup.CHEST_A, 0, Items.STONE, 1);
        s.put(Setup.CHEST_A, 1, Items.STICK, 1);
        s.put(Setup.CHEST_A, 2, Items.OAK_LOG, 1);
        s.put(Setup.CHEST_A, 3, Items.OAK_PLANKS, 1);
        s.put(Setup.CHEST_A, 4, Items.REDSTONE, 1);
        s.put(Setup.CHEST_A, 5, linker, 1);
        s.openTerminal();

        // Plain text matches the display name and text with a colon matches item ids. @ matches
        // the mod and # matches tags, but #minecraft finds nothing, so a tag's namespace alone
        // does not match. $planks picks only the planks, and empty text shows all six.
        assertEquals(List.of(Items.REDSTONE), search(s, "dust"));
        assertEquals(List.of(Items.STICK, Items.STONE), search(s, "minecraft:st"));
        assertEquals(List.of(linker), search(s, "@galratia"));
        assertEquals(List.of(Items.OAK_LOG), search(s, "#log"));
        assertEquals(List.of(), search(s, "#minecraft"));
        assertEquals(List.of(Items.OAK_PLANKS), search(s, "$planks"));
        assertEquals(6, search(s, "").size());
    }

    @Test
    void wheelOverTheListScrollsPastFortyFiveTypes() {
        Setup s = Setup.network();
        // Each stone carries a different mark in its custom data, so the 50 stacks count as 50
        // distinct types: 27 in chest A and 23 in chest B.
        for (int i = 0; i < 50; i++) {
            s.chest(i < 27 ? Setup.CHEST_A : Setup.CHEST_B).setItem(i % 27, marked(Items.STONE, i));
        }
        s.openTerminal();
        assertEquals(50, s.clientMenu().getClientItemCount());
        // Only 45 display slots exist, so five types are hidden at first.
        Set<Integer> before = shownMarks(s);
        assertEquals(45, before.size());

        // One notch down over the list advances the view by nine entries, leaving 50 - 9 = 41
        // filled slots with slot 41 empty; together with the first view that covers all 50 marks,
        // and one notch up restores the first view.
        s.player.scrollOverSlot(0, -1);

        Set<Integer> after = shownMarks(s);
        assertEquals(41, after.size());
        assertTrue(s.shown(41).isEmpty());
        after.addAll(before);
        assertEquals(50, after.size());
        s.player.scrollOverSlot(0, 1);
        assertEquals(before, shownMarks(s));
    }

    @Test
    void gridMovesAndClearButton() {
        Setup s = Setup.network();
        CraftingTerminalScreen screen = s.openTerminal();
        s.player.give(new ItemStack(Items.OAK_PLANKS, 10));
        int inv = invSlot(s, Items.OAK_PLANKS);
        // Picks up all 10 planks and right-clicks one into each of grid slots 46 to 50, then drops
        // the remaining 5 back into the inventory slot.
        s.player.clickSlot(inv, 0);
        for (int grid = 46; grid <= 50; grid++) {
            s.player.clickSlot(grid, 1);
        }
        s.player.clickSlot(inv, 0);

        // With control held, a grid click moves the slot's item out: button 0 sends it to the
        // network, button 1 to the inventory (5 + 1 = 6), button 2 to the network again (net 2).
        s.player.control(true);
        s.player.clickSlot(46, 0);
        assertEquals(1, net(s, Items.OAK_PLANKS));
        assertTrue(s.serverMenu().getSlot(46).getItem().isEmpty());
        s.player.clickSlot(47, 1);
        assertEquals(6, s.inventoryCount(Items.OAK_PLANKS));
        assertEquals(1, net(s, Items.OAK_PLANKS));
        s.player.clickSlot(48, 2);
        assertEquals(2, net(s, Items.OAK_PLANKS));
        s.player.control(false);

        // The x button empties the whole grid into the network: the two planks left in slots 49
        // and 50 bring the total to 4.
        clearGrid(s, screen);
        assertEquals(4, net(s, Items.OAK_PLANKS));
        for (int grid = 46; grid <= 54; grid++) {
            assertTrue(s.serverMenu().getSlot(grid).getItem().isEmpty());
        }
    }

    @Test
    void clearingTheGridKeepsWhatTheNetworkCannotTake() {
        // Without a network there is nowhere to put the grid's items, so all 3 planks stay in slot
        // 46.
        Setup unlinked = Setup.blocks();
        unlinked.game.place(Setup.TERMINAL, Content.craftingTerminal.get());
        CraftingTerminalScreen screen = unlinked.openTerminal();
        unlinked.putInGrid(new ItemStack(Items.OAK_PLANKS, 3));
        clearGrid(unlinked, screen);
        assertEquals(3, unlinked.serverMenu().getSlot(46).getItem().getCount());

        Setup s = Setup.network();
        // Every chest slot is full of stone except chest A's slot 0, overwritten with 60 planks,
        // so the network has room for only 64 - 60 = 4 more planks; of the 12 in the grid, 8 stay
        // behind.
        s.fillChestsWithStone();
        s.put(Setup.CHEST_A, 0, Items.OAK_PLANKS, 60);
        screen = s.openTerminal();
        s.putInGrid(new ItemStack(Items.OAK_PLANKS, 12));
        clearGrid(s, screen);
        assertEquals(64, net(s, Items.OAK_PLANKS));
        assertEquals(8, s.serverMenu().getSlot(46).getItem().getCount());
    }

    @Test
    void changesInALinkedChestShowWithinTwentyTicks() {
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.STONE, 10);
        s.openTerminal();

        // The chest is changed directly, not through the terminal; within 20 ticks the client list
        // picks up the new log and the reduced stone.
        s.put(Setup.CHEST_A, 5, Items.OAK_LOG, 7);
        s.put(Setup.CHEST_A, 0, Items.STONE, 4);
        s.game.tick(20);
        assertEquals(List.of(Items.OAK_LOG, Items.STONE), shownItems(s));

        // Emptying the stone slot removes its entry. The log moves to slot 0 with quantity 7, and
        // a click there takes all 7, so the server acts on the refreshed list too.
        s.chest(Setup.CHEST_A).setItem(0, ItemStack.EMPTY);
        s.game.tick(20);
        assertEquals(List.of(Items.OAK_LOG), shownItems(s));
        assertEquals(7, s.clientMenu().getClientQuantity(0), "quantity drawn for the oak log");
        s.player.clickSlot(0, 0);
        assertCarried(s, Items.OAK_LOG, 7);
    }

    // ---- helpers ----

    static long net(Setup s, Item item) {
        // Counts what the two chests actually hold, independent of anything the terminal reports.
        return s.count(Setup.CHEST_A, item) + s.count(Setup.CHEST_B, item);
    }

    static List<Item> shownItems(Setup s) {
        // Reads display slots in order and stops at the first empty one or after 45, so the list
        // follows the screen's current sort.
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 45 && !s.shown(i).isEmpty(); i++) {
            items.add(s.shown(i).getItem());
        }
        return items;
    }

    static int slotOf(Setup s, Item item) {
        // Index in the current display order, or -1 when the item is not shown.
        return shownItems(s).indexOf(item);
    }

    /** The terminal menu slot (55..90) of the player's inventory that holds the item. */
    static int invSlot(Setup s, Item item) {
        for (int i = 55; i <= 90; i++) {
            if (s.serverMenu().getSlot(i).getItem().is(item)) {
                return i;
            }
        }
        throw new AssertionError("no " + item + " in the inventory");
    }

    private static void assertCarried(Setup s, Item item, int count) {
        // Checks the server menu's cursor stack, not the client's.
        ItemStack carried = s.serverMenu().getCarried();
        assertTrue(carried.is(item), "carried " + carried);
        assertEquals(count, carried.getCount());
    }

    private static void clearGrid(Setup s, CraftingTerminalScreen screen) {
        // The clear button is found as the first Button child whose message reads x.
        click(s, screen.children().stream().filter(c -> c instanceof Button b && "x".equals(b.getMessage().getString()))
                .map(c -> (Button) c).findFirst().orElseThrow());
    }

    private static <T> T widget(CraftingTerminalScreen screen, Class<T> type) {
        // Returns the first child widget of the requested type and throws if the screen has none.
        return screen.children().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static void click(Setup s, AbstractWidget widget) {
        // Clicks the widget's centre with button 0 through the player's click path, so the screen
        // routes the click as it would a real one.
        s.player.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
    }

    /** Clicks a side button and lets a tick pass so the client menu learns the new sorting. */
    private static void press(Setup s, AbstractWidget widget) {
        click(s, widget);
        s.game.tick();
    }

    private static List<Item> search(Setup s, String text) {
        // Presses key 259 once for each character already in the search box, then types the new
        // text and reads back the filtered list.
        for (int n = searchText(s).length(); n > 0; n--) {
            s.player.pressKey(259);
        }
        s.player.type(text);
        return shownItems(s);
    }

    private static String searchText(Setup s) {
        return widget((CraftingTerminalScreen) s.player.screen(), EditBox.class).getValue();
    }

    private static ItemStack marked(Item item, int mark) {
        // Stacks of one item with different custom data are listed as separate entries, which lets
        // a single item fill many display slots.
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = new CompoundTag();
        tag.putInt("mark", mark);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    private static Set<Integer> shownMarks(Setup s) {
        Set<Integer> marks = new HashSet<>();
        // Collects the mark of every filled display slot; empty slots have no custom data and are
        // skipped.
        for (int i = 0; i < 45; i++) {
            CustomData data = s.shown(i).get(DataComponents.CUSTOM_DATA);
            if (data != null) {
                marks.add(data.copyTag().getInt("mark"));
            }
        }
        return marks;
    }
}
