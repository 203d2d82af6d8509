/*
 * Checks the outline drawn when the player looks at a crafting terminal: a linked one gets a
 * single line box spanning one full block in translucent blue, and an unlinked one gets none.
 */
package com.galratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class OutlineTest {
    @Test
    void linkedTerminalGetsABlueOutlineAndAnUnlinkedOneNone() {
        Setup s = Setup.network();
        List<LevelRenderer.LineBox> boxes = s.player.lookAt(Setup.TERMINAL);
        assertEquals(1, boxes.size());
        LevelRenderer.LineBox line = boxes.get(0);
        AABB box = line.box();
        assertEquals(List.of(0.0, 0.0, 0.0, 1.0, 1.0, 1.0), List.of(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));
        // Red 0, green 0.5 and blue 1 at alpha 0.8, a blue drawn partly see-through.
        assertEquals(List.of(0f, 0.5f, 1f, 0.8f), List.of(line.r(), line.g(), line.b(), line.a()));

        BlockPos unlinked = new BlockPos(0, 64, 4);
        s.game.place(unlinked, Content.craftingTerminal.get());
        assertTrue(s.player.lookAt(unlinked).isEmpty());
    }
}
