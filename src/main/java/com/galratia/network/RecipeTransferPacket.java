/*
 * Carries a recipe's ingredients and a clear-grid flag from the client to the server, where
 * handleRecipeTransfer on the player's open CraftingTerminalMenu receives both. write and read
 * define the wire format: a boolean, a four-byte count, then each ingredient. read refuses counts
 * outside 0 to 9 before allocating anything. The handler ignores senders that are not server
 * players and menus of any other kind.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import io.netty.handler.codec.DecoderException;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server to transfer a recipe to the crafting grid.
 */
public record RecipeTransferPacket(NonNullList<Ingredient> ingredients, boolean clearGrid) implements CustomPacketPayload {

    public static final Type<RecipeTransferPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("galratia", "recipe_transfer"));
    
    /**
     * The codec only forwards to write and read, so the format lives in one pair of methods that
     * must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeTransferPacket> CODEC = StreamCodec.of(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );
    
    private static void write(RegistryFriendlyByteBuf buf, RecipeTransferPacket packet) {
        buf.writeBoolean(packet.clearGrid);
        buf.writeInt(packet.ingredients.size());
        for (Ingredient ingredient : packet.ingredients) {
            Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
        }
    }
    
    private static RecipeTransferPacket read(RegistryFriendlyByteBuf buf) {
        // Fields are read in the order write emits them: the flag first, then the count.
        boolean clearGrid = buf.readBoolean();
        int size = buf.readInt();
        // The grid holds nine ingredients; a count outside that is refused before the list is made.
        if (size < 0 || size > 9) {
            // Throwing DecoderException fails decoding of the packet, so a count such as 10 never
            // reaches the handler.
            throw new DecoderException("Recipe transfer with " + size + " ingredients, at most 9");
        }
        // The list is pre-sized with Ingredient.EMPTY and filled by index. For a size of 3,
        // positions 0 to 2 are each overwritten by a decoded ingredient.
        NonNullList<Ingredient> ingredients = NonNullList.withSize(size, Ingredient.EMPTY);
        for (int i = 0; i < size; i++) {
            ingredients.set(i, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
        }
        return new RecipeTransferPacket(ingredients, clearGrid);
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(RecipeTransferPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The pattern match both checks that the player is a ServerPlayer and binds it, so no
            // separate side check or cast is needed.
            if (context.player() instanceof ServerPlayer player) {
                // Get the current crafting terminal menu
                AbstractContainerMenu menu = player.containerMenu;
                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    // Process the recipe transfer
                    terminalMenu.handleRecipeTransfer(packet.ingredients, packet.clearGrid);
                }
            }
        });
    }
}
