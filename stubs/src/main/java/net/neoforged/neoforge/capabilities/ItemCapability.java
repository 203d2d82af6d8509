// Stand-in for NeoForge's ItemCapability: answers from the providers registered for an item.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Item, ICapabilityProvider<ItemStack, C, T>> byItem = new HashMap<>();

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> type) {
        return new ItemCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    void addItem(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        // A later provider replaces the earlier one, where NeoForge keeps each and asks them in
        // turn.
        byItem.put(item, provider);
    }

    public T getCapability(ItemStack stack, C context) {
        ICapabilityProvider<ItemStack, C, T> provider = byItem.get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }
}
