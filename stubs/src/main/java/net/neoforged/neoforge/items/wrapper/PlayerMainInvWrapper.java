// Stand-in for NeoForge's PlayerMainInvWrapper: a player's 36 main inventory slots as an item handler, armour and offhand left out.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;

public class PlayerMainInvWrapper extends InvWrapper {
    private final Inventory inventory;

    public PlayerMainInvWrapper(Inventory inventory) {
        super(inventory);
        this.inventory = inventory;
    }

    @Override
    public int getSlots() {
        return inventory.items.size();
    }
}
