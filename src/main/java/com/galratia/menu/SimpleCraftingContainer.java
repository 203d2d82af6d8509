package com.galratia.menu;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.CraftingContainer;

import org.jetbrains.annotations.Nullable;

/**
 * A crafting container that is not tied to a menu. The listener runs after every change, so the
 * owner can recompute the result.
 */
public class SimpleCraftingContainer extends SimpleContainer implements CraftingContainer {
    private final int width;
    private final int height;
    @Nullable
    private final Runnable listener;

    public SimpleCraftingContainer(int width, int height, @Nullable Runnable listener) {
        super(width * height);
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        if (listener != null) {
            listener.run();
        }
    }
}
