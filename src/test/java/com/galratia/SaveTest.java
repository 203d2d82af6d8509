/*
 * Builds state on a network, saves and reloads the game, then reads it back. The checks cover the
 * controller's storages, sorting, range multiplier, and linked terminal and extender, then the
 * terminal's crafting grid and a player's own terminal sorting. After the reload each test fetches
 * the controller again or reopens the terminal before checking.
 */
package com.galratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galratia.block.entity.StorageControllerBlockEntity;
import com.galratia.data.PlayerTerminalSettings;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class SaveTest {
    @Test
    void networkLinksSortingAndUpgradeSurviveARestart() {
        Setup s = Setup.network();
        BlockPos extender = new BlockPos(0, 64, -3);
        s.linkExtender(extender);
        s.installUpgrade(Content.rangeUpgradeTier1.get());
        // 258 is 256 | 2, type 2 in the low byte with the reverse bit set.
        s.controller().setSorting(258);
        s.put(Setup.CHEST_B, 0, Items.STONE, 4);

        s.game.saveAndReload();

        StorageControllerBlockEntity controller = s.controller();
        assertEquals(2, controller.getLinkedStorageCount());
        assertEquals(258, controller.getSorting());
        // The tier 1 upgrade shows as a multiplier of 2.
        assertEquals(2, controller.getRangeMultiplier());
        assertEquals(List.of(Setup.TERMINAL), controller.getLinkedTerminals());
        assertEquals(List.of(extender), controller.getLinkedExtenders());
        // The extender still offers an item handler after loading.
        assertNotNull(s.handler(extender));
        s.openTerminal();
        assertTrue(s.shown(0).is(Items.STONE));
    }

    @Test
    void terminalGridSurvivesARestart() {
        Setup s = Setup.network();
        s.openTerminal();
        s.player.give(new ItemStack(Items.OAK_PLANKS, 3));
        s.player.clickSlot(s.slotHolding(Items.OAK_PLANKS), 0);
        s.player.clickSlot(46, 0);
        assertTrue(s.serverMenu().getSlot(46).getItem().is(Items.OAK_PLANKS));

        s.game.saveAndReload();

        s.openTerminal();
        assertEquals(3, s.serverMenu().getSlot(46).getItem().getCount());
        assertTrue(s.serverMenu().getSlot(46).getItem().is(Items.OAK_PLANKS));
    }

    @Test
    void playerSortingSurvivesARestart() {
        Setup s = Setup.network();
        var screen = s.openTerminal();
        // Clicks four pixels into a button placed 20 to the left of the GUI and 5 below its top,
        // which sets the client menu's sorting to 1.
        s.player.click(screen.getGuiLeft() - 20 + 4, screen.getGuiTop() + 5 + 4, 0);
        s.game.tick();
        assertEquals(1, s.clientMenu().sorting);

        s.game.saveAndReload();

        // The value is kept in PlayerTerminalSettings under that UUID, and the reopened terminal
        // shows it again.
        assertEquals(1, PlayerTerminalSettings.get(s.player.server).getSorting(s.player.server.getUUID()));
        s.openTerminal();
        assertEquals(1, s.clientMenu().sorting);
    }
}
