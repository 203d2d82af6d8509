// Stand-in for Minecraft's VertexConsumer: a vertex sink handed around by render code; nothing is drawn.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
