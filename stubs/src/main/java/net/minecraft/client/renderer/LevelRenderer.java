// Stand-in for Minecraft's LevelRenderer: renderLineBox records each box with its pose translation and colour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /** One recorded line box: the box, the pose stack's total translation when drawn, and the colour. */
    public record LineBox(AABB box, double tx, double ty, double tz, float r, float g, float b, float a) {
    }

    /** Every line box drawn so far; the host reads and clears it. */
    public static final List<LineBox> BOXES = new ArrayList<>();

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
        BOXES.add(new LineBox(box, poseStack.getTranslationX(), poseStack.getTranslationY(), poseStack.getTranslationZ(), r, g, b, a));
    }
}
