// Stand-in for Minecraft's client: the client player, level, open screen and font.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    /**
     * Screens are always initialised at this fixed 427 by 240 size, unlike Minecraft, which uses
     * the window's scaled size.
     */
    private final int width = 427;
    private final int height = 240;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        this.screen = newScreen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        if (newScreen != null) {
            newScreen.init(this, width, height);
        }
    }
}
