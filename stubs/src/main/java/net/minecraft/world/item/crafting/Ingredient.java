// Stand-in for Minecraft's Ingredient: the stacks one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            ItemStack.STREAM_CODEC.apply(ByteBufCodecs.<RegistryFriendlyByteBuf, ItemStack>list())
                    .apply(codec -> StreamCodec.of((buf, ingredient) -> codec.encode(buf, List.of(ingredient.getItems())),
                            buf -> new Ingredient(codec.decode(buf))));

    private final List<ItemStack> items;

    private Ingredient(List<ItemStack> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemLike item : items) {
            stacks.add(new ItemStack(item));
        }
        return new Ingredient(stacks);
    }

    public static Ingredient of(ItemStack... stacks) {
        // Keeps empty stacks, which Minecraft filters out.
        return new Ingredient(List.of(stacks));
    }

    /**
     * Snapshots the tagged items now; Minecraft resolves them lazily, so later tag changes are
     * missed here.
     */
    public static Ingredient of(TagKey<Item> tag) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item.tags.contains(tag)) {
                stacks.add(new ItemStack(item));
            }
        }
        return new Ingredient(stacks);
    }

    public ItemStack[] getItems() {
        return items.stream().map(ItemStack::copy).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean test(ItemStack stack) {
        if (items.isEmpty()) {
            return stack.isEmpty();
        }
        for (ItemStack item : items) {
            if (item.is(stack.getItem())) {
                return true;
            }
        }
        return false;
    }
}
