/*
 * Checks the storage controller end to end through a scripted world setup. The tests cover the
 * order in which insertion picks between two linked chests, the slots spanning both chests,
 * sneak-using with a backpack to deposit its contents, the menu's upgrade slot, range upgrade
 * tiers, and links being removed when blocks are broken.
 */
package com.galratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratia.block.entity.StorageControllerBlockEntity;
import com.galratia.menu.StorageControllerMenu;
import com.galratia.screen.StorageControllerScreen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

import standin.BackpackItem;
import standin.ModLoader;

class ControllerTest {
    private static final BlockPos A = Setup.CHEST_A;
    private static final BlockPos B = Setup.CHEST_B;

    private static ItemStack backpack() {
        // The backpack comes from a namespace other than the vanilla one, so it counts as "other
        // mods' items" next to stone.
        return new ItemStack(BuiltInRegistries.ITEM.get(ModLoader.BACKPACK_ID));
    }

    /** Both chests linked (A first), the given stacks in slot 1 of each, then 'stone' stone inserted through the controller. */
    private static Setup insert(ItemStack inA, ItemStack inB, int stone) {
        Setup s = Setup.linked();
        s.chest(A).setItem(1, inA);
        s.chest(B).setItem(1, inB);
        // Every insert has to be fully accepted; a remainder fails the test.
        assertTrue(s.handler(Setup.CONTROLLER).insertItem(0, new ItemStack(Items.STONE, stone), false).isEmpty());
        return s;
    }

    @Test
    void insertFollowsTheFivePasses() {
        // 1: partial stacks of the item fill first, in every storage, before any empty slot
        Setup s = insert(new ItemStack(Items.STONE, 60), new ItemStack(Items.STONE, 60), 8);
        // Eight stone fill the two 60-stacks by four each, reaching 64 in both chests before any
        // empty slot is used.
        assertEquals(List.of(64, 64), List.of(s.count(A, Items.STONE), s.count(B, Items.STONE)));
        // 2: a storage holding the item beats one holding the same mod's items
        s = insert(new ItemStack(Items.OAK_LOG), new ItemStack(Items.STONE, 64), 10);
        // Chest B already has a full stack of stone, so all 10 new stone go into a fresh slot
        // there, making 74.
        assertEquals(List.of(0, 74), List.of(s.count(A, Items.STONE), s.count(B, Items.STONE)));
        // 3: a storage with the same mod's items beats one with only other mods' items
        s = insert(backpack(), new ItemStack(Items.OAK_LOG), 10);
        // Oak log shares stone's namespace and the backpack does not, so chest B wins.
        assertEquals(List.of(0, 10), List.of(s.count(A, Items.STONE), s.count(B, Items.STONE)));
        // 4: a storage with other mods' items beats an empty one
        s = insert(ItemStack.EMPTY, backpack(), 10);
        assertEquals(List.of(0, 10), List.of(s.count(A, Items.STONE), s.count(B, Items.STONE)));
        // 5: otherwise the first empty storage takes it all
        s = insert(ItemStack.EMPTY, ItemStack.EMPTY, 10);
        // With both chests empty, the first linked chest takes all 10.
        assertEquals(List.of(10, 0), List.of(s.count(A, Items.STONE), s.count(B, Items.STONE)));
    }

    @Test
    void slotsSpanTheStoragesForCountAndExtract() {
        Setup s = Setup.linked();
        s.put(A, 0, Items.STONE, 10);
        s.put(B, 2, Items.OAK_LOG, 5);
        IItemHandler handler = s.handler(Setup.CONTROLLER);
        // Two chests of 27 slots each. Slots 0-26 are chest A and slots 27-53 are chest B, since A
        // is linked first.
        assertEquals(54, handler.getSlots());
        // Slot 27 + 2 is chest B's slot 2, which holds 5 oak logs; taking 3 leaves 2.
        ItemStack taken = handler.extractItem(27 + 2, 3, false);
        assertTrue(taken.is(Items.OAK_LOG));
        assertEquals(3, taken.getCount());
        assertEquals(2, s.count(B, Items.OAK_LOG));
        assertEquals(4, handler.extractItem(0, 4, false).getCount());
        assertEquals(6, s.count(A, Items.STONE));
    }

