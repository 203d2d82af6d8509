// Stand-in for Minecraft's Items: the few vanilla items the stand-in world offers.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = blockItem(Blocks.AIR);
    public static final Item STONE = blockItem(Blocks.STONE);
    public static final Item OAK_LOG = blockItem(Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = blockItem(Blocks.OAK_PLANKS);
    public static final Item CHEST = blockItem(Blocks.CHEST);
    public static final Item CRAFTING_TABLE = blockItem(Blocks.CRAFTING_TABLE);
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));

    static {
        // Tags are fixed here in code, while Minecraft fills item tags from data packs at load.
        OAK_LOG.tags.add(ItemTags.LOGS);
        OAK_PLANKS.tags.add(ItemTags.PLANKS);
    }

    private Items() {
    }

    private static Item blockItem(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
