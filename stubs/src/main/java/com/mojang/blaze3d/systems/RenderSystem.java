// Stand-in for Minecraft's RenderSystem: renders nothing.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }
}
