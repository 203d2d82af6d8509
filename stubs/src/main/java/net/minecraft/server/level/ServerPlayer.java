// Stand-in for Minecraft's ServerPlayer: opens menus on the server and mirrors them, their slots and data to the paired client player.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private LocalPlayer client;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public void setClient(LocalPlayer client) {
        this.client = client;
    }

    public LocalPlayer getClient() {
        return client;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraData.accept(buf);
        containerMenu = menu;
        if (client != null) {
            // Opens the client side directly with the written buffer, in place of Minecraft's
            // open-screen packet.
            client.openMenuFromServer(menu.getType(), menu.containerId, provider.getDisplayName(), buf);
        }
        menu.setSynchronizer(new Synchronizer());
        return OptionalInt.of(menu.containerId);
    }

    /** The server closes the menu and tells the client. */
    @Override
    public void closeContainer() {
        doCloseContainer();
        if (client != null) {
            client.clientSideCloseContainer();
        }
    }

    /** The client closed its menu. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** One server tick: the open menu sends its changes, and closes when no longer valid. */
    public void tick() {
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    private final class Synchronizer implements ContainerSynchronizer {
        private AbstractContainerMenu remote(AbstractContainerMenu menu) {
            // Changes go straight to the paired client's open menu, not by packets as in
            // Minecraft; with no match they are dropped.
            return client != null && client.containerMenu.containerId == menu.containerId ? client.containerMenu : null;
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu remote = remote(menu);
            if (remote != null) {
                // State id is always 0 here; Minecraft passes the menu's incremented state id.
                remote.setItem(slot, 0, stack);
            }
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu remote = remote(menu);
            if (remote != null) {
                remote.setCarried(stack);
            }
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            AbstractContainerMenu remote = remote(menu);
            if (remote != null) {
                remote.setData(id, value);
            }
        }
    }
}
