// Stand-in for NeoForge's RegisterMenuScreensEvent: which screen the client opens for each menu type.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    /** Registered screen factories, by menu type. */
    public static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> factory) {
        // A repeat menu type silently replaces its earlier factory here; vanilla MenuScreens
        // throws on a duplicate.
        SCREENS.put(menuType, factory);
    }

    public static MenuScreens.ScreenConstructor<?, ?> screenFor(MenuType<?> menuType) {
        return SCREENS.get(menuType);
    }
}
