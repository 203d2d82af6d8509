// Stand-in for Minecraft's StackedContentsCompatible.
package net.minecraft.world.entity.player;

public interface StackedContentsCompatible {
    void fillStackedContents(StackedContents contents);
}
