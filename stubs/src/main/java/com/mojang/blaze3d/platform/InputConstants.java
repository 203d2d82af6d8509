// Stand-in for blaze3d's InputConstants: the key codes the mod and the stand-in read.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;

    private InputConstants() {
    }
}
