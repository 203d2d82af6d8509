/*
 * Shows the storage controller menu by drawing its background texture at the default image size;
 * slots and labels are left to the base container screen.
 */
package com.galratia.screen;

import com.galratia.menu.StorageControllerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class StorageControllerScreen extends AbstractContainerScreen<StorageControllerMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/storage_controller.png");

    public StorageControllerScreen(StorageControllerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Copies the texture from its top-left corner at the panel's size and position.
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }
}
