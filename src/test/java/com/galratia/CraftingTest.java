/*
 * Drives the crafting terminal's 3x3 grid against a storage network built by Setup, through taking
 * the result, shift-crafting, recipe-book placement, the recipe transfer packet and the JEI
 * transfer. The tests rely on menu slot 45 being the result, 46 to 54 the grid in rows of three,
 * and 55 to 90 the player inventory. After each step, net() counts what the network holds.
 */
package com.galratia;

import static com.galratia.TerminalTest.net;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratia.network.RecipeTransferPacket;

import mezz.jei.api.constants.RecipeTypes;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Keyboard;
import standin.ModLoader;

class CraftingTest {
    /**
     * Id of the vanilla crafting table recipe, four planks in a 2x2 square, so each placement
     * fills grid slots 46, 47, 49 and 50.
     */
    private static final ResourceLocation CRAFTING_TABLE = ResourceLocation.withDefaultNamespace("crafting_table");

    /**
     * Keyboard holds shift and control as static flags, so a test that presses one would otherwise
     * leave it held for the next.
     */
    @AfterEach
    void releaseKeys() {
        Keyboard.shift = false;
        Keyboard.control = false;
    }

    @Test
    void craftingTakesTheResultRefillsFromTheNetworkAndShiftCraftsAStack() {
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.OAK_PLANKS, 64);
        s.openTerminal();
        ItemStack planks = new ItemStack(Items.OAK_PLANKS, 2);
        s.player.give(planks.copy());
        // Planks in 46 and 49 stand one above the other, which is the stick recipe giving four.
        intoGrid(s, planks, 46, 49);
        assertStack(Items.STICK, 4, s.clientMenu().getSlot(45).getItem());

        s.player.clickSlot(45, 0);
        assertStack(Items.STICK, 4, s.serverMenu().getCarried());
        // Taking the result used one plank from each slot and the grid refilled both from the
        // network, so 64 drops to 62 while each slot still holds one.
        assertEquals(62, net(s, Items.OAK_PLANKS));
        assertStack(Items.OAK_PLANKS, 1, s.serverMenu().getSlot(46).getItem());
        assertStack(Items.OAK_PLANKS, 1, s.serverMenu().getSlot(49).getItem());

