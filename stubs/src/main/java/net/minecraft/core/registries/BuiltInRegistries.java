// Stand-in for Minecraft's BuiltInRegistries: the game's registries, filled by vanilla content and RegisterEvent.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Only five registries exist in this stub, and byKey throws IllegalArgumentException for any other
 * key; the real BuiltInRegistries holds many more, such as entity types and sound events.
 */
public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);

    /** In the order NeoForge fires their RegisterEvents. */
    public static final List<MappedRegistry<?>> ALL = List.of(BLOCK, ITEM, BLOCK_ENTITY_TYPE, MENU, CREATIVE_MODE_TAB);

    private BuiltInRegistries() {
    }

    public static MappedRegistry<?> byKey(ResourceKey<? extends Registry<?>> key) {
        for (MappedRegistry<?> registry : ALL) {
            if (registry.key().equals(key)) {
                return registry;
            }
        }
        throw new IllegalArgumentException("Unknown registry " + key);
    }
}
