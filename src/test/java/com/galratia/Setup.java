package com.galratia;

import com.galratia.menu.CraftingTerminalMenu;
import com.galratia.screen.CraftingTerminalScreen;

import com.galratia.block.entity.StorageControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import standin.Game;
import standin.PlayerHandle;

/**
 * A world with a storage controller, two chests and a crafting terminal, linked the way a player
 * links them: with the storage linker.
 */
final class Setup {
    static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);
    static final BlockPos CHEST_A = new BlockPos(2, 64, 0);
    static final BlockPos CHEST_B = new BlockPos(-2, 64, 0);
    static final BlockPos TERMINAL = new BlockPos(0, 64, 2);

    final Game game = Game.start();
    final PlayerHandle player = game.join("Steve");

    /** Controller and two chests placed, nothing linked. */
    static Setup blocks() {
        Setup setup = new Setup();
        setup.game.place(CONTROLLER, Content.storageController.get());
        setup.game.place(CHEST_A, Blocks.CHEST);
        setup.game.place(CHEST_B, Blocks.CHEST);
        return setup;
    }

    /** Both chests linked to the controller and a terminal linked too. */
    static Setup network() {
        Setup setup = blocks();
        setup.game.place(TERMINAL, Content.craftingTerminal.get());
        setup.bindLinker();
        setup.linkStorage(CHEST_A);
        setup.linkStorage(CHEST_B);
        setup.setMode(2);
        setup.sneakUse(TERMINAL);
        setup.player.hold(ItemStack.EMPTY);
        return setup;
    }

    /** Controller and both chests, the chests linked with the linker; no terminal. */
    static Setup linked() {
        Setup setup = blocks();
        setup.bindLinker();
        setup.linkStorage(CHEST_A);
        setup.linkStorage(CHEST_B);
        setup.player.hold(ItemStack.EMPTY);
        return setup;
    }

    StorageControllerBlockEntity controller() {
        return (StorageControllerBlockEntity) game.level.getBlockEntity(CONTROLLER);
    }

    /** The item handler a pipe or hopper of another mod finds on the block's top face, or null. */
    IItemHandler handler(BlockPos pos) {
        return game.level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
    }

    /** Places a controller extender and links it with a fresh linker bound to the controller, in mode 2. */
    void linkExtender(BlockPos pos) {
        game.place(pos, Content.CONTROLLER_EXTENDER.get());
        bindLinker();
        setMode(2);
        sneakUse(pos);
    }

    /** Opens the controller with an empty hand, clicks the upgrade from the inventory into slot 0, closes. */
    void installUpgrade(Item upgrade) {
        player.hold(ItemStack.EMPTY);
        player.useOn(CONTROLLER, Direction.UP);
        player.give(new ItemStack(upgrade));
        player.clickSlot(slotHolding(upgrade), 0);
        player.clickSlot(0, 0);
        player.closeMenu();
    }

    /** Index in the open menu of the first player inventory slot holding the item. */
    int slotHolding(Item item) {
        for (Slot slot : player.server.containerMenu.slots) {
            if (slot.container instanceof Inventory && slot.getItem().is(item)) {
                return slot.index;
            }
        }
        throw new AssertionError("no inventory slot holds " + item);
    }

    /** Holds a linker and right-clicks the controller with it. */
    void bindLinker() {
        player.hold(new ItemStack(Content.storageLinker.get()));
        player.useOn(CONTROLLER, Direction.UP);
    }

    /** Sneak-uses the linker in the air until it is in the given mode. */
    void setMode(int mode) {
        while (mode(player.held()) != mode) {
            player.sneak(true);
            player.use();
            player.sneak(false);
        }
    }

    static int mode(ItemStack linker) {
        var data = linker.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        return data == null ? 0 : ((net.minecraft.world.item.component.CustomData) data).copyTag().getInt("LinkerMode");
    }

    void linkStorage(BlockPos pos) {
        sneakUse(pos);
    }

    void sneakUse(BlockPos pos) {
        player.sneak(true);
        player.useOn(pos, Direction.UP);
        player.sneak(false);
    }

    /** Fills every slot of both chests with 64 stone. */
    void fillChestsWithStone() {
        for (int i = 0; i < 27; i++) {
            put(CHEST_A, i, Items.STONE, 64);
            put(CHEST_B, i, Items.STONE, 64);
        }
    }

    /** Gives the stack and puts it whole into the open terminal's first grid slot (menu slot 46). */
    void putInGrid(ItemStack stack) {
        Item item = stack.getItem();
        player.give(stack);
        player.clickSlot(slotHolding(item), 0);
        player.clickSlot(46, 0);
    }

    ChestBlockEntity chest(BlockPos pos) {
        return (ChestBlockEntity) game.level.getBlockEntity(pos);
    }

    void put(BlockPos chest, int slot, Item item, int count) {
        chest(chest).setItem(slot, new ItemStack(item, count));
    }

    int count(BlockPos chest, Item item) {
        ChestBlockEntity entity = chest(chest);
        int total = 0;
        for (int i = 0; i < entity.getContainerSize(); i++) {
            if (entity.getItem(i).is(item)) {
                total += entity.getItem(i).getCount();
            }
        }
        return total;
    }

    int inventoryCount(Item item) {
        int total = 0;
        for (int i = 0; i < player.server.getInventory().getContainerSize(); i++) {
            if (player.server.getInventory().getItem(i).is(item)) {
                total += player.server.getInventory().getItem(i).getCount();
            }
        }
        return total;
    }

    /** Right-clicks the terminal with an empty hand and lets one tick pass. */
    CraftingTerminalScreen openTerminal() {
        player.hold(ItemStack.EMPTY);
        player.useOn(TERMINAL, Direction.UP);
        game.tick();
        return (CraftingTerminalScreen) player.screen();
    }

    CraftingTerminalMenu clientMenu() {
        return (CraftingTerminalMenu) player.client.containerMenu;
    }

    CraftingTerminalMenu serverMenu() {
        return (CraftingTerminalMenu) player.server.containerMenu;
    }

    /** What the screen shows in storage slot i: the item, or EMPTY. */
    ItemStack shown(int slot) {
        return clientMenu().storageSlots.get(slot).getDisplayStack();
    }
}
