/*
 * Draws the crafting terminal and turns player input into server packets. The search box, the
 * sorting buttons, the clear button, storage slot clicks, control-clicks on the crafting grid,
 * shift-scrolls over slots and scrolling over the storage area each send their own packet. Storage
 * items and their quantities come from the menu's client-side state and are drawn in renderBg.
 * Sorting changes are not applied locally: the screen sends the new value and gets it back when
 * the menu syncs. Shift actions set shiftLocked, and the next shift release sends a single unlock
 * packet.
 */
package com.galratia.screen;

import com.galratia.inventory.SortingTypes;
import com.galratia.menu.CraftingGridResultSlot;
import com.galratia.menu.CraftingTerminalMenu;
import com.galratia.network.ClearCraftingGridPacket;
import com.galratia.network.CtrlClickCraftingGridPacket;
import com.galratia.network.MouseWheelSlotPacket;
import com.galratia.network.MoveFromCraftingGridPacket;
import com.galratia.network.PacketHandler;
import com.galratia.network.SetScrollPacket;
import com.galratia.network.SetSearchFilterPacket;
import com.galratia.network.SetSortingPacket;
import com.galratia.network.StorageSlotClickPacket;
import com.galratia.network.UnlockShiftScrollPacket;
import com.galratia.screen.widget.AbstractSideButtonWidget;
import com.galratia.screen.widget.SortingDirectionSideButtonWidget;
import com.galratia.screen.widget.SortingTypeSideButtonWidget;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of the crafting terminal. Storage slots hold no real items, so every input on them
 * is sent to the server as a packet instead of a normal slot click.
 */
public class CraftingTerminalScreen extends AbstractContainerScreen<CraftingTerminalMenu> {
    /**
     * The wireless variant swaps in the second texture.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/crafting_terminal.png");
    private static final ResourceLocation WIRELESS_TEXTURE = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/crafting_terminal_wireless.png");

    // Storage area: 5 rows of 9 slots from (9, 19), matching the menu's slot layout.
    private static final int STORAGE_X = 9;
    private static final int STORAGE_Y = 19;
    private static final int STORAGE_ROWS = 5;
    private static final int STORAGE_COLS = 9;
    /**
     * Menu slot ids 46 to 54, inclusive, are treated as the crafting grid. Subtracting GRID_START
     * gives grid indices 0 to 8.
     */
    private static final int GRID_START = 46;
    private static final int GRID_END = 54;

    private EditBox searchBox;
    /**
     * The first visible storage row. It is clamped by mouseScrolled and copied to both the menu
     * and the server.
     */
    private int scrollOffset = 0;
    /**
     * Set when a shift action locked the server's item order; releasing shift unlocks it.
     */
    private boolean shiftLocked = false;

    public CraftingTerminalScreen(CraftingTerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The panel is larger than the default container size, so these values set the centring
        // and the texture area.
        this.imageWidth = 193;
        this.imageHeight = 256;
    }

    @Override
    protected void init() {
        super.init();

        // Re-init (e.g. on resize) keeps the typed filter.
        String search = searchBox != null ? searchBox.getValue() : "";
        searchBox = new EditBox(font, leftPos + 80, topPos + 5, 90, 10, Component.empty());
        searchBox.setValue(search);
        // Each edit updates the client filter, moves the screen's scroll back to the top and sends
        // the filter to the server.
        searchBox.setResponder(text -> {
            menu.setSearchFilter(text);
            scrollOffset = 0;
            PacketHandler.sendToServer(new SetSearchFilterPacket(text));
        });
        addRenderableWidget(searchBox);
        // The search box has focus when the screen opens, so typing filters right away.
        setFocused(searchBox);

        SortingTypeSideButtonWidget sortingType = new SortingTypeSideButtonWidget(menu, btn -> {
            // The low byte of sorting holds the sorting type index, and bit 256 holds the
            // direction. For example, with three types, sorting 258 gives (2 + 1) % 3 = 0 and
            // sends 256, keeping the direction bit.
            int type = ((menu.sorting & 0xFF) + 1) % SortingTypes.VALUES.length;
            PacketHandler.sendToServer(new SetSortingPacket((menu.sorting & ~0xFF) | type));
        });
        sortingType.setPosition(leftPos - AbstractSideButtonWidget.SIZE - 2, topPos + 5);
        addRenderableWidget(sortingType);

        SortingDirectionSideButtonWidget sortingDirection = new SortingDirectionSideButtonWidget(menu,
                btn -> PacketHandler.sendToServer(new SetSortingPacket(menu.sorting ^ 256)));
        sortingDirection.setPosition(leftPos - AbstractSideButtonWidget.SIZE - 2, topPos + 5 + 20);
        addRenderableWidget(sortingDirection);

        // An 8 by 8 "x" button at (102, 112) asks the server to clear the crafting grid.
        addRenderableWidget(Button.builder(Component.literal("x"),
                        b -> PacketHandler.sendToServer(new ClearCraftingGridPacket()))
                .bounds(leftPos + 102, topPos + 112, 8, 8)
                .build());
    }

