package com.galratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TerminalTest {
    @Test
    void openingShowsTheNetworkSummedOverStorages() {
        Setup s = Setup.network();
        s.put(Setup.CHEST_A, 0, Items.STONE, 10);
        s.put(Setup.CHEST_B, 3, Items.STONE, 7);
        s.put(Setup.CHEST_B, 4, Items.OAK_LOG, 2);

        s.openTerminal();

        assertEquals(2, s.clientMenu().getClientItemCount());
        long stone = -1;
        for (int i = 0; i < 2; i++) {
            if (s.shown(i).is(Items.STONE)) {
                stone = s.clientMenu().getClientQuantity(i);
            }
        }
        assertEquals(17, stone);
        assertTrue(s.player.render().drawn.stream().anyMatch(d -> "17".equals(d.text())));
    }
}
