package com.galratia.screen.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * An abstract side button widget with a custom sprite.
 */
public abstract class AbstractSideButtonWidget extends Button {
    public static final int SIZE = 18;

    private static final int ICON_SIZE = 16;

    private static final ResourceLocation SPRITE = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/widgets/side_button_base.png");
    private static final ResourceLocation HOVERED_SPRITE = ResourceLocation.fromNamespaceAndPath("galratia", "textures/gui/widgets/side_button_hovered.png");

    /**
     * Create a new side button.
     */
    protected AbstractSideButtonWidget(OnPress pressAction) {
        // The position starts at -1,-1 and is expected to be set by the owning screen. The message
        // is empty because text is drawn as a tooltip instead.
        super(-1, -1, SIZE, SIZE, Component.empty(), pressAction, DEFAULT_NARRATION);
    }

    /**
     * Get the resource location for the icon.
     *
     * @return Resource location
     */
    protected abstract ResourceLocation getSprite();

    /**
     * Get the title for the tooltip.
     *
     * @return Mutable component
     */
    protected abstract MutableComponent getTitle();

    /**
     * Get the subtext for the tooltip.
     *
     * @return List of mutable components
     */
    protected abstract List<MutableComponent> getSubText();

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Render the button.
        RenderSystem.setShaderTexture(0, this.isHovered ? HOVERED_SPRITE : SPRITE);

        // Both textures are stretched over the full 18 by 18 area, so the base sprite must be 18
        // by 18 pixels.
        graphics.blit(this.isHovered ? HOVERED_SPRITE : SPRITE, this.getX(), this.getY(), 0, 0, SIZE, SIZE, SIZE, SIZE);

        // Render the icon.
        RenderSystem.setShaderTexture(0, getSprite());

        // A 16 pixel icon offset by 1 pixel sits centred inside the 18 pixel base, leaving a one
        // pixel border on each side.
        graphics.blit(this.getSprite(), this.getX() + 1, this.getY() + 1, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

        // Render the tooltip.
        if (this.isHovered) {
            // The title always comes first, then the subtext lines in order. An empty subtext list
            // gives a single-line tooltip.
            List<Component> tooltip = new ArrayList<>();

            tooltip.add(getTitle());
            getSubText().forEach(tooltip::add);

            graphics.renderComponentTooltip(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
        }
    }
}
