/*
 * Covers the storage linker item. Sneak-using it in the air cycles three modes: storage linking,
 * storage unlinking and terminal linking. Its tooltip and chat messages report the mode, the bound
 * controller and that controller's range. The tests check linking within range and refusing
 * duplicates, non-storage blocks and the controller itself, and that the binding is dropped once
 * the controller is gone, each by reading the player's last chat message.
 */
package com.galratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class LinkerTest {
    /**
     * Outside the controller's base range but inside it after a tier 1 upgrade, as
     * linksAStorageOnceAndOnlyWithinTheRange shows.
     */
    private static final BlockPos FAR_CHEST = new BlockPos(9, 64, 0);

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void sneakUseInAirCyclesModesAndTooltipShowsModeAndLink() {
        Setup s = Setup.blocks();
        s.player.hold(new ItemStack(Content.storageLinker.get()));
        assertTrue(has(s.player.tooltip(s.player.held()), "Mode: Storage Linking"));
        assertTrue(has(s.player.tooltip(s.player.held()), "Not linked to controller"));

        String[] expected = {"Unlinking Storage", "Linking Terminal", "Linking Storage"};
        // Each sneak-use advances the mode by one modulo three, 0 to 1 to 2 and back to 0, and the
        // message names the mode just entered, hence the order of expected.
        for (int i = 0; i < 3; i++) {
            s.player.sneak(true);
            s.player.use();
            assertEquals((i + 1) % 3, Setup.mode(s.player.held()));
            assertTrue(s.player.lastMessage().contains(expected[i]), s.player.lastMessage());
        }

        // Using the linker in terminal mode on the controller binds it, so the tooltip now shows
        // the base range with multiplier 1.
        s.setMode(2);
        s.player.useOn(Setup.CONTROLLER, net.minecraft.core.Direction.UP);
        List<String> tooltip = s.player.tooltip(s.player.held());
        assertTrue(has(tooltip, "Mode: Terminal Linking"), tooltip.toString());
        assertTrue(has(tooltip, "Controller Range: 8 blocks (1x)"), tooltip.toString());
    }

    @Test
    void bindingToAControllerReportsItsRange() {
        Setup s = Setup.blocks();
        s.bindLinker();
        assertTrue(s.player.lastMessage().contains("8 blocks, 1x"), s.player.lastMessage());
    }

    @Test
    void linksAStorageOnceAndOnlyWithinTheRange() {
        Setup s = Setup.blocks();
        s.game.place(FAR_CHEST, Blocks.CHEST);
        s.bindLinker();
        s.linkStorage(Setup.CHEST_A);
        // The count in the message is the number of storages linked so far.
        assertTrue(s.player.lastMessage().contains("Storage linked! (1 storages)"), s.player.lastMessage());
        s.linkStorage(Setup.CHEST_A);
        assertTrue(s.player.lastMessage().contains("already linked"), s.player.lastMessage());
        s.linkStorage(FAR_CHEST);
        assertTrue(s.player.lastMessage().contains("too far"), s.player.lastMessage());

        // After the upgrade the linker is bound again before the far chest is accepted as the
        // second storage.
        s.installUpgrade(Content.rangeUpgradeTier1.get());
        s.bindLinker();
        s.linkStorage(FAR_CHEST);
        assertTrue(s.player.lastMessage().contains("Storage linked! (2 storages)"), s.player.lastMessage());
    }

    @Test
    void refusesWhatCannotBeLinked() {
        Setup s = Setup.blocks();
        BlockPos stone = new BlockPos(0, 64, 3);
        s.game.place(stone, Blocks.STONE);

        s.player.hold(new ItemStack(Content.storageLinker.get()));
        s.linkStorage(Setup.CHEST_A);
        // With no controller bound, linking is refused even though the chest is a valid storage.
        assertTrue(s.player.lastMessage().contains("No controller linked"), s.player.lastMessage());

        s.bindLinker();
        // The controller itself and a plain stone block are each refused with their own message.
        s.linkStorage(Setup.CONTROLLER);
        assertTrue(s.player.lastMessage().contains("Cannot link controller to itself"), s.player.lastMessage());
        s.linkStorage(stone);
        assertTrue(s.player.lastMessage().contains("not a valid storage"), s.player.lastMessage());

        // Breaking the bound controller makes the next link attempt fail and clears the binding,
        // so the tooltip goes back to not linked.
        s.game.breakBlock(Setup.CONTROLLER);
        s.linkStorage(Setup.CHEST_A);
        assertTrue(s.player.lastMessage().contains("Controller no longer exists!"), s.player.lastMessage());
        assertTrue(has(s.player.tooltip(s.player.held()), "Not linked to controller"));
    }

    @Test
    void unlinkModeUnlinksAStorage() {
        Setup s = Setup.blocks();
        s.bindLinker();
        s.linkStorage(Setup.CHEST_A);
        s.linkStorage(Setup.CHEST_B);
        s.setMode(1);
        // In unlink mode the count drops from two to one, and unlinking the same chest again is
        // refused.
        s.sneakUse(Setup.CHEST_A);
        assertTrue(s.player.lastMessage().contains("Storage unlinked! (1 storages)"), s.player.lastMessage());
        s.sneakUse(Setup.CHEST_A);
        assertTrue(s.player.lastMessage().contains("This storage is not linked!"), s.player.lastMessage());
    }

    @Test
    void terminalModeLinksATerminalThatThenShowsTheNetwork() {
        Setup s = Setup.network();
        // Setup.network already links the terminal, so its success message is among the earlier
        // messages.
        assertTrue(has(s.player.messages(), "Terminal linked to Storage Controller!"));
        s.put(Setup.CHEST_B, 0, Items.OAK_LOG, 3);
        s.openTerminal();
        // Three logs in one chest show as a single terminal entry.
        assertEquals(1, s.clientMenu().getClientItemCount());
        assertTrue(s.shown(0).is(Items.OAK_LOG));
    }

    @Test
    void terminalModeRefusesWithoutALiveController() {
        Setup s = Setup.blocks();
        BlockPos extender = new BlockPos(0, 64, -3);
        s.game.place(Setup.TERMINAL, Content.craftingTerminal.get());
        s.game.place(extender, Content.CONTROLLER_EXTENDER.get());

        s.player.hold(new ItemStack(Content.storageLinker.get()));
        s.setMode(2);
        // Terminal mode also needs a bound controller first.
        s.sneakUse(Setup.TERMINAL);
        assertTrue(s.player.lastMessage().contains("No controller linked"), s.player.lastMessage());

        s.bindLinker();
        s.setMode(2);
        s.game.breakBlock(Setup.CONTROLLER);
        // Once the controller is broken, using terminal mode on the extender reports it gone and
        // clears the binding as well.
        s.sneakUse(extender);
        assertTrue(s.player.lastMessage().contains("Controller no longer exists!"), s.player.lastMessage());
        assertTrue(has(s.player.tooltip(s.player.held()), "Not linked to controller"));
    }
}
