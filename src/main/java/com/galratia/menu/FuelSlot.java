/*
 * A slot that accepts only redstone and, whenever its contents change, turns the whole stack into
 * fuel on the first Wireless Crafting Terminal found in the player's main inventory list, then
 * empties itself. Each redstone is worth 16 uses here, against 10 in the terminal's own shift-use
 * refuel.
 */
package com.galratia.menu;

import com.galratia.item.WirelessCraftingTerminalItem;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A slot for refueling the Wireless Crafting Terminal.
 * Accepts redstone dust and converts it to terminal fuel.
 */
public class FuelSlot extends Slot {
    
    private final Player player;
    
    public FuelSlot(Container container, int slot, int x, int y, Player player) {
        super(container, slot, x, y);
        this.player = player;
    }
    
    @Override
    public boolean mayPlace(ItemStack stack) {
        return stack.is(Items.REDSTONE);
    }
    
    @Override
    public void setChanged() {
        super.setChanged();
        
        ItemStack fuelStack = getItem();
        // With no terminal in the player's inventory, the redstone simply stays in the slot.
        if (!fuelStack.isEmpty() && fuelStack.is(Items.REDSTONE)) {
            // Find the terminal in player's inventory
            for (ItemStack invStack : player.getInventory().items) {
                if (invStack.getItem() instanceof WirelessCraftingTerminalItem) {
                    // Add fuel (each redstone = 16 uses)
                    int amount = fuelStack.getCount();
                    // The whole stack converts at once, e.g. 5 redstone adds 5 * 16 = 80 uses; the
                    // break means only the first terminal is fueled.
                    WirelessCraftingTerminalItem.addFuel(invStack, amount * 16);
                    
                    // Consume the redstone
                    fuelStack.shrink(amount);
                    set(ItemStack.EMPTY);
                    break;
                }
            }
        }
    }
    
    @Override
    public int getMaxStackSize() {
        // Caps the slot at 64.
        return Item.DEFAULT_MAX_STACK_SIZE;
    }
}
