// Stand-in for Minecraft's MultiPlayerGameMode: sends the client's menu clicks and recipe-book placements to the server menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.RecipeHolder;

public class MultiPlayerGameMode {
    /**
     * Runs the click directly on the server menu and never touches the client menu, whereas
     * Minecraft predicts the click client-side and sends a packet.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        ServerPlayer serverPlayer = ((LocalPlayer) player).getServerPlayer();
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(serverPlayer)) {
            menu.clicked(slotId, mouseButton, clickType, serverPlayer);
            menu.broadcastChanges();
        }
    }

    public void handlePlaceRecipe(int containerId, RecipeHolder<?> recipe, boolean useMaxItems, Player player) {
        ServerPlayer serverPlayer = ((LocalPlayer) player).getServerPlayer();
        if (serverPlayer.containerMenu.containerId == containerId && serverPlayer.containerMenu instanceof RecipeBookMenu<?, ?> menu) {
            menu.handlePlacement(useMaxItems, recipe, serverPlayer);
            menu.broadcastChanges();
        }
    }
}
