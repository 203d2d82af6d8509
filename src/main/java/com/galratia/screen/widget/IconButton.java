package com.galratia.screen.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A 20 by 20 button with a 16 by 16 icon sprite drawn over the normal button base.
 */
public class IconButton extends Button {
    protected ResourceLocation icon;

    public IconButton(int x, int y, Component message, ResourceLocation icon, OnPress onPress) {
        super(x, y, 20, 20, message, onPress, DEFAULT_NARRATION);
        this.icon = icon;
    }

    public ResourceLocation getIcon() {
        return icon;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderWidget(graphics, mouseX, mouseY, partialTicks);

        // Subclasses may compute the icon, so it is read through getIcon.
        ResourceLocation currentIcon = getIcon();
        if (currentIcon != null) {
            graphics.blitSprite(currentIcon, getX() + 2, getY() + 2, 16, 16);
        }
    }
}