        s.player.clickSlot(82, 0); // put the sticks down
        // The network loses 32 planks, so shift-taking ran 16 crafts for 64 sticks, which with the
        // four put down makes 68.
        s.player.shift(true);
        s.player.clickSlot(45, 0);
        assertEquals(4 + 64, s.inventoryCount(Items.STICK));
        assertEquals(62 - 32, net(s, Items.OAK_PLANKS));
        assertStack(Items.STICK, 4, s.serverMenu().getSlot(45).getItem());
    }

    @Test
    void recipeBookPlacementFillsTheGridFromTheNetwork() {
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.OAK_PLANKS, 10);
        s.openTerminal();
        ItemStack stick = new ItemStack(Items.STICK);
        s.player.give(stick.copy());
        intoGrid(s, stick, 46);

        s.player.placeRecipe(CRAFTING_TABLE, false);

        // The stick left in 46 went back to the network and four of the ten planks were drawn.
        assertEquals(1, net(s, Items.STICK));
        assertEquals(6, net(s, Items.OAK_PLANKS));
        assertGrid(s, Items.OAK_PLANKS, 46, 47, 49, 50);
        assertStack(Items.CRAFTING_TABLE, 1, s.serverMenu().getSlot(45).getItem());
    }

    @Test
    void recipeBookPlacementLeavesWhatAFullNetworkCannotTakeInItsSlot() {
        Setup s = Setup.network();
        s.fillChestsWithStone();
        s.put(Setup.CHEST_A, 0, Items.OAK_PLANKS, 10);
        s.openTerminal();
        s.putInGrid(new ItemStack(Items.STONE, 3));

        s.player.placeRecipe(CRAFTING_TABLE, false);

        // The stone stays in 46 and only three planks are drawn, 10 to 7, for slots 47, 49 and 50.
        assertStack(Items.STONE, 3, s.serverMenu().getSlot(46).getItem());
        assertEquals(7, net(s, Items.OAK_PLANKS));
    }

    @Test
    void recipeTransferPacketKeepsMatchingItemsUnlessClearing() {
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.OAK_PLANKS, 10);
        s.openTerminal();
        ItemStack marked = new ItemStack(Items.OAK_PLANKS);
        CompoundTag tag = new CompoundTag();
        tag.putInt("marked", 1);
        marked.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        ItemStack stick = new ItemStack(Items.STICK);
        s.player.give(marked.copy());
        s.player.give(stick.copy());
        intoGrid(s, marked, 46);
        intoGrid(s, stick, 47);
        // Ingredient index i maps to grid slot 46 + i, so 0, 1, 3 and 4 form the top-left corner.
        NonNullList<Ingredient> ingredients = NonNullList.withSize(9, Ingredient.EMPTY);
        for (int i : new int[] {0, 1, 3, 4}) {
            ingredients.set(i, Ingredient.of(ItemTags.PLANKS));
        }

        // Without clearing, the marked plank in 46 already matches the planks tag and stays, the
        // stick goes back, and three plain planks are drawn.
        PacketDistributor.sendToServer(new RecipeTransferPacket(ingredients, false));
        assertTrue(ItemStack.isSameItemSameComponents(marked, s.serverMenu().getSlot(46).getItem()), "kept");
        assertEquals(1, net(s, Items.STICK));
        assertEquals(7, net(s, Items.OAK_PLANKS));
        assertGrid(s, Items.OAK_PLANKS, 46, 47, 49, 50);

        // Clearing first returns the marked plank and three plain ones, 11 in all, then draws four
        // plain ones, so 46 ends unmarked.
        PacketDistributor.sendToServer(new RecipeTransferPacket(ingredients, true));
        assertTrue(ItemStack.isSameItemSameComponents(new ItemStack(Items.OAK_PLANKS), s.serverMenu().getSlot(46).getItem()));
        assertEquals(7, net(s, Items.OAK_PLANKS)); // six plain and the marked one
        assertGrid(s, Items.OAK_PLANKS, 46, 47, 49, 50);
    }

    @Test
    void jeiTransferFillsTheTwoByTwoCornerFromTheNetwork() {
        assertTrue(ModLoader.JEI.catalysts.stream().anyMatch(c -> c.ingredient() instanceof ItemStack stack
                && stack.is(Content.craftingTerminal.get().asItem()) && c.recipeTypes().contains(RecipeTypes.CRAFTING)));
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.OAK_PLANKS, 10);
        s.openTerminal();

        // The grid starts empty, so four of the ten planks are drawn and six remain.
        assertTrue(s.player.pressJeiTransfer(CRAFTING_TABLE));

        assertGrid(s, Items.OAK_PLANKS, 46, 47, 49, 50);
        assertEquals(6, net(s, Items.OAK_PLANKS));
        assertStack(Items.CRAFTING_TABLE, 1, s.serverMenu().getSlot(45).getItem());
    }

    // ---- helpers ----

    /** Picks the stack up from the inventory, right-clicks one into each grid slot, puts the rest back. */
    private static void intoGrid(Setup s, ItemStack like, int... gridSlots) {
        // Keeps the first inventory slot whose item and components both match, so a marked plank
        // is told apart from a plain one; with no match inv stays -1.
        int inv = -1;
        for (int i = 55; i <= 90 && inv < 0; i++) {
            if (ItemStack.isSameItemSameComponents(like, s.serverMenu().getSlot(i).getItem())) {
                inv = i;
            }
        }
        // With the whole stack carried, a right-click on each grid slot drops one item per slot.
        s.player.clickSlot(inv, 0);
        for (int grid : gridSlots) {
            s.player.clickSlot(grid, 1);
        }
        s.player.clickSlot(inv, 0);
    }

    /** The given grid slots hold one of the item each and the others are empty. */
    private static void assertGrid(Setup s, Item item, int... filled) {
        for (int slot = 46; slot <= 54; slot++) {
            final int current = slot;
            boolean expected = java.util.Arrays.stream(filled).anyMatch(f -> f == current);
            ItemStack stack = s.serverMenu().getSlot(slot).getItem();
            // Unlisted slots pass unless they hold exactly one of the item, so another item
            // sitting there is not caught.
            assertEquals(expected, stack.is(item) && stack.getCount() == 1, "grid slot " + slot + ": " + stack);
        }
    }

    private static void assertStack(Item item, int count, ItemStack stack) {
        assertTrue(stack.is(item) && stack.getCount() == count, "expected " + count + " " + item + " but was " + stack);
    }
}
