/*
 * Keeps a server-side mirror of every storage linked to a controller, shown as a scrollable 5x9
 * view next to a 3x3 crafting grid, a result slot and the player's inventory; the client copy
 * rebuilds the same view from full-list and per-item update packets. The block-terminal and
 * wireless constructors register the menu with the controller as a watcher when a controller is
 * reachable, which drives onStorageChanged and onNetworkInvalidated, while broadcastChanges sends
 * the full list once and then polls the controller. Items leave and enter the network only through
 * extractFromNetwork and insertToNetwork, and every click, wheel, recipe-transfer and
 * grid-clearing handler is built on those two. A successful move is followed by a rebuild of
 * itemListSorted and a resend of the whole list. Sorting, search filter, scroll row and the
 * shift-scroll lock together decide which StoredItemStack lands in which of the 45 display slots.
 */
package com.galratia.menu;

import com.galratia.Content;
import com.galratia.M3ore;
import com.galratia.block.entity.CraftingTerminalBlockEntity;
import com.galratia.block.entity.StorageControllerBlockEntity;
import com.galratia.data.PlayerTerminalSettings;
import com.galratia.inventory.IStoredItemStackComparator;
import com.galratia.inventory.SortingTypes;
import com.galratia.inventory.StoredItemStack;
import com.galratia.menu.strategy.GridExtractionStrategy;
import com.galratia.menu.strategy.GridInsertionStrategy;
import com.galratia.network.GridStorageClearPacket;
import com.galratia.network.GridStorageUpdatePacket;
import com.galratia.network.PacketHandler;
import com.galratia.network.SyncItemCountPacket;
import com.galratia.network.SyncSlotQuantitiesPacket;
import com.galratia.storage.IStorageWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class CraftingTerminalMenu extends RecipeBookMenu<CraftingInput, CraftingRecipe> implements IStorageWatcher {

    /**
     * Set only for a block terminal, whose controller is then reached through it; directController
     * is set only for the wireless form. The BlockPos constructor leaves both null when the
     * position holds neither block entity, so getController returns null and the network
     * operations return early.
     */
    private final CraftingTerminalBlockEntity blockEntity;
    private final StorageControllerBlockEntity directController;
    private final ContainerLevelAccess access;
    private final Player player;
    private final Level level;
    /**
     * On the server the block terminal uses its block entity as the grid, so the grid contents
     * live there; the wireless server form builds a ServerCraftingGrid; every client-side menu
     * uses a ClientCraftingGrid. removed() compares this field to blockEntity to decide whether to
     * hand the matrix back to the player.
     */
    private final CraftingGrid craftingGrid;
    /**
     * Backs the single fuel slot; null for the block terminal, and in the BlockPos constructor
     * null unless the position holds a controller.
     */
    private final SimpleContainer fuelContainer;

    /**
     * The 45 display slots in menu order, kept apart from this.slots so updateStorageSlots can
     * fill them by position.
     */
    public final List<StorageSlot> storageSlots = new ArrayList<>();
    /**
     * Aggregated network contents keyed by stack; handleFullRefresh and handleStorageUpdate store
     * each entry as its own key, and getStoredQuantity reads quantities from the keys.
     */
    private Map<StoredItemStack, StoredItemStack> networkItems = new HashMap<>();
    /**
     * Full network list in display order; itemListFiltered is the subset matching searchFilter and
     * is read only while a filter is set.
     */
    public List<StoredItemStack> itemListSorted = new ArrayList<>();
    private List<StoredItemStack> itemListFiltered = new ArrayList<>();
    /**
     * Display slot index (0 to 44) to quantity, replaced wholesale on each client-side
     * updateStorageSlots call; getClientQuantity reports 0 for a slot not in the map.
     */
    private final Map<Integer, Long> clientQuantities = new HashMap<>();
    /**
     * Counts server broadcastChanges calls so every 20th can poll the controller; initialStateSent
     * makes the first call send the full list once.
     */
    private int tickCount = 0;
    private boolean initialStateSent = false;

    /**
     * Packed sort setting decoded in applySorting. On the server the data slot below reports the
     * saved per-player value; on the client the data slot writes it, and lastSorting starting at
     * -1 forces one sort once a non-empty list exists.
     */
    public int sorting = 0;
    private int lastSorting = -1;

    /**
     * Scroll position in rows of 9, not items; updateStorageSlots multiplies it by STORAGE_COLS.
     */
    private int scrollOffset = 0;
    /**
     * Empty means no filter; a leading @, # or $ selects the match mode in applySearchFilter.
     */
    private String searchFilter = "";

    private int clientItemCount = 0;
    /**
     * While true, refreshNetworkItems keeps the existing order and only updates quantities, so
     * entries do not shift during repeated shift-clicks and wheel moves; unlockShiftScroll clears
     * it and re-sorts.
     */
    private boolean shiftScrollLocked = false;

    /**
     * Backing container for the display slots; StorageSlot drops every write, so the slots only
     * use it as something to index into.
     */
    public final SimpleContainer storageContainer;
    private boolean isBatchCrafting = false;

    /**
     * Created only on the server when a controller and a ServerPlayer exist; without it
     * quickMoveStack does not route player-inventory shift-clicks anywhere.
     */
    @Nullable
    private GridInsertionStrategy insertionStrategy;
    @Nullable
    private GridExtractionStrategy extractionStrategy;
    /**
     * 5 rows of 9 give 45 display slots at menu indices 0 to 44, which puts the result slot at 45
     * and the crafting matrix at 46 to 54.
     */
    private static final int STORAGE_ROWS = 5;
    private static final int STORAGE_COLS = 9;
    private static final int STORAGE_SLOT_COUNT = STORAGE_ROWS * STORAGE_COLS;

    // Creates a sorted copy list ready for sending to client,
    // filtering out empty or zero-quantity items.
    private List<StoredItemStack> createSafePacketList() {
        // Builds a new StoredItemStack around a copy of each stack, so the packet shares no
        // mutable ItemStack with itemListSorted, and keeps the current sort order.
        List<StoredItemStack> safeCopy = new ArrayList<>();
        for (StoredItemStack item : itemListSorted) {
            if (item != null && item.getStack() != null && !item.getStack().isEmpty() && item.getQuantity() > 0) {
                safeCopy.add(new StoredItemStack(item.getStack().copy(), item.getQuantity()));
            }
        }
        return safeCopy;
    }


    /**
     * Block-terminal form. On the server the grid is the block entity itself, the saved sort
     * setting is loaded, and the menu registers as a watcher only if the terminal currently has a
     * controller; without one no strategies exist and network calls return early.
     */
    public CraftingTerminalMenu(int containerId, Inventory playerInventory, CraftingTerminalBlockEntity blockEntity) {
        super(Content.craftingTerminalMenu.get(), containerId);

        this.blockEntity = blockEntity;
        this.directController = null;
        this.player = playerInventory.player;
        this.level = playerInventory.player.level();
        this.access = ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos());

        this.storageContainer = new SimpleContainer(STORAGE_SLOT_COUNT);
        this.fuelContainer = null;
        // Client and server add the same slots in the same order, since slot indices are exchanged
        // between them; only the object behind the grid differs.
        this.craftingGrid = level.isClientSide ? new ClientCraftingGrid() : blockEntity;

        // Storage slots (0-44) in a 5x9 grid
        for (int row = 0; row < STORAGE_ROWS; row++) {
            for (int col = 0; col < STORAGE_COLS; col++) {
                // Row-major index: row 2, col 3 gives 3 + 2*9 = 21, drawn at x 9+54 = 63, y 19+36
                // = 55.
                int index = col + row * STORAGE_COLS;
                StorageSlot slot = new StorageSlot(storageContainer, index, 9 + col * 18, 19 + row * 18);
                storageSlots.add(slot);
                this.addSlot(slot);
            }
        }

        // Result slot (45)
        this.addSlot(new CraftingGridResultSlot(playerInventory.player, craftingGrid, 124, 130));

        // Crafting slots (46-54) in a 3x3 grid
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                this.addSlot(new Slot(craftingGrid.getCraftingMatrix(), col + row * 3, 30 + col * 18, 112 + row * 18));
            }
        }

        // Player inventory slots (55-90)
        addPlayerInventory(playerInventory, 9, 175);
        addPlayerHotbar(playerInventory, 9, 233);

        // Loads the per-player sort setting so the first broadcast already carries it.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            PlayerTerminalSettings settings =
                    PlayerTerminalSettings.get(serverPlayer);
            this.sorting = settings.getSorting(serverPlayer.getUUID());
        }

        // On the server get() re-reads the saved setting on every broadcast, so a value stored by
        // setSorting reaches the client on the next sync; there set() writes the field and the
        // client branch of broadcastChanges notices it differs from lastSorting.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                    PlayerTerminalSettings settings =
                            PlayerTerminalSettings.get(serverPlayer);
                    return settings.getSorting(serverPlayer.getUUID());
                }
                return sorting;
            }
            @Override
            public void set(int value) {
                CraftingTerminalMenu.this.sorting = value;
            }
        });

        // Keeps the scroll row equal on both sides so server and client compute the same slice in
        // updateStorageSlots.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return scrollOffset;
            }
            @Override
            public void set(int value) {
                CraftingTerminalMenu.this.scrollOffset = value;
            }
        });

        // Registration makes the controller call onStorageChanged and onNetworkInvalidated until
        // removed() unregisters; the insertion strategy is what quickMoveStack uses for
        // player-inventory shift-clicks.
        if (!level.isClientSide) {
            StorageControllerBlockEntity controller = getController();
            if (controller != null) {
                controller.getWatcherManager().addWatcher(this);
                if (player instanceof ServerPlayer serverPlayer) {
                    insertionStrategy = new GridInsertionStrategy(
                            this, serverPlayer, controller
                    );
                    extractionStrategy = new GridExtractionStrategy(
                            this, serverPlayer, controller
                    );
                }
            }
        }
    }

    /**
     * Wireless form opened directly on a controller. It adds a one-slot fuel container at index
     * 55, shifting the player inventory to 56 to 91, and on the server it registers as a watcher
     * unconditionally because the controller is given directly.
     */
    public CraftingTerminalMenu(int containerId, Inventory playerInventory, StorageControllerBlockEntity controllerEntity) {
        super(Content.craftingTerminalMenu.get(), containerId);

        this.blockEntity = null;
        this.directController = controllerEntity;
        this.player = playerInventory.player;
        this.level = playerInventory.player.level();
        this.access = ContainerLevelAccess.create(controllerEntity.getLevel(), controllerEntity.getBlockPos());

        this.storageContainer = new SimpleContainer(STORAGE_SLOT_COUNT);
        this.fuelContainer = new SimpleContainer(1);
        // The server grid receives suppliers rather than the values, so it reads the level and
        // controller at the time it needs them.
        this.craftingGrid = level.isClientSide ? new ClientCraftingGrid() : new ServerCraftingGrid(() -> level, () -> directController);

        // Storage slots (0-44) in a 5x9 grid
        for (int row = 0; row < STORAGE_ROWS; row++) {
            for (int col = 0; col < STORAGE_COLS; col++) {
                int index = col + row * STORAGE_COLS;
                StorageSlot slot = new StorageSlot(storageContainer, index, 9 + col * 18, 19 + row * 18);
                storageSlots.add(slot);
                this.addSlot(slot);
            }
        }

        // Result slot (45)
        this.addSlot(new CraftingGridResultSlot(playerInventory.player, craftingGrid, 124, 130));

        // Crafting slots (46-54) in a 3x3 grid
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                this.addSlot(new Slot(craftingGrid.getCraftingMatrix(), col + row * 3, 30 + col * 18, 112 + row * 18));
            }
        }

        // Fuel slot (55)
        this.addSlot(new FuelSlot(fuelContainer, 0, 9, 131, playerInventory.player));

        // Player inventory slots (56-91)
        addPlayerInventory(playerInventory, 9, 175);
        addPlayerHotbar(playerInventory, 9, 233);

        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            PlayerTerminalSettings settings =
                    PlayerTerminalSettings.get(serverPlayer);
            this.sorting = settings.getSorting(serverPlayer.getUUID());
        }

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                    PlayerTerminalSettings settings =
                            PlayerTerminalSettings.get(serverPlayer);
                    return settings.getSorting(serverPlayer.getUUID());
                }
                return sorting;
            }
            @Override
            public void set(int value) {
                CraftingTerminalMenu.this.sorting = value;
            }
        });

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return scrollOffset;
            }
            @Override
            public void set(int value) {
                CraftingTerminalMenu.this.scrollOffset = value;
            }
        });

        if (!level.isClientSide) {
            controllerEntity.getWatcherManager().addWatcher(this);
            if (player instanceof ServerPlayer serverPlayer) {
                insertionStrategy = new GridInsertionStrategy(
                        this, serverPlayer, controllerEntity
                );
                extractionStrategy = new GridExtractionStrategy(
                        this, serverPlayer, controllerEntity
                );
            }
        }
    }

    /**
     * Built from a block position alone and always with a ClientCraftingGrid, so it creates no
     * server grid, watcher or strategies. The block entity at pos picks the layout: a controller
     * gives the wireless layout with a fuel slot, a terminal the block layout, anything else the
     * block layout with no controller. Its result and crafting slots sit 19 pixels further right
     * than in the other two constructors.
     */
    public CraftingTerminalMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(Content.craftingTerminalMenu.get(), containerId);

        boolean isWireless = false;
        BlockEntity be = playerInventory.player.level().getBlockEntity(pos);

        if (be instanceof CraftingTerminalBlockEntity terminal) {
            this.blockEntity = terminal;
            this.directController = null;
        } else if (be instanceof StorageControllerBlockEntity controller) {
            this.blockEntity = null;
            this.directController = controller;
            isWireless = true;
        } else {
            this.blockEntity = null;
            this.directController = null;
        }

        this.player = playerInventory.player;
        this.level = playerInventory.player.level();
        this.access = ContainerLevelAccess.create(playerInventory.player.level(), pos);

        this.storageContainer = new SimpleContainer(STORAGE_SLOT_COUNT);
        this.fuelContainer = isWireless ? new SimpleContainer(1) : null;
        this.craftingGrid = new ClientCraftingGrid();

        // Storage slots (0-44) in a 5x9 grid
        for (int row = 0; row < STORAGE_ROWS; row++) {
            for (int col = 0; col < STORAGE_COLS; col++) {
                int index = col + row * STORAGE_COLS;
                StorageSlot slot = new StorageSlot(storageContainer, index, 9 + col * 18, 19 + row * 18);
                storageSlots.add(slot);
                this.addSlot(slot);
            }
        }

        // Result slot (45)
        this.addSlot(new CraftingGridResultSlot(playerInventory.player, craftingGrid, 143, 130));

        // Crafting slots (46-54) in a 3x3 grid
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                this.addSlot(new Slot(craftingGrid.getCraftingMatrix(), col + row * 3, 49 + col * 18, 112 + row * 18));
            }
        }

        // Fuel slot (55), wireless only
        if (isWireless) {
            this.addSlot(new FuelSlot(fuelContainer, 0, 9, 131, playerInventory.player));
        }

        // Player inventory slots, after the fuel slot if present
        addPlayerInventory(playerInventory, 9, 175);
        addPlayerHotbar(playerInventory, 9, 233);

        // Here sorting is a plain synced field with no saved setting behind it.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return sorting;
            }
            @Override
            public void set(int value) {
                CraftingTerminalMenu.this.sorting = value;
            }
        });

        // A changed scroll row redraws the slots on the client at once; an equal value is ignored,
        // so a repeated sync does not rebuild them.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return scrollOffset;
            }
            @Override
            public void set(int value) {
                if (value != scrollOffset) {
                    scrollOffset = value;
                    if (level.isClientSide) {
                        updateStorageSlots();
                    }
                }
            }
        });
    }

    /**
     * Client: re-sorts and redraws when the synced sorting differs from the last applied one, but
     * only while the list is non-empty, so a value received before any items is applied on a later
     * call. Server: the first call rebuilds the list, sends it whole and asks the controller to
     * check for changes; after that the controller is polled when tickCount reaches 20, 40, 60 and
     * so on.
     */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();

        if (level.isClientSide) {
            if (sorting != lastSorting && !itemListSorted.isEmpty()) {
                lastSorting = sorting;
                applySorting();
                updateStorageSlots();
            }
            return;
        }

        if (!level.isClientSide) {
            tickCount++;

            if (!initialStateSent && player instanceof ServerPlayer serverPlayer) {
                refreshNetworkItems();

                // Send full dataset on first open
                PacketHandler.sendToPlayer(
                        new GridStorageClearPacket(createSafePacketList()),
                        serverPlayer
                );

                initialStateSent = true;

                StorageControllerBlockEntity controller = getController();
                if (controller != null) {
                    controller.checkForChangesAndNotify();
                }
            }

            if (tickCount % 20 == 0) {
                StorageControllerBlockEntity controller = getController();
                if (controller != null) {
                    controller.checkForChangesAndNotify();
                }
            }
        }
    }

    // Aggregates items from all linked storage handlers and pushes updates to client
    public void refreshNetworkItems() {
        // Every non-empty stack in every linked storage is copied and merged by
        // StoredItemStack.aggregateItems. With the lock off the list is replaced by a fresh sorted
        // one; with it on only already-shown items survive. The method ends by re-filtering,
        // sending the item count and redrawing the slots. With no controller it returns right
        // after clearing, before any redraw.
        networkItems.clear();

        if (!shiftScrollLocked) {
            itemListSorted.clear();
        }

        StorageControllerBlockEntity controller = getController();
        if (controller == null) {
            M3ore.LOGGER.warn("[Terminal] refreshNetworkItems: controller is null");
            return;
        }

        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
        List<ItemStack> allItems = new ArrayList<>();

        // Copies are collected so the stacks handed to aggregateItems are not the handlers' own.
        storages.forEach(ref -> {
            IItemHandler handler = ref.getHandler();
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    allItems.add(stack.copy());
                }
            }
        });

        networkItems = StoredItemStack.aggregateItems(allItems);

        // While shift-scroll is locked, keep the current order and only update quantities
        if (shiftScrollLocked) {
            // Each shown entry is matched by item and components against the new totals; one that
            // vanished or reached zero is dropped, and an item new to the network is not added
            // until the lock is released. The cost is shown entries times network entries.
            List<StoredItemStack> updatedList = new ArrayList<>();
            for (StoredItemStack existing : itemListSorted) {
                StoredItemStack updated = null;
                for (StoredItemStack candidate : networkItems.values()) {
                    if (ItemStack.isSameItemSameComponents(existing.getStack(), candidate.getStack())) {
                        updated = candidate;
                        break;
                    }
                }
                if (updated != null && updated.getQuantity() > 0) {
                    updatedList.add(new StoredItemStack(existing.getStack().copy(), updated.getQuantity()));
                }
            }
            itemListSorted = updatedList;
        } else {
            itemListSorted = StoredItemStack.getSortedList(networkItems);
            applySorting();
        }

        if (!searchFilter.isEmpty()) {
            applySearchFilter();
        }

        // The count sent is the full unfiltered list length, not the filtered one.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            PacketHandler.sendToPlayer(
                    new SyncItemCountPacket(itemListSorted.size()),
                    serverPlayer
            );
        }

        updateStorageSlots();
    }

    public void setClientItemCount(int count) {
        this.clientItemCount = count;
    }

    // Sorting is encoded as a single int: bits 0-7 = type index, bit 8 = reverse flag
    private void applySorting() {
        // type is the low 8 bits and reversed is bit 8: 258 (0x102) gives type 2 reversed, 2 gives
        // type 2 ascending. A type past the known sort types wraps through the modulo instead of
        // failing.
        if (itemListSorted.isEmpty()) return;

        int type = sorting & ((1 << 8) - 1);
        boolean reversed = ((sorting >> 8) & 1) != 0;
        SortingTypes sortType = SortingTypes.VALUES[type % SortingTypes.VALUES.length];
        IStoredItemStackComparator comparator = sortType.create(reversed);
        itemListSorted.sort(comparator);
    }

    public void setSorting(int sorting) {
        // Stores the value and, on the server, saves it for the player. When a controller is
        // reachable the list is re-sorted and redrawn, and the server resends it whole so the
        // client receives the new order; with no controller nothing is re-sorted.
        this.sorting = sorting;

        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            PlayerTerminalSettings settings =
                    PlayerTerminalSettings.get(serverPlayer);
            settings.setSorting(serverPlayer.getUUID(), sorting);
        }

        StorageControllerBlockEntity controller = getController();
        if (controller != null) {
            applySorting();
            updateStorageSlots();
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                PacketHandler.sendToPlayer(
                        new GridStorageClearPacket(createSafePacketList()),
                        serverPlayer
                );
            }
        }
    }

    // Updates displayed items based on search filter and scroll position
    private void updateStorageSlots() {
        // Shows a 45-entry window starting at row scrollOffset. With 50 entries and scrollOffset
        // 2, slot i shows entry 18+i, so slots 0 to 31 hold entries 18 to 49 and slots 32 to 44
        // are cleared with quantity 0. The server sends the per-slot quantities to the client; the
        // client stores them directly.
        List<StoredItemStack> displayList = searchFilter.isEmpty() ? itemListSorted : itemListFiltered;

        int startIndex = scrollOffset * STORAGE_COLS;
        Map<Integer, Long> quantities = new HashMap<>();

        for (int i = 0; i < storageSlots.size(); i++) {
            StorageSlot slot = storageSlots.get(i);
            int itemIndex = startIndex + i;

            if (itemIndex < displayList.size()) {
                StoredItemStack stack = displayList.get(itemIndex);
                slot.setStoredStack(stack);
                quantities.put(i, stack.getQuantity());
            } else {
                slot.setStoredStack(null);
                quantities.put(i, 0L);
            }
        }

        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            PacketHandler.sendToPlayer(
                    new SyncSlotQuantitiesPacket(quantities),
                    serverPlayer
            );
        } else if (level.isClientSide) {
            updateClientQuantities(quantities);
        }
    }

    public void setScrollOffset(int offset) {
        this.scrollOffset = offset;
        updateStorageSlots();
    }

    public void setSearchFilter(String filter) {
        // The scroll resets to the top because the old row may lie past the end of the shorter
        // filtered list.
        this.searchFilter = filter;
        this.scrollOffset = 0;

        applySearchFilter();
        updateStorageSlots();
    }

    // Filters by @modid, #name, $tag, or plain name/id
    private void applySearchFilter() {
        // Substring match against the lowercased query: @ checks the registry namespace, # only
        // the display name, $ any tag id, and plain text the display name or the full registry id.
        // A lone prefix such as "@" leaves an empty term, which every entry contains. The filter
        // runs over itemListSorted, so its order follows the current sort.
        if (searchFilter.isEmpty()) {
            itemListFiltered.clear();
            return;
        }

        String search = searchFilter.toLowerCase();
        itemListFiltered = itemListSorted.stream()
                .filter(stored -> {
                    ItemStack stack = stored.getStack();

                    if (search.startsWith("@")) {
                        String modId = search.substring(1);
                        String itemModId = stack.getItem().builtInRegistryHolder().key().location().getNamespace();
                        return itemModId.toLowerCase().contains(modId);
                    }

                    if (search.startsWith("#")) {
                        String tooltipSearch = search.substring(1);
                        return stack.getHoverName().getString().toLowerCase().contains(tooltipSearch);
                    }

                    if (search.startsWith("$")) {
                        String tagSearch = search.substring(1);
                        return stack.getTags().anyMatch(tag ->
                                tag.location().toString().toLowerCase().contains(tagSearch)
                        );
                    }

                    String itemName = stack.getHoverName().getString().toLowerCase();
                    String itemId = stack.getItem().builtInRegistryHolder().key().location().toString().toLowerCase();

                    return itemName.contains(search) || itemId.contains(search);
                })
                .collect(Collectors.toList());
    }

    public void updateClientQuantities(Map<Integer, Long> quantities) {
        // Copies into the existing map rather than keeping the caller's, so later changes to that
        // map do not show here.
        clientQuantities.clear();
        clientQuantities.putAll(quantities);
    }

    public long getClientQuantity(int slotIndex) {
        return clientQuantities.getOrDefault(slotIndex, 0L);
    }

    // Walks linked storage handlers to extract a specific item, up to 'amount' count
    public ItemStack extractFromNetwork(ItemStack requestedStack, int amount) {
        // Server only. Storages are walked in getLinkedStorages order and slots by index, taking
        // from each slot holding the same item and components until amount is met: for 64, a slot
        // of 40 gives 40, then a slot of 30 gives min(24, 30) = 24. The first non-empty take
        // becomes the returned stack and later ones grow it, so the result can be smaller than
        // amount. Any success rebuilds the list and resends it.
        if (level.isClientSide) return ItemStack.EMPTY;

        StorageControllerBlockEntity controller = getController();
        if (controller == null) return ItemStack.EMPTY;

        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
        int remainingToExtract = amount;
        ItemStack extracted = ItemStack.EMPTY;

        for (StorageControllerBlockEntity.StorageReference ref : storages) {
            if (remainingToExtract <= 0) break;

            IItemHandler handler = ref.getHandler();
            for (int slot = 0; slot < handler.getSlots() && remainingToExtract > 0; slot++) {
                ItemStack stackInSlot = handler.getStackInSlot(slot);

                if (ItemStack.isSameItemSameComponents(stackInSlot, requestedStack)) {
                    int toExtract = Math.min(remainingToExtract, stackInSlot.getCount());
                    ItemStack extractedFromSlot = handler.extractItem(slot, toExtract, false);

                    if (!extractedFromSlot.isEmpty()) {
                        if (extracted.isEmpty()) {
                            extracted = extractedFromSlot;
                        } else {
                            extracted.grow(extractedFromSlot.getCount());
                        }
                        remainingToExtract -= extractedFromSlot.getCount();
                    }
                }
            }
        }

        if (!extracted.isEmpty()) {
            refreshNetworkItems();
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                PacketHandler.sendToPlayer(
                        new GridStorageClearPacket(createSafePacketList()),
                        serverPlayer
                );
            }
        }

        return extracted;
    }

    // Inserts an item into the network using a 5-pass priority system:
    // 1. Slots already holding the same item
    // 2. Empty slots in storages that already hold the same item
    // 3. Empty slots in storages holding items of the same mod, but not this item
    // 4. Empty slots in storages holding only items of other mods
    // 5. Storages that are completely empty
    public ItemStack insertToNetwork(ItemStack stack) {
        // On the client, for an empty stack, or without a controller, the argument itself comes
        // back unchanged. Otherwise all work is done on a copy: the caller's stack is never
        // shrunk, and the caller must apply the returned remainder.
        if (level.isClientSide || stack.isEmpty()) return stack;

        StorageControllerBlockEntity controller = getController();
        if (controller == null) return stack;

        List<StorageControllerBlockEntity.StorageReference> storages = controller.getLinkedStorages();
        ItemStack remaining = stack.copy();

        // Passes 3 and 4 group items by registry namespace, so every item under the same namespace
        // counts as the same mod.
        String itemModId = BuiltInRegistries.ITEM.getKey(remaining.getItem()).getNamespace();

        for (StorageControllerBlockEntity.StorageReference ref : storages) {
            if (remaining.isEmpty()) break;

            IItemHandler handler = ref.getHandler();
            for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
                ItemStack stackInSlot = handler.getStackInSlot(slot);

                // Pass 1 only tops up slots already holding this exact item; how much fits is left
                // to the handler's insertItem.
                if (!stackInSlot.isEmpty() && ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
                    ItemStack toInsert = remaining.copy();
                    ItemStack notInserted = handler.insertItem(slot, toInsert, false);
                    int inserted = toInsert.getCount() - notInserted.getCount();
                    if (inserted > 0) {
                        remaining.shrink(inserted);
                    }
                }
            }
        }

        if (!remaining.isEmpty()) {
            // Pass 2: a storage qualifies if any of its slots holds this item, and its empty slots
            // are then filled in index order.
            for (StorageControllerBlockEntity.StorageReference ref : storages) {
                if (remaining.isEmpty()) break;

                IItemHandler handler = ref.getHandler();

                boolean hasThisItem = false;
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack stackInSlot = handler.getStackInSlot(slot);
                    if (!stackInSlot.isEmpty() && ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
                        hasThisItem = true;
                        break;
                    }
                }

                if (!hasThisItem) continue;

                for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
                    ItemStack stackInSlot = handler.getStackInSlot(slot);

                    if (stackInSlot.isEmpty()) {
                        ItemStack toInsert = remaining.copy();
                        ItemStack notInserted = handler.insertItem(slot, toInsert, false);
                        int inserted = toInsert.getCount() - notInserted.getCount();
                        if (inserted > 0) {
                            remaining.shrink(inserted);
                        }
                    }
                }
            }
        }

        if (!remaining.isEmpty()) {
            // Pass 3: the scan stops at the first slot holding this item, since such a storage is
            // skipped anyway; otherwise one same-namespace stack is enough to qualify.
            for (StorageControllerBlockEntity.StorageReference ref : storages) {
                if (remaining.isEmpty()) break;

                IItemHandler handler = ref.getHandler();

                boolean hasSameModItem = false;
                boolean hasThisItem = false;
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack stackInSlot = handler.getStackInSlot(slot);
                    if (!stackInSlot.isEmpty()) {
                        if (ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
                            hasThisItem = true;
                            break;
                        }

                        String slotModId = BuiltInRegistries.ITEM.getKey(stackInSlot.getItem()).getNamespace();
                        if (slotModId.equals(itemModId)) {
                            hasSameModItem = true;
                        }
                    }
                }

                if (!hasSameModItem || hasThisItem) continue;

                for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
                    ItemStack stackInSlot = handler.getStackInSlot(slot);

                    if (stackInSlot.isEmpty()) {
                        ItemStack toInsert = remaining.copy();
                        ItemStack notInserted = handler.insertItem(slot, toInsert, false);
                        int inserted = toInsert.getCount() - notInserted.getCount();
                        if (inserted > 0) {
                            remaining.shrink(inserted);
                        }
                    }
                }
            }
        }

        if (!remaining.isEmpty()) {
            // Pass 4: only storages holding items of other namespaces and none of this one; a
            // storage with no items at all fails hasOtherItems and is left for pass 5.
            for (StorageControllerBlockEntity.StorageReference ref : storages) {
                if (remaining.isEmpty()) break;

                IItemHandler handler = ref.getHandler();

                boolean hasOtherItems = false;
                boolean hasThisItem = false;
                boolean hasSameModItem = false;
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    ItemStack stackInSlot = handler.getStackInSlot(slot);
                    if (!stackInSlot.isEmpty()) {
                        if (ItemStack.isSameItemSameComponents(stackInSlot, remaining)) {
                            hasThisItem = true;
                            break;
                        }

                        String slotModId = BuiltInRegistries.ITEM.getKey(stackInSlot.getItem()).getNamespace();
                        if (slotModId.equals(itemModId)) {
                            hasSameModItem = true;
                        } else {
                            hasOtherItems = true;
                        }
                    }
                }

                if (!hasOtherItems || hasThisItem || hasSameModItem) continue;

                for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
                    ItemStack stackInSlot = handler.getStackInSlot(slot);

                    if (stackInSlot.isEmpty()) {
                        ItemStack toInsert = remaining.copy();
                        ItemStack notInserted = handler.insertItem(slot, toInsert, false);
                        int inserted = toInsert.getCount() - notInserted.getCount();
                        if (inserted > 0) {
                            remaining.shrink(inserted);
                        }
                    }
                }
            }
        }

        if (!remaining.isEmpty()) {
            // Pass 5: only completely empty storages, which are then filled from slot 0 on.
            for (StorageControllerBlockEntity.StorageReference ref : storages) {
                if (remaining.isEmpty()) break;

                IItemHandler handler = ref.getHandler();

                boolean isEmpty = true;
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    if (!handler.getStackInSlot(slot).isEmpty()) {
                        isEmpty = false;
                        break;
                    }
                }

                if (!isEmpty) continue;

                for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
                    ItemStack toInsert = remaining.copy();
                    ItemStack notInserted = handler.insertItem(slot, toInsert, false);
                    int inserted = toInsert.getCount() - notInserted.getCount();
                    if (inserted > 0) {
                        remaining.shrink(inserted);
                    }
                }
            }
        }

        // Comparing with the original count makes a partial insert also trigger the rebuild and
        // resend. A fully stored stack comes back as ItemStack.EMPTY.
        if (remaining.getCount() != stack.getCount()) {
            refreshNetworkItems();
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                PacketHandler.sendToPlayer(
                        new GridStorageClearPacket(createSafePacketList()),
                        serverPlayer
                );
            }
        }

        return remaining.isEmpty() ? ItemStack.EMPTY : remaining;
    }


    @Override
    public void slotsChanged(Container container) {
        // Only changes to the crafting matrix recompute the result; other containers are ignored
        // here.
        if (container == craftingGrid.getCraftingMatrix()) {
            updateCraftingResult();
        }
    }

    private void updateCraftingResult() {
        // Server only. The first crafting recipe that matches the 3x3 input is assembled into
        // result slot 0; no match empties that slot.
        if (level.isClientSide) return;

        CraftingInput input = craftingGrid.getCraftingMatrix().asCraftInput();
        RecipeHolder<CraftingRecipe> recipe = level.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level)
                .orElse(null);

        if (recipe != null) {
            ItemStack result = recipe.value().assemble(input, level.registryAccess());
            craftingGrid.getCraftingResult().setItem(0, result);
        } else {
            craftingGrid.getCraftingResult().setItem(0, ItemStack.EMPTY);
        }
    }

    /**
     * Shift-click handling. On the server a filled result slot crafts through the grid's
     * quick-craft path and returns EMPTY. Crafting slots, plus the fuel slot in the wireless form,
     * move into the 36 player slots; player-inventory slots go to the insertion strategy on the
     * server. Display slots never report an item, so they return EMPTY, and on the client a
     * player-inventory click changes nothing and returns EMPTY too.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);

        if (!level.isClientSide && slot instanceof CraftingGridResultSlot resultSlot && resultSlot.hasItem()) {
            ItemStack craftedStack = resultSlot.onQuickCraft(player);
            craftingGrid.acceptQuickCraft(player, craftedStack);
            return ItemStack.EMPTY;
        }

        ItemStack itemstack = ItemStack.EMPTY;

        if (slot.hasItem()) {
            ItemStack slotStack = slot.getItem();
            itemstack = slotStack.copy();

            // The wireless menu's fuel slot (55) puts the player inventory one further on.
            int inventoryStart = isWireless() ? 56 : 55;
            // With the wireless fuel slot this range is 46 to 55 moving into 56 to 91; otherwise
            // 46 to 54 moving into 55 to 90.
            if (index >= 46 && index < inventoryStart) {
                if (!this.moveItemStackTo(slotStack, inventoryStart, inventoryStart + 36, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (index >= inventoryStart && !level.isClientSide && insertionStrategy != null) {
                // The strategy moves the items itself; success returns the pre-move copy, failure
                // EMPTY.
                boolean success = insertionStrategy.onTransfer(index);
                if (success) {
                    return itemstack;
                }
                return ItemStack.EMPTY;
            }

            if (slotStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // An unchanged count means nothing moved, reported as EMPTY.
            if (slotStack.getCount() == itemstack.getCount()) {
                return ItemStack.EMPTY;
            }

            slot.onTake(player, slotStack);
        }

        return itemstack;
    }

    /**
     * The wireless form has no block position to stay near, so it never closes for distance; the
     * block form uses the standard check against the crafting terminal block at the opened
     * position.
     */
    @Override
    public boolean stillValid(Player player) {
        if (directController != null) {
            return true;
        }
        return stillValid(access, player, Content.craftingTerminal.get());
    }

    /**
     * True only when opened on a controller, which is exactly when the fuel slot exists, so
     * quickMoveStack can derive the inventory start from it.
     */
    public boolean isWireless() {
        return directController != null;
    }

    @Override
    public void removed(Player player) {
        // Unregistering stops watcher callbacks from reaching a closed menu.
        super.removed(player);

        if (!level.isClientSide) {
            StorageControllerBlockEntity controller = getController();
            if (controller != null) {
                controller.getWatcherManager().removeWatcher(this);
            }
        }

        // The block terminal's grid lives in its block entity and is saved there, so only a
        // wireless grid is handed back to the player.
        if (craftingGrid != blockEntity) {
            // This branch runs for wireless menus and for every client-side menu, since their grid
            // is never the block entity.
            this.access.execute((level, pos) -> {
                this.clearContainer(player, this.craftingGrid.getCraftingMatrix());
            });
        }
    }

    /**
     * Returns the live list object; refreshNetworkItems replaces the field, so a reference held
     * across a refresh can go stale.
     */
    public List<StoredItemStack> getNetworkItems() {
        return itemListSorted;
    }

    public CraftingTerminalBlockEntity getBlockEntity() {
        return blockEntity;
    }

    public int getClientItemCount() {
        return clientItemCount;
    }

    public CraftingContainer getCraftSlots() {
        return craftingGrid.getCraftingMatrix();
    }

    public ResultContainer getResultSlots() {
        return craftingGrid.getCraftingResult();
    }

    public int getGridWidth() {
        return 3;
    }

    public int getGridHeight() {
        return 3;
    }

    /**
     * The result slot is added right after the 45 display slots.
     */
    @Override
    public int getResultSlotIndex() {
        return 45;
    }

    public int getCraftingGridStart() {
        return 46;
    }

    /**
     * Places ingredient i into matrix slot i after sending the grid's current contents back to the
     * network.
     */
    public void placeRecipeFromJEI(List<Ingredient> ingredients, ServerPlayer player) {
        NonNullList<Ingredient> ingredientList = NonNullList.create();
        ingredientList.addAll(ingredients);
        handleRecipeTransfer(ingredientList, true);
    }

    /**
     * Null when neither a direct controller nor a block entity is set, and also whenever the block
     * entity itself returns null.
     */
    @Nullable
    private StorageControllerBlockEntity getController() {
        if (directController != null) {
            return directController;
        }
        if (blockEntity != null) {
            return blockEntity.getController();
        }
        return null;
    }

    /**
     * Main inventory indices 9 to 35 are added before the hotbar 0 to 8, so menu slots run main
     * rows then hotbar. Row 1, col 2 is inventory index 2 + 9 + 9 = 20.
     */
    private void addPlayerInventory(Inventory playerInventory, int x, int y) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory, int x, int y) {
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInventory, col, x + col * 18, y));
        }
    }

    /**
     * Display-only slot: getItem is always EMPTY, hasItem false and placing or taking is refused,
     * so ordinary clicks and shift-clicks pass it by. What it shows comes from setStoredStack, and
     * real transfers go through handleStorageSlotClick and the wheel handlers.
     */
    public static class StorageSlot extends Slot {

        private StoredItemStack storedStack;
        private ItemStack cachedStack = ItemStack.EMPTY;

        public StorageSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        /**
         * Caches the display stack once per assignment so drawing reads it without rebuilding;
         * null resets it to EMPTY.
         */
        public void setStoredStack(@Nullable StoredItemStack stack) {
            this.storedStack = stack;

            if (stack != null) {
                this.cachedStack = stack.getDisplayStack();
            }
            else {
                this.cachedStack = ItemStack.EMPTY;
            }
        }

        @Nullable
        public StoredItemStack getStoredStack() {
            return storedStack;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public ItemStack getItem() {
            return ItemStack.EMPTY;
        }

        public ItemStack getDisplayStack() {
            return cachedStack;
        }

        /**
         * Writes are dropped, so storageContainer is never filled through these slots.
         */
        @Override
        public void set(ItemStack stack) {
        }

        @Override
        public boolean hasItem() {
            return false;
        }
    }

    // Handles recipe transfer: optionally clears grid, then fills slots
    // with ingredients resolved from the network
    public void handleRecipeTransfer(NonNullList<Ingredient> ingredients, boolean clearGrid) {
        // Server only, needs a controller. With clearGrid every grid stack is first sent to the
        // network, leftovers staying in place. For each of the 9 slots with a non-empty
        // ingredient, a matching stack is kept, a different stack is stored away and the slot
        // skipped if any of it remains, and otherwise one item of the first alternative in stock
        // is extracted. Missing ingredients are logged and the slot left empty. The list is then
        // rebuilt, resent, and the result recomputed.
        if (level.isClientSide) return;

        StorageControllerBlockEntity controller = getController();
        if (controller == null) {
            M3ore.LOGGER.warn("[RecipeTransfer] No controller found, cannot transfer recipe");
            return;
        }

        if (clearGrid) {
            for (int i = 0; i < 9; i++) {
                ItemStack current = craftingGrid.getCraftingMatrix().getItem(i);
                if (!current.isEmpty()) {
                    craftingGrid.getCraftingMatrix().setItem(i, insertToNetwork(current));
                }
            }
        }

        for (int slotIndex = 0; slotIndex < 9; slotIndex++) {
            // A list shorter than 9 makes the later slots count as empty ingredients.
            Ingredient ingredient = slotIndex < ingredients.size() ? ingredients.get(slotIndex) : Ingredient.EMPTY;

            if (ingredient.isEmpty()) {
                continue;
            }

            ItemStack currentStack = craftingGrid.getCraftingMatrix().getItem(slotIndex);
            if (!currentStack.isEmpty() && ingredient.test(currentStack)) {
                continue;
            }

            if (!currentStack.isEmpty()) {
                craftingGrid.getCraftingMatrix().setItem(slotIndex, insertToNetwork(currentStack));
                if (!craftingGrid.getCraftingMatrix().getItem(slotIndex).isEmpty()) {
                    continue;
                }
            }

            ItemStack[] possibleItems = ingredient.getItems();

            ItemStack extracted = ItemStack.EMPTY;
            for (ItemStack possible : possibleItems) {
                // Alternatives are tried in the ingredient's own order and the first one the
                // network can supply wins.
                extracted = extractFromNetwork(possible, 1);
                if (!extracted.isEmpty()) {
                    break;
                }
            }

            if (!extracted.isEmpty()) {
                craftingGrid.getCraftingMatrix().setItem(slotIndex, extracted);
            }
            else {
                M3ore.LOGGER.warn("[RecipeTransfer] Could not find any matching item for slot {}", slotIndex);
            }
        }

        refreshNetworkItems();
        if (player instanceof ServerPlayer serverPlayer) {
            PacketHandler.sendToPlayer(
                    new GridStorageClearPacket(createSafePacketList()),
                    serverPlayer
            );
        }

        slotsChanged(craftingGrid.getCraftingMatrix());
    }

    public void handleMouseWheelInsert(int slotIndex, ItemStack targetItem, ServerPlayer player) {

        // Wheel-insert of one item, turning on the shift-scroll lock. Over a display slot, the
        // first player-inventory stack matching targetItem gives up one item, and later matching
        // stacks are not tried even if that insert fails. Over any other slot, that slot gives one
        // item if it matches targetItem.
        if (slotIndex < 0 || slotIndex >= this.slots.size()) {
            return;
        }

        if (!shiftScrollLocked) {
            shiftScrollLocked = true;
        }

        Slot slot = this.slots.get(slotIndex);
        boolean inserted = false;

        if (slot instanceof StorageSlot) {
            if (!targetItem.isEmpty()) {

                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack invStack = player.getInventory().getItem(i);

                    if (ItemStack.isSameItemSameComponents(invStack, targetItem)) {
                        ItemStack toInsert = invStack.copy();
                        toInsert.setCount(1);
                        ItemStack remaining = insertToNetwork(toInsert);

                        if (remaining.isEmpty()) {
                            invStack.shrink(1);
                            if (invStack.isEmpty()) {
                                player.getInventory().setItem(i, ItemStack.EMPTY);
                            }
                            inserted = true;
                        }
                        break;
                    }
                }
            }
        } else {
            if (slot.hasItem()) {
                ItemStack slotStack = slot.getItem();
                if (!slotStack.isEmpty() && ItemStack.isSameItemSameComponents(slotStack, targetItem)) {
                    ItemStack toInsert = slotStack.copy();
                    toInsert.setCount(1);
                    ItemStack remaining = insertToNetwork(toInsert);

                    if (remaining.isEmpty()) {
                        slotStack.shrink(1);
                        if (slotStack.isEmpty()) {
                            slot.set(ItemStack.EMPTY);
                        }
                        inserted = true;
                    }
                }
            }
        }

        if (inserted) {
            refreshNetworkItems();
            PacketHandler.sendToPlayer(
                    new GridStorageClearPacket(createSafePacketList()),
                    player
            );
        }
    }

    public void handleMouseWheelExtract(int slotIndex, ItemStack targetItem, ServerPlayer player) {
        // Wheel-extract of one item, turning on the shift-scroll lock: the first shown entry
        // matching targetItem by item and components is taken from the network one at a time and
        // given to the player, dropped when the inventory cannot take it.
        if (!shiftScrollLocked) {
            shiftScrollLocked = true;
        }

        boolean extracted = false;

        StoredItemStack matchingStored = null;
        for (StoredItemStack stored : itemListSorted) {
            if (ItemStack.isSameItemSameComponents(stored.getStack(), targetItem)) {
                matchingStored = stored;
                break;
            }
        }

        if (matchingStored != null && matchingStored.getQuantity() > 0) {
            ItemStack extractedItem = extractFromNetwork(matchingStored.getStack(), 1);

            if (!extractedItem.isEmpty()) {
                if (!player.getInventory().add(extractedItem)) {
                    player.drop(extractedItem, false);
                }
                extracted = true;
            }
        }

        if (extracted) {
            refreshNetworkItems();
            PacketHandler.sendToPlayer(
                    new GridStorageClearPacket(createSafePacketList()),
                    player
            );
        }
    }

    public void unlockShiftScroll() {
        // Releasing the lock forces a full rebuild, so entries added or reordered while locked
        // appear, and the client receives the whole list.
        if (shiftScrollLocked) {
            shiftScrollLocked = false;
            refreshNetworkItems();

            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                PacketHandler.sendToPlayer(
                        new GridStorageClearPacket(createSafePacketList()),
                        serverPlayer
                );
            }
        }
    }

    public void handleCtrlClickCraftingGrid(int craftMatrixIndex) {
        moveFromCraftingGridToStorage(craftMatrixIndex);
    }

    public void moveFromCraftingGridToStorage(int craftMatrixIndex) {
        // Only matrix indices 0 to 8. What did not fit stays in the grid slot, and the result is
        // recomputed before the list is rebuilt and resent.
        if (craftMatrixIndex < 0 || craftMatrixIndex >= 9) return;

        ItemStack current = craftingGrid.getCraftingMatrix().getItem(craftMatrixIndex);
        if (!current.isEmpty()) {
            ItemStack remaining = insertToNetwork(current);
            craftingGrid.getCraftingMatrix().setItem(craftMatrixIndex, remaining);
            slotsChanged(craftingGrid.getCraftingMatrix());

            refreshNetworkItems();
            broadcastChanges();

            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                PacketHandler.sendToPlayer(
                        new GridStorageClearPacket(createSafePacketList()),
                        serverPlayer
                );
            }
        }
    }

    public void moveFromCraftingGridToPlayer(int craftMatrixIndex) {
        if (craftMatrixIndex < 0 || craftMatrixIndex >= 9) return;

        ItemStack current = craftingGrid.getCraftingMatrix().getItem(craftMatrixIndex);
        if (!current.isEmpty()) {
            // The grid slot is emptied when add reports success; otherwise current is written back
            // as it stands after add.
            if (player.getInventory().add(current)) {
                craftingGrid.getCraftingMatrix().setItem(craftMatrixIndex, ItemStack.EMPTY);
            }
            else {
                craftingGrid.getCraftingMatrix().setItem(craftMatrixIndex, current);
            }
            slotsChanged(craftingGrid.getCraftingMatrix());
            broadcastChanges();
        }
    }

    public void clearCraftingGrid() {
        // Each grid stack goes back to the network; what does not fit stays in its slot.
        for (int i = 0; i < 9; i++) {
            ItemStack current = craftingGrid.getCraftingMatrix().getItem(i);
            if (!current.isEmpty()) {
                craftingGrid.getCraftingMatrix().setItem(i, insertToNetwork(current));
            }
        }
        slotsChanged(craftingGrid.getCraftingMatrix());

        refreshNetworkItems();
        broadcastChanges();

        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // Unlike createSafePacketList, this list holds the StoredItemStack objects of
            // itemListSorted themselves, and a failure while building or sending is logged instead
            // of thrown.
            try {
                List<StoredItemStack> safeCopy = new ArrayList<>();
                for (StoredItemStack item : itemListSorted) {
                    if (item != null && item.getStack() != null &&
                            !item.getStack().isEmpty() && item.getQuantity() > 0) {
                        safeCopy.add(item);
                    }
                }
                PacketHandler.sendToPlayer(
                        new GridStorageClearPacket(safeCopy),
                        serverPlayer
                );
            } catch (Exception e) {
                M3ore.LOGGER.error("[Terminal] Failed to send GridStorageClearPacket: {}", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public List<ItemStack> getAvailableItemsForRecipeTransfer() {
        // Collects every network entry as one stack whose count is its quantity clamped to the int
        // range (5,000,000,000 becomes 2,147,483,647), then copies of the player's inventory and
        // the grid. Nothing is merged, so one item can appear several times.
        List<ItemStack> available = new ArrayList<>();

        for (StoredItemStack stored : itemListSorted) {
            ItemStack stack = stored.getStack();
            if (!stack.isEmpty()) {
                ItemStack copy = stack.copy();
                copy.setCount((int) Math.min(stored.getQuantity(), Integer.MAX_VALUE));
                available.add(copy);
            }
        }

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                available.add(stack.copy());
            }
        }

        for (int i = 0; i < craftingGrid.getCraftingMatrix().getContainerSize(); i++) {
            ItemStack stack = craftingGrid.getCraftingMatrix().getItem(i);
            if (!stack.isEmpty()) {
                available.add(stack.copy());
            }
        }

        return available;
    }

    @Override
    public void onStorageChanged(StoredItemStack item, long oldCount, long newCount) {
        // Server only: the change is applied to this menu's own map and list first, then the same
        // delta is sent to the client.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            handleStorageUpdate(item, oldCount, newCount);
            PacketHandler.sendToPlayer(
                    new GridStorageUpdatePacket(item, oldCount, newCount),
                    serverPlayer
            );
        }
    }

    @Override
    public void onNetworkInvalidated() {
        // The set of storages changed, so the list is rebuilt from scratch and sent whole.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            refreshNetworkItems();

            PacketHandler.sendToPlayer(
                    new GridStorageClearPacket(createSafePacketList()),
                    serverPlayer
            );
        }
    }

    @Override
    public void onActiveChanged(boolean active) {
    }

    public void handleStorageSlotClick(int slotIndex, ItemStack clickedStack, int mouseButton, boolean isShiftHeld, boolean isCtrlHeld) {
        // Server only, needs a controller. Left click with shift sends up to a full stack to the
        // inventory and puts back into the network whatever the inventory refuses; without shift
        // an empty cursor picks up to a full stack and a held stack is inserted, the leftover
        // staying on the cursor. Right click does the same one item at a time, a held stack losing
        // one only when it fully went in. Middle click in creative puts a full-size copy on the
        // cursor without touching the network.
        if (level.isClientSide) return;

        StorageControllerBlockEntity controller = getController();
        if (controller == null) return;

        ItemStack carriedStack = player.containerMenu.getCarried();

        if (isShiftHeld && !shiftScrollLocked) {
            shiftScrollLocked = true;
        }

        if (mouseButton == 0) {
            if (isShiftHeld) {
                if (!clickedStack.isEmpty()) {
                    // The amount is capped by the quantity in networkItems: 10 stored of an item
                    // that stacks to 64 extracts 10.
                    int extractAmount = Math.min(clickedStack.getMaxStackSize(), (int) getStoredQuantity(clickedStack));
                    ItemStack extracted = extractFromNetwork(clickedStack, extractAmount);
                    if (!extracted.isEmpty()) {
                        if (!player.getInventory().add(extracted)) {
                            insertToNetwork(extracted);
                        }
                    }
                }
            } else {
                if (carriedStack.isEmpty()) {
                    if (!clickedStack.isEmpty()) {
                        int extractAmount = Math.min(clickedStack.getMaxStackSize(), (int) getStoredQuantity(clickedStack));
                        ItemStack extracted = extractFromNetwork(clickedStack, extractAmount);
                        if (!extracted.isEmpty()) {
                            player.containerMenu.setCarried(extracted);
                        }
                    }
                } else {
                    ItemStack remaining = insertToNetwork(carriedStack.copy());
                    player.containerMenu.setCarried(remaining);
                }
            }
        } else if (mouseButton == 1) {
            if (isShiftHeld) {
                if (!shiftScrollLocked) {
                    shiftScrollLocked = true;
                }

                if (!clickedStack.isEmpty()) {
                    ItemStack extracted = extractFromNetwork(clickedStack, 1);
                    if (!extracted.isEmpty()) {
                        if (!player.getInventory().add(extracted)) {
                            insertToNetwork(extracted);
                        }
                    }
                }
            } else {
                if (carriedStack.isEmpty()) {
                    if (!clickedStack.isEmpty()) {
                        ItemStack extracted = extractFromNetwork(clickedStack, 1);
                        if (!extracted.isEmpty()) {
                            player.containerMenu.setCarried(extracted);
                        }
                    }
                } else {
                    ItemStack singleItem = carriedStack.copy();
                    singleItem.setCount(1);
                    ItemStack remaining = insertToNetwork(singleItem);

                    if (remaining.isEmpty()) {
                        carriedStack.shrink(1);
                        player.containerMenu.setCarried(carriedStack);
                    }
                }
            }
        } else if (mouseButton == 2) {
            if (player.getAbilities().instabuild && !clickedStack.isEmpty()) {
                ItemStack fullStack = clickedStack.copy();
                fullStack.setCount(fullStack.getMaxStackSize());
                player.containerMenu.setCarried(fullStack);
            }
        }
    }

    // Looks up the current quantity of a specific item type in the network map
    private long getStoredQuantity(ItemStack stack) {
        // Linear search by item and components; 0 when absent, which makes the extract amount 0 so
        // nothing is taken.
        for (Map.Entry<StoredItemStack, StoredItemStack> entry : networkItems.entrySet()) {
            if (ItemStack.isSameItemSameComponents(entry.getKey().getStack(), stack)) {
                return entry.getKey().getQuantity();
            }
        }
        return 0L;
    }

    public void handleStorageUpdate(StoredItemStack item, long oldCount, long newCount) {
        // Removals drop the entry without re-sorting; entries new to the map are appended and the
        // list re-sorted; existing entries get their quantity set in place and keep their
        // position. Matching relies on StoredItemStack.equals. The filter and slots are refreshed
        // at the end.
        if (newCount == 0) {
            StoredItemStack toRemove = null;
            for (StoredItemStack existing : networkItems.keySet()) {
                if (existing.equals(item)) {
                    toRemove = existing;
                    break;
                }
            }
            if (toRemove != null) {
                networkItems.remove(toRemove);
                itemListSorted.remove(toRemove);
            }
            else {
                M3ore.LOGGER.warn("[Terminal Client] Could not find item to remove!");
            }
        }
        else if (oldCount == 0) {
            StoredItemStack existing = null;
            for (StoredItemStack stored : networkItems.keySet()) {
                if (stored.equals(item)) {
                    existing = stored;
                    break;
                }
            }
            if (existing != null) {
                existing.setQuantity(newCount);
            }
            else {
                networkItems.put(item, item);
                itemListSorted.add(item);
                applySorting();
            }
        }
        else {
            StoredItemStack existing = null;
            for (StoredItemStack stored : networkItems.keySet()) {
                if (stored.equals(item)) {
                    existing = stored;
                    break;
                }
            }
            if (existing != null) {
                existing.setQuantity(newCount);
            }
            else {
                networkItems.put(item, item);
                itemListSorted.add(item);
                applySorting();
                M3ore.LOGGER.warn("[Terminal Client] Item not found in map, added as new");
            }
        }

        applySearchFilter();
        updateStorageSlots();
    }

    public void handleFullRefresh(List<StoredItemStack> items) {
        // Replaces everything with the received list in its received order, so the sender's sort
        // order is kept, and takes the list length as the item count.
        networkItems.clear();
        itemListSorted.clear();

        for (StoredItemStack item : items) {
            networkItems.put(item, item);
            itemListSorted.add(item);
        }

        applySearchFilter();
        updateStorageSlots();
        this.clientItemCount = itemListSorted.size();
    }

    // Called when a recipe is placed from the recipe book
    @Override
    public void handlePlacement(boolean shift, RecipeHolder<?> recipe, ServerPlayer player) {
        // Ingredient i goes to column i % width, row i / width: a width-2 shaped recipe with 4
        // ingredients fills matrix slots 0, 1, 3 and 4, while other crafting recipes fill slots in
        // order. Shift keeps the grid's current contents; otherwise it is cleared into the network
        // first.
        if (recipe.value() instanceof CraftingRecipe craftingRecipe) {
            // A shaped recipe lists its ingredients row by row at its own width; the grid is 3 wide.
            int width = craftingRecipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
            NonNullList<Ingredient> ingredients = NonNullList.withSize(9, Ingredient.EMPTY);
            List<Ingredient> recipeIngredients = craftingRecipe.getIngredients();
            for (int i = 0; i < Math.min(9, recipeIngredients.size()); i++) {
                ingredients.set(i % width + i / width * 3, recipeIngredients.get(i));
            }
            handleRecipeTransfer(ingredients, !shift);
        }
    }

    @Override
    public void fillCraftSlotsStackedContents(StackedContents contents) {
        // Counts network entries, clamped to the int range, together with what is already in the
        // grid.
        for (StoredItemStack stored : itemListSorted) {
            ItemStack stack = stored.getStack();
            if (!stack.isEmpty()) {
                int count = (int) Math.min(stored.getQuantity(), Integer.MAX_VALUE);
                contents.accountStack(stack, count);
            }
        }
        this.craftingGrid.getCraftingMatrix().fillStackedContents(contents);
    }

    @Override
    public void clearCraftingContent() {
        // Grid items go to the network rather than the player; leftovers stay in the grid and the
        // result slot is emptied.
        for (int i = 0; i < this.craftingGrid.getCraftingMatrix().getContainerSize(); i++) {
            ItemStack current = this.craftingGrid.getCraftingMatrix().getItem(i);
            if (!current.isEmpty()) {
                this.craftingGrid.getCraftingMatrix().setItem(i, insertToNetwork(current));
            }
        }
        this.craftingGrid.getCraftingResult().setItem(0, ItemStack.EMPTY);
    }

    @Override
    public boolean recipeMatches(RecipeHolder<CraftingRecipe> recipe) {
        // Checks the grid's current contents against the recipe.
        CraftingInput input = this.craftingGrid.getCraftingMatrix().asCraftInput();
        return recipe.value().matches(input, this.level);
    }

    @Override
    public int getSize() {
        return this.slots.size();
    }

    @Override
    public RecipeBookType getRecipeBookType() {
        return RecipeBookType.CRAFTING;
    }

    @Override
    public boolean shouldMoveToInventory(int slotIndex) {
        // Every slot except the result slot counts as movable to the inventory.
        return slotIndex != getResultSlotIndex();
    }
}
