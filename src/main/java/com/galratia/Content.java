/*
 * Declares every block, item, block entity type and menu as a static field. Each field is
 * registered through a Platform registry when the class is first initialized, and the GameObject
 * handle it gets back is used later with get(). The block entity types take the block handles
 * declared above them, and they only read those handles inside their suppliers. Every item,
 * including each block's item, goes through Platform.addItemToTab. Two menu factories read the
 * controller or terminal position from the data sent when the menu opens.
 */
package com.galratia;

import com.galratia.block.ControllerExtenderBlock;
import com.galratia.block.CraftingTerminalBlock;
import com.galratia.block.StorageControllerBlock;
import com.galratia.block.entity.ControllerExtenderBlockEntity;
import com.galratia.block.entity.CraftingTerminalBlockEntity;
import com.galratia.block.entity.StorageControllerBlockEntity;
import com.galratia.item.RangeUpgradeItem;
import com.galratia.item.StorageLinkerItem;
import com.galratia.item.WirelessCraftingTerminalItem;
import com.galratia.menu.CraftingTerminalMenu;
import com.galratia.menu.StorageControllerMenu;
import com.galratia.platform.GameObject;
import com.galratia.platform.Platform;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.network.IContainerFactory;

public class Content {

    // ========================================
    // BLOCKS
    // ========================================

    public static final GameObject<CraftingTerminalBlock> craftingTerminal =
            blockWithItem("crafting_terminal", CraftingTerminalBlock::new);

    public static final GameObject<StorageControllerBlock> storageController =
            blockWithItem("storage_controller", StorageControllerBlock::new);

    public static final GameObject<ControllerExtenderBlock> CONTROLLER_EXTENDER =
            blockWithItem("controller_extender", ControllerExtenderBlock::new);

    // ========================================
    // ITEMS
    // ========================================

    public static final GameObject<Item> storageLinker =
            item("storage_linker", () -> new StorageLinkerItem(new Item.Properties()));

    /**
     * stacksTo(1) keeps each wireless terminal alone in its inventory slot.
     */
    public static final GameObject<Item> wirelessCraftingTerminal =
            item("wireless_crafting_terminal", () -> new WirelessCraftingTerminalItem(new Item.Properties().stacksTo(1)));

    public static final GameObject<Item> rangeUpgradeTier1 =
            item("range_upgrade_tier1", () -> new RangeUpgradeItem(1, 2));

    public static final GameObject<Item> rangeUpgradeTier2 =
            item("range_upgrade_tier2", () -> new RangeUpgradeItem(2, 4));

    public static final GameObject<Item> rangeUpgradeTier3 =
            item("range_upgrade_tier3", () -> new RangeUpgradeItem(3, 16));

    public static final GameObject<Item> rangeUpgradeTier4 =
            item("range_upgrade_tier4", () -> new RangeUpgradeItem(4, 32));

    // ========================================
    // BLOCK ENTITIES
    // ========================================

    public static final GameObject<BlockEntityType<CraftingTerminalBlockEntity>> craftingTerminalBE =
            blockEntity("crafting_terminal", CraftingTerminalBlockEntity::new, craftingTerminal);

    /**
     * This type lists only the storage controller block as valid, and it is the type
     * StorageControllerBlock.registerCapabilities attaches the item handler to.
     */
    public static final GameObject<BlockEntityType<StorageControllerBlockEntity>> storageControllerBE =
            blockEntity("storage_controller", StorageControllerBlockEntity::new, storageController);

    public static final GameObject<BlockEntityType<ControllerExtenderBlockEntity>> CONTROLLER_EXTENDER_ENTITY =
            blockEntity("controller_extender", ControllerExtenderBlockEntity::new, CONTROLLER_EXTENDER);

    // ========================================
    // MENUS
    // ========================================

    public static final GameObject<MenuType<CraftingTerminalMenu>> craftingTerminalMenu =
            menu("crafting_terminal", (id, inv, data) -> {
                // The position is read from the extra data sent when the menu is opened, so the
                // client-side menu knows which block it belongs to.
                BlockPos pos = data.readBlockPos();
                return new CraftingTerminalMenu(id, inv, pos);
            });

    public static final GameObject<MenuType<StorageControllerMenu>> storageControllerMenu =
            menu("storage_controller", (id, inv, data) -> {
                // The server fills this buffer through the player.openMenu(provider, pos) call in
                // StorageControllerBlock.useWithoutItem, which writes the position.
                BlockPos pos = data.readBlockPos();
                return new StorageControllerMenu(id, inv, pos);
            });

    // ========================================
    // HELPER METHODS
    // ========================================

    public static void init() {}

    /**
     * Registers the block and then a BlockItem under the same name, so both share one registry
     * name. The item supplier reads block.get(), which means the block must already exist when the
     * item is built.
     */
    private static <B extends Block> GameObject<B> blockWithItem(String name, Supplier<B> blockSupplier) {
        GameObject<B> block = Platform.BLOCKS.register(name, blockSupplier);
        Platform.ITEMS.register(name, () -> Platform.addItemToTab(new BlockItem(block.get(), new Item.Properties())));
        return block;
    }

    private static GameObject<Item> item(String name, Supplier<Item> itemSupplier) {
        // Wraps the caller's supplier so that each plain item is also passed through
        // Platform.addItemToTab when it is created.
        return Platform.ITEMS.register(name, () -> Platform.addItemToTab(itemSupplier.get()));
    }

    @SafeVarargs
    private static <BE extends BlockEntity> GameObject<BlockEntityType<BE>> blockEntity(
            String name, BlockEntityType.BlockEntitySupplier<BE> supplier, GameObject<? extends Block>... validBlocks) {
        // The valid blocks are resolved into an array inside the supplier rather than when the
        // field is declared. If no blocks are passed, the type has an empty valid-block list.
        return Platform.BLOCK_ENTITIES.register(name, () -> {
            Block[] blocks = new Block[validBlocks.length];
            for (int i = 0; i < validBlocks.length; i++) {
                blocks[i] = validBlocks[i].get();
            }
            // The null argument to build is the data-fixer type, meaning no data fixer is
            // attached.
            return BlockEntityType.Builder.of(supplier, blocks).build(null);
        });
    }

    /**
     * Overload for two-argument factories (id and inventory only), with no extra open data.
     */
    private static <M extends AbstractContainerMenu> GameObject<MenuType<M>> menu(
            String name, MenuType.MenuSupplier<M> supplier) {
        return Platform.MENUS.register(name, () -> new MenuType<>(supplier, FeatureFlags.VANILLA_SET));
    }

    /**
     * Lambda arity picks the overload: the three-argument (id, inv, data) lambdas above only fit
     * IContainerFactory, which supplies the network buffer they read from.
     */
    private static <M extends AbstractContainerMenu> GameObject<MenuType<M>> menu(
            String name, IContainerFactory<M> factory) {
        return Platform.MENUS.register(name, () -> new MenuType<>(factory, FeatureFlags.VANILLA_SET));
    }
}
