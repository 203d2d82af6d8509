/*
 * Carries a list of ingredients from the client to the server. The server passes the list,
 * together with the sending player, to placeRecipeFromJEI on the player's open
 * CraftingTerminalMenu. The wire format is a four-byte count followed by each ingredient in order.
 * The server does nothing when another menu is open.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import java.util.List;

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
 * Packet to transfer a recipe from JEI.
 * The client sends the ingredient list to the server, which hands it to the open crafting terminal menu.
 */
public record JEIRecipeTransferPacket(List<Ingredient> ingredients) implements CustomPacketPayload {
    
    public static final Type<JEIRecipeTransferPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("galratia", "jei_recipe_transfer"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, JEIRecipeTransferPacket> CODEC = StreamCodec.of(
        (buf, packet) -> {
            // The count is written first so the decoder knows how many ingredients follow, and it
            // must stay in step with the read loop below.
            buf.writeInt(packet.ingredients.size());
            for (Ingredient ingredient : packet.ingredients) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
            }
        },
        buf -> {
            // The count is taken as sent, so a count of 3 makes three decode calls and yields a
            // three-element list.
            int size = buf.readInt();
            // NonNullList rejects null entries, and the finished list is stored in the record
            // under its List type.
            NonNullList<Ingredient> ingredients = NonNullList.create();
            for (int i = 0; i < size; i++) {
                ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
            }
            return new JEIRecipeTransferPacket(ingredients);
        }
    );
    
    @Override
    public Type<JEIRecipeTransferPacket> type() {
        return TYPE;
    }
    
    public static void handle(JEIRecipeTransferPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.flow().getReceptionSide().isServer()) {
                ServerPlayer player = (ServerPlayer) context.player();
                
                // Get the current crafting terminal menu
                AbstractContainerMenu menu = player.containerMenu;
                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    // Process the recipe transfer
                    terminalMenu.placeRecipeFromJEI(packet.ingredients, player);
                }
            }
        });
    }
}
