/*
 * Checks the wireless crafting terminal item across linking, opening, refusals and refuelling.
 * linkedTerminal builds a world whose chests are linked but which has no terminal block, then
 * right-clicks the controller with the item. A plain use afterwards opens the terminal menu
 * remotely and spends one fuel. Fuel is read and set on the held stack through the item's static
 * helpers.
 */
package com.galratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratia.item.WirelessCraftingTerminalItem;
import com.galratia.menu.CraftingTerminalMenu;
import com.galratia.screen.CraftingTerminalScreen;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class WirelessTest {
    /** Holds a wireless terminal and right-clicks the controller with it. */
    private static Setup linkedTerminal() {
        Setup s = Setup.linked();
        s.player.hold(new ItemStack(Content.wirelessCraftingTerminal.get()));
        s.player.useOn(Setup.CONTROLLER, Direction.UP);
        return s;
    }

    private static int fuel(Setup s) {
        return WirelessCraftingTerminalItem.getFuel(s.player.held());
    }

    @Test
    void linksOnAControllerAndOpensTheTerminalForOneFuel() {
        Setup s = linkedTerminal();
        // A linked item glows, and its tooltip names the controller position 0, 64, 0 and the
        // starting fuel of 100.
        assertTrue(s.player.lastMessage().contains("Wireless Terminal linked to Storage Controller"), s.player.lastMessage());
        assertTrue(s.player.held().hasFoil());
        List<String> tooltip = s.player.tooltip(s.player.held());
        assertTrue(tooltip.stream().anyMatch(l -> l.contains("Linked to Controller") && l.contains("0, 64, 0")), tooltip.toString());
        assertTrue(tooltip.stream().anyMatch(l -> l.contains("Fuel") && l.contains("100 uses")), tooltip.toString());

        s.put(Setup.CHEST_A, 0, Items.STONE, 7);
        // Opening spends one use, 100 - 1 = 99, and the menu reports itself as wireless while
        // showing the chest's stone.
        s.player.use();
        s.game.tick();
        CraftingTerminalScreen screen = assertInstanceOf(CraftingTerminalScreen.class, s.player.screen());
        assertTrue(screen.getMenu().isWireless());
        assertTrue(s.shown(0).is(Items.STONE));
        assertEquals(99, fuel(s));
    }

    @Test
    void refusesWhenUnlinkedOutOfFuelOrTheControllerIsGone() {
        Setup s = Setup.linked();
        s.player.hold(new ItemStack(Content.wirelessCraftingTerminal.get()));
        // Using an unlinked item only reports that it is not linked.
        s.player.use();
        assertTrue(s.player.lastMessage().contains("not linked"), s.player.lastMessage());
        assertFalse(s.player.held().hasFoil());

        s.player.useOn(Setup.CONTROLLER, Direction.UP);
        // Linked but with zero fuel, a use reports out of fuel.
        WirelessCraftingTerminalItem.setFuel(s.player.held(), 0);
        s.player.use();
        assertTrue(s.player.lastMessage().contains("Out of fuel!"), s.player.lastMessage());

        WirelessCraftingTerminalItem.setFuel(s.player.held(), 5);
        // With the controller broken, a use reports it missing and clears the link; the 5 fuel is
        // kept because nothing opened.
        s.game.breakBlock(Setup.CONTROLLER);
        s.player.use();
        assertTrue(s.player.lastMessage().contains("Linked Storage Controller not found"), s.player.lastMessage());
        assertFalse(WirelessCraftingTerminalItem.isLinked(s.player.held()));
        assertEquals(5, fuel(s));
    }

    @Test
    void redstoneRefuelsTenByHandAndSixteenInTheFuelSlot() {
        Setup s = linkedTerminal();
        // Sneak-use with redstone in the off hand uses up the whole off-hand stack at 10 fuel per
        // item: 100 + 3 × 10 = 130.
        s.player.holdOffhand(new ItemStack(Items.REDSTONE, 3));
        s.player.sneak(true);
        s.player.use();
        s.player.sneak(false);
        assertEquals(130, fuel(s));
        assertTrue(s.player.server.getItemInHand(InteractionHand.OFF_HAND).isEmpty());
        assertTrue(s.player.lastMessage().contains("130 uses"), s.player.lastMessage());

        // A plain use opens the terminal and costs one (129). Redstone clicked into menu slot 55
        // adds 16 fuel per item, 2 × 16 = 32, and the cursor ends empty.
        s.player.use();
        assertEquals(129, fuel(s));
        s.player.give(new ItemStack(Items.REDSTONE, 2));
        s.player.clickSlot(s.slotHolding(Items.REDSTONE), 0);
        s.player.clickSlot(55, 0);
        assertEquals(129 + 32, fuel(s));
        assertEquals(0, s.inventoryCount(Items.REDSTONE));
        assertTrue(((CraftingTerminalMenu) s.player.server.containerMenu).getCarried().isEmpty());
    }
}