    @Test
    void sneakUseWithABackpackDepositsItsContents() {
        Setup s = Setup.linked();
        ItemStack backpack = backpack();
        ItemStackHandler contents = BackpackItem.contents(backpack);
        contents.setStackInSlot(0, new ItemStack(Items.STONE, 20));
        contents.setStackInSlot(4, new ItemStack(Items.OAK_LOG, 5));
        s.player.hold(backpack);
        s.sneakUse(Setup.CONTROLLER);
        // The two filled backpack slots give two deposited stacks.
        assertTrue(s.player.lastMessage().contains("Deposited 2 stack(s)"), s.player.lastMessage());
        // Totals are summed over both chests because the test does not care which chest takes each
        // item.
        assertEquals(20, s.count(A, Items.STONE) + s.count(B, Items.STONE));
        assertEquals(5, s.count(A, Items.OAK_LOG) + s.count(B, Items.OAK_LOG));
        assertTrue(BackpackItem.contents(s.player.held()).getStackInSlot(0).isEmpty());

        // Without links, nothing can be deposited and the backpack keeps all 20 stone.
        Setup unlinked = Setup.blocks();
        ItemStack full = backpack();
        BackpackItem.contents(full).setStackInSlot(0, new ItemStack(Items.STONE, 20));
        unlinked.player.hold(full);
        unlinked.sneakUse(Setup.CONTROLLER);
        assertTrue(unlinked.player.lastMessage().contains("No items could be deposited"), unlinked.player.lastMessage());
        assertEquals(20, BackpackItem.contents(unlinked.player.held()).getStackInSlot(0).getCount());
    }

    @Test
    void emptyHandOpensTheMenuWhoseSlotTakesOnlyRangeUpgrades() {
        Setup s = Setup.blocks();
        s.player.hold(ItemStack.EMPTY);
        // Using the controller with an empty hand opens the screen on the client and the menu on
        // the server.
        s.player.useOn(Setup.CONTROLLER, Direction.UP);
        assertInstanceOf(StorageControllerScreen.class, s.player.screen());
        assertInstanceOf(StorageControllerMenu.class, s.player.server.containerMenu);

        s.player.give(new ItemStack(Items.STONE));
        int stone = s.slotHolding(Items.STONE);
        s.player.clickSlot(stone, 0);
        // Stone is rejected by the upgrade slot, so it stays on the cursor and slot 0 remains
        // empty.
        s.player.clickSlot(0, 0);
        assertTrue(s.controller().getUpgradeHandler().getStackInSlot(0).isEmpty());
        assertTrue(s.player.server.containerMenu.getCarried().is(Items.STONE));
        // Putting the stone back leaves the cursor empty for the steps that follow.
        s.player.clickSlot(stone, 0);

        s.installUpgrade(Content.rangeUpgradeTier2.get());
        assertTrue(s.controller().getUpgradeHandler().getStackInSlot(0).is(Content.rangeUpgradeTier2.get()));
        s.bindLinker();
        // A tier 2 upgrade gives a 4x multiplier, so the base range of 8 becomes 32 blocks.
        assertTrue(s.player.lastMessage().contains("32 blocks, 4x"), s.player.lastMessage());
    }

    @Test
    void upgradeTiersGiveTheirMultiplierAndTooltip() {
        List<Item> tiers = List.of(Content.rangeUpgradeTier1.get(), Content.rangeUpgradeTier2.get(),
                Content.rangeUpgradeTier3.get(), Content.rangeUpgradeTier4.get());
        int[] multipliers = {2, 4, 16, 32};
        for (int i = 0; i < 4; i++) {
            int m = multipliers[i];
            Setup s = Setup.blocks();
            s.installUpgrade(tiers.get(i));
            s.bindLinker();
            // The range reported is 8 times the multiplier; for example, tier 3 gives 128 blocks
            // at 16x.
            assertTrue(s.player.lastMessage().contains(8 * m + " blocks, " + m + "x"), s.player.lastMessage());
            ItemStack upgrade = new ItemStack(tiers.get(i));
            List<String> tooltip = s.player.tooltip(upgrade);
            assertTrue(tooltip.containsAll(List.of("Range multiplier: " + m + "x", "Tier " + (i + 1))), tooltip.toString());
            assertEquals(1, upgrade.getMaxStackSize());
        }
        Setup s = Setup.blocks();
        s.player.give(new ItemStack(tiers.get(0), 3));
        // Upgrades have a maximum stack size of 1, so three given at once end up as three single
        // stacks.
        assertEquals(3, s.player.server.getInventory().items.stream().filter(stack -> stack.is(tiers.get(0)) && stack.getCount() == 1).count());
    }

    @Test
    void breakingBlocksDropsTheirLinks() {
        Setup s = Setup.network();
        BlockPos extender = new BlockPos(0, 64, -3);
        s.linkExtender(extender);
        // After the reload, the terminal knows only its saved controller position, which tests the
        // lookup done on removal.
        s.game.saveAndReload(); // the terminal is not opened again before it is broken
        StorageControllerBlockEntity controller = s.controller();
        assertEquals(List.of(Setup.TERMINAL), controller.getLinkedTerminals());
        assertEquals(List.of(extender), controller.getLinkedExtenders());

        s.game.breakBlock(Setup.TERMINAL);
        assertTrue(controller.getLinkedTerminals().isEmpty());
        s.game.breakBlock(extender);
        assertTrue(controller.getLinkedExtenders().isEmpty());
        // Breaking the terminal and the extender leaves both storage links in place.
        assertEquals(2, controller.getLinkedStorageCount());
        s.game.breakBlock(Setup.CONTROLLER);
        // Breaking the controller clears its storage links on the instance that was held before.
        assertEquals(0, controller.getLinkedStorageCount());
    }
}