    @Override
    protected void containerTick() {
        // The menu's client branch re-sorts when the synced sorting changed.
        menu.broadcastChanges();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(menu.isWireless() ? WIRELESS_TEXTURE : TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        // Storage slots report no item, so their display stacks and quantities are drawn here.
        for (int i = 0; i < menu.storageSlots.size(); i++) {
            CraftingTerminalMenu.StorageSlot slot = menu.storageSlots.get(i);
            ItemStack stack = slot.getDisplayStack();
            if (stack.isEmpty()) {
                continue;
            }
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            graphics.renderItem(stack, x, y);
            // The quantity is a long and is drawn as text in place of the stack count, so totals
            // above a stack size show in full.
            long quantity = menu.getClientQuantity(i);
            // Zero quantities are left unlabelled.
            if (quantity > 0) {
                graphics.renderItemDecorations(font, stack, x, y, String.valueOf(quantity));
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        // Only mouse clicks are redirected; key actions such as dropping keep their normal path.
        boolean mouseClick = type == ClickType.PICKUP || type == ClickType.QUICK_MOVE || type == ClickType.CLONE;

        if (slot instanceof CraftingTerminalMenu.StorageSlot storageSlot) {
            // Only buttons 0 to 2 (left, right, middle) are sent; any other button on a storage
            // slot does nothing.
            if (mouseClick && button >= 0 && button <= 2) {
                // A shift-click locks the server's item order too, so it needs the same unlock.
                if (hasShiftDown()) {
                    shiftLocked = true;
                }
                // The shown stack and the modifier states at click time go with the slot id, so
                // the server gets what the player saw.
                PacketHandler.sendToServer(new StorageSlotClickPacket(slotId, storageSlot.getDisplayStack(),
                        button, hasShiftDown(), hasControlDown()));
            }
            // Returning without the base call keeps the vanilla click from ever reaching a storage
            // slot.
            return;
        }

        // Control with a mouse click on a grid slot is redirected; without control, grid slots are
        // clicked normally.
        if (mouseClick && hasControlDown() && slotId >= GRID_START && slotId <= GRID_END) {
            int gridIndex = slotId - GRID_START;
            if (button == 0) {
                PacketHandler.sendToServer(new CtrlClickCraftingGridPacket(gridIndex));
                return;
            }
            // Control + right click: to the player inventory; Control + middle click: to the network.
            if (button == 1 || button == 2) {
                PacketHandler.sendToServer(new MoveFromCraftingGridPacket(gridIndex, button == 2));
                return;
            }
        }

        // Every other slot and click uses the normal container click.
        super.slotClicked(slot, slotId, button, type);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Horizontal-only scrolling is left to the base screen.
        if (scrollY == 0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        // Shift-scrolling over a slot sends one transfer per event; scrollY > 0 picks the
        // direction.
        if (hasShiftDown()) {
            Slot slot = slotAt(mouseX, mouseY);
            // The result slot is left out: its item has not been crafted yet.
            if (slot != null && !(slot instanceof CraftingGridResultSlot)) {
                ItemStack stack = slot instanceof CraftingTerminalMenu.StorageSlot storageSlot
                        ? storageSlot.getDisplayStack()
                        : slot.getItem();
                PacketHandler.sendToServer(new MouseWheelSlotPacket(slot.index, scrollY > 0, stack));
                shiftLocked = true;
                return true;
            }
        }

        if (isOverStorage(mouseX, mouseY)) {
            // Storage rows needed, minus the five visible rows. For example, 100 items need
            // ceil(100 / 9) = 12 rows, giving a maximum offset of 7; 45 items or fewer give 0.
            int maxRows = Math.max(0, (int) Math.ceil(menu.getClientItemCount() / 9.0) - STORAGE_ROWS);
            // Scrolling up moves one row toward the top, and the result is clamped to 0 to
            // maxRows.
            int offset = Math.max(0, Math.min(maxRows, scrollOffset - (int) Math.signum(scrollY)));
            // A packet is sent only when the offset actually changes, so scrolling at either end
            // sends nothing.
            if (offset != scrollOffset) {
                scrollOffset = offset;
                menu.setScrollOffset(offset);
                PacketHandler.sendToServer(new SetScrollPacket(offset));
            }
            // The scroll is consumed over the storage area even when the offset stays the same.
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // While the search box has focus it takes every key but Escape, so typing cannot close the
        // screen or trigger slot keys.
        if (searchBox.isFocused() && key != InputConstants.KEY_ESCAPE) {
            searchBox.keyPressed(key, scan, mods);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        // The check on shiftLocked means only one unlock is sent per locking action, and only if
        // one happened.
        if ((key == InputConstants.KEY_LSHIFT || key == InputConstants.KEY_RSHIFT) && shiftLocked) {
            shiftLocked = false;
            PacketHandler.sendToServer(new UnlockShiftScrollPacket());
        }
        return super.keyReleased(key, scan, mods);
    }

    private boolean isOverStorage(double mouseX, double mouseY) {
        // The storage area is 162 by 90 pixels, which is nine 18-pixel columns and five rows.
        return isHovering(STORAGE_X, STORAGE_Y, STORAGE_COLS * 18, STORAGE_ROWS * 18, mouseX, mouseY);
    }

    @Nullable
    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }
}
