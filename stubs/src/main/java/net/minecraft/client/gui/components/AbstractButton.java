// Stand-in for Minecraft's AbstractButton: a widget whose click calls onPress().
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class AbstractButton extends AbstractWidget {
    private static final ResourceLocation SPRITE = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button");
    private static final ResourceLocation SPRITE_DISABLED = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button_disabled");
    private static final ResourceLocation SPRITE_HIGHLIGHTED = ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button_highlighted");

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    /** Records the button sprite and, when there is one, its centred message. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ResourceLocation sprite = !this.active ? SPRITE_DISABLED : (isHoveredOrFocused() ? SPRITE_HIGHLIGHTED : SPRITE);
        graphics.blitSprite(sprite, getX(), getY(), getWidth(), getHeight());
        Component message = getMessage();
        if (message != null && !message.getString().isEmpty()) {
            // The message is centred, assuming 8 px text, and is never clipped, unlike Minecraft,
            // which scrolls a message wider than the button.
            graphics.drawCenteredString(Minecraft.getInstance().font, message, getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2,
                    this.active ? 0xFFFFFF : 0xA0A0A0);
        }
    }
}
