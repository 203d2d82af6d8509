// Stand-in for Minecraft's GuiGraphics: draws nothing, records every draw (at screen coordinates) in `drawn`.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /**
     * One recorded draw. kind is "text", "item", "decoration" (text = count label or null), "texture",
     * "sprite", "tooltip" (text = lines joined by '\n') or "fill". x and y are screen coordinates:
     * the pose stack's translation is already applied.
     */
    public record Drawn(String kind, String text, ItemStack stack, ResourceLocation texture, int x, int y) {
    }

    public final List<Drawn> drawn = new ArrayList<>();

    private final PoseStack pose = new PoseStack();

    public GuiGraphics() {
    }

    public PoseStack pose() {
        return pose;
    }

    private void record(String kind, String text, ItemStack stack, ResourceLocation texture, int x, int y) {
        drawn.add(new Drawn(kind, text, stack, texture,
                (int) Math.round(pose.transformX(x)), (int) Math.round(pose.transformY(y))));
    }

    // Text

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return x;
        }
        record("text", text, null, null, x, y);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    // Items

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) {
            record("item", null, stack, null, x, y);
        }
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    /** Records the count label: the given text, else the count when it is not 1 (null when there is none). */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        String label = text != null ? text : (stack.getCount() != 1 ? String.valueOf(stack.getCount()) : null);
        record("decoration", label, stack, null, x, y);
    }

    // Textures

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        record("texture", null, null, texture, x, y);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("texture", null, null, texture, x, y);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        record("texture", null, null, texture, x, y);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("sprite", null, null, sprite, x, y);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", null, null, null, Math.min(x1, x2), Math.min(y1, y2));
    }

    // Tooltips

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        record("tooltip", lines.stream().map(Component::getString).collect(Collectors.joining("\n")), null, null, x, y);
    }

    /** Records the stack's hover name as the tooltip text, with the stack. */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        record("tooltip", stack.getHoverName().getString(), stack, null, x, y);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        record("tooltip", text.getString(), null, null, x, y);
    }
}
