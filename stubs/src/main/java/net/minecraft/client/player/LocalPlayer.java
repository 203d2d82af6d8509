// Stand-in for Minecraft's LocalPlayer: the client's player, which builds client menus and their screens.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, String name, ServerPlayer serverPlayer) {
        super(level, name);
        this.serverPlayer = serverPlayer;
    }

    /** The server side of this player; the stand-in's network runs in one process. */
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /** The open-screen packet: builds the client menu from its type and the extra data, then its screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void openMenuFromServer(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf extraData) {
        AbstractContainerMenu menu = type.create(containerId, getInventory(), extraData);
        containerMenu = menu;
        MenuScreens.ScreenConstructor factory = RegisterMenuScreensEvent.screenFor(type);
        if (factory != null && Minecraft.getInstance().player == this) {
            Minecraft.getInstance().setScreen((net.minecraft.client.gui.screens.Screen) factory.create(menu, getInventory(), title));
        }
    }

    /** The player closes the menu: the server is told, then the screen goes. */
    @Override
    public void closeContainer() {
        serverPlayer.doCloseContainer();
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        if (Minecraft.getInstance().player == this && Minecraft.getInstance().screen != null) {
            Minecraft.getInstance().setScreen(null);
        }
    }
}
