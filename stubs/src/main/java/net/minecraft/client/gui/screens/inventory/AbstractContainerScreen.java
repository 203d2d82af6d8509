// Stand-in for Minecraft's AbstractContainerScreen: centres the image, records slot items and labels, and sends slot clicks to the game mode.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import java.util.List;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        // Vanilla's Inventory display name.
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    /** Centres the image in the screen. */
    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    /** Draws the background, each active slot's item, the labels (relative to the image) and then the widgets. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        this.hoveredSlot = null;
        graphics.pose().pushPose();
        graphics.pose().translate((float) this.leftPos, (float) this.topPos, 0.0F);
        for (Slot slot : this.menu.slots) {
            if (!slot.isActive()) {
                continue;
            }
            renderSlot(graphics, slot);
            if (isHovering(slot, mouseX, mouseY)) {
                this.hoveredSlot = slot;
            }
        }
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popPose();
        for (Renderable renderable : List.copyOf(this.renderables)) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Draws the slot's item and count at the slot's position (inside the image's translation). */
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        if (!slot.hasItem()) {
            return;
        }
        ItemStack stack = slot.getItem();
        graphics.renderItem(stack, slot.x, slot.y);
        graphics.renderItemDecorations(this.font, stack, slot.x, slot.y, null);
    }

    /** The tooltip of the hovered slot's item, when nothing is carried. */
    protected void renderTooltip(GuiGraphics graphics, int x, int y) {
        if (this.menu.getCarried().isEmpty() && this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
            graphics.renderTooltip(this.font, this.hoveredSlot.getItem(), x, y);
        }
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
    }

    protected boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    /** True when the mouse is over the box (x, y, width, height) given relative to the image, with a 1 px margin. */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double relX = mouseX - this.leftPos;
        double relY = mouseY - this.topPos;
        return relX >= x - 1 && relX < x + width + 1 && relY >= y - 1 && relY < y + height + 1;
    }

    protected Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : this.menu.slots) {
            if (slot.isActive() && isHovering(slot, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    /** Widgets first; then the slot under the mouse: middle button CLONE, shift QUICK_MOVE, else PICKUP. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = findSlot(mouseX, mouseY);
        if (slot == null) {
            return false;
        }
        ClickType type;
        if (button == 2) {
            type = ClickType.CLONE;
        } else if (hasShiftDown()) {
            type = ClickType.QUICK_MOVE;
        } else {
            type = ClickType.PICKUP;
        }
        slotClicked(slot, slot.index, button, type);
        return true;
    }

    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) {
            slotId = slot.index;
        }
        this.minecraft.gameMode.handleInventoryMouseClick(this.menu.containerId, slotId, mouseButton, type, this.minecraft.player);
    }

    @Override
    public final void tick() {
        super.tick();
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public T getMenu() {
        return this.menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    /** Closes the menu through the player; clears the screen if that did not. */
    @Override
    public void onClose() {
        this.minecraft.player.closeContainer();
        if (this.minecraft.screen == this) {
            super.onClose();
        }
    }
}
