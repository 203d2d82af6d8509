package com.galratia.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Platform helper for common items and other registry objects.
 */
public class Platform {
    /**
     * Every registry here and the creative tab share the "galratia" namespace, so the ids
     * all resolve under one mod id.
     */
    public static final GameRegistry<Block> BLOCKS = new GameRegistry<>(Registries.BLOCK);
    public static final GameRegistry<Item> ITEMS = new GameRegistry<>(Registries.ITEM);
    public static final GameRegistry<BlockEntityType<?>> BLOCK_ENTITIES = new GameRegistry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final GameRegistry<MenuType<?>> MENUS = new GameRegistry<>(Registries.MENU);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "galratia");

    // Creative tab items.
    private static final List<Item> TAB_ITEMS = new ArrayList<>();
    /**
     * The tab's icon and contents read TAB_ITEMS lazily, so items added through addItemToTab
     * before the tab is built still show up. An empty list falls back to a stone icon.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> STORAGE_TAB = CREATIVE_TABS.register("tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.galratia.tab"))
            .icon(() -> new ItemStack(TAB_ITEMS.isEmpty() ? Blocks.STONE.asItem() : TAB_ITEMS.get(0)))
            .displayItems((parameters, output) -> TAB_ITEMS.forEach(output::accept))
            .build());

    /**
     * Adds an item to the mod's creative tab and returns it.
     *
     * @param item Item
     * @return Item
     * @param <I> Item
     */
    public static <I extends Item> I addItemToTab(I item) {
        // Order of addition is the display order in the tab, and the first item added becomes the
        // tab icon. Adding the same item twice lists it twice.
        TAB_ITEMS.add(item);
        return item;
    }

    /**
     * Registers all registries used by the mod.
     *
     * @param bus IEventBus
     */
    public static void register(IEventBus bus) {
        // Each deferred register must be attached to the bus before registry events fire, or its
        // entries are never registered.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        CREATIVE_TABS.register(bus);
    }

    /**
     * Represents a registry of game objects.
     *
     * @param <T> Game object type
     */
    public static class GameRegistry<T> {
        /**
         * Each GameRegistry owns its own DeferredRegister, so nothing is registered until
         * register(IEventBus) is called.
         */
        private final DeferredRegister<T> registry;

        /**
         * Create a new game registry.
         *
         * @param registryKey Registry key
         */
        public GameRegistry(ResourceKey<? extends Registry<T>> registryKey) {
            registry = DeferredRegister.create(registryKey, "galratia");
        }

        /**
         * Register a game object.
         *
         * @param name Name
         * @param supplier Supplier
         * @return Game object (DeferredHolder)
         * @param <I> Registry type
         */
        public <I extends T> GameObject<I> register(String name, Supplier<I> supplier) {
            // The supplier runs later, during registration, so the returned GameObject must not be
            // resolved before then.
            return new GameObject<>(registry.register(name, supplier));
        }

        /**
         * Register all game objects in this registry.
         *
         * @param bus IEventBus
         */
        public void register(IEventBus bus) {
            registry.register(bus);
        }
    }
}
