/*
 * Checks the controller extender: once linked it reports the controller's position on the client
 * and exposes an item handler that inserts into the controller's linked chests. Linking succeeds
 * only within the controller's range, which grows once a range upgrade is installed.
 */
package com.galratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratia.block.entity.ControllerExtenderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class ExtenderTest {
    @Test
    void linkedExtenderOffersTheControllersNetwork() {
        Setup s = Setup.linked();
        BlockPos extender = new BlockPos(0, 64, -5);
        s.linkExtender(extender);
        assertTrue(s.player.lastMessage().contains("Controller Extender linked successfully!"), s.player.lastMessage());
        // Reading the block entity from the client level shows the link reached the client.
        assertEquals(Setup.CONTROLLER, ((ControllerExtenderBlockEntity) s.game.clientLevel.getBlockEntity(extender)).getLinkedControllerPos());

        IItemHandler handler = s.game.level.getCapability(Capabilities.ItemHandler.BLOCK, extender, Direction.NORTH);
        assertNotNull(handler);
        assertTrue(handler.insertItem(0, new ItemStack(Items.STONE, 5), false).isEmpty());
        // The five stone may be split between the two chests, so only their sum is checked.
        assertEquals(5, s.count(Setup.CHEST_A, Items.STONE) + s.count(Setup.CHEST_B, Items.STONE));
    }

    @Test
    void rangeIsACubeOfEightTimesTheUpgrade() {
        Setup s = Setup.linked();
        // Offsetting 8 on all three axes still links, so the limit applies per axis, a cube rather
        // than a sphere.
        BlockPos corner = Setup.CONTROLLER.offset(8, 8, 8);
        s.linkExtender(corner);
        assertTrue(s.player.lastMessage().contains("linked successfully"), s.player.lastMessage());
        assertNotNull(s.handler(corner));

        BlockPos past = Setup.CONTROLLER.offset(9, 0, 0);
        s.linkExtender(past);
        assertTrue(s.player.lastMessage().contains("Failed to link Controller Extender"), s.player.lastMessage());
        // A failed link leaves the extender with no item handler.
        assertNull(s.handler(past));

        // With the tier 1 upgrade installed, the position 9 blocks out links.
        s.installUpgrade(Content.rangeUpgradeTier1.get());
        s.linkExtender(past);
        assertTrue(s.player.lastMessage().contains("linked successfully"), s.player.lastMessage());
        assertNotNull(s.handler(past));
    }
}
