/*
 * Asks the server to move the contents of one crafting-grid slot out of the grid, with a flag that
 * chooses the target. On the server the flag selects the matching move method on the player's open
 * CraftingTerminalMenu. With any other menu open, the request is dropped.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server to move items from crafting grid to storage or player inventory.
 * toStorage = true: move to storage network
 * toStorage = false: move to player inventory
 */
public record MoveFromCraftingGridPacket(int slotIndex, boolean toStorage) implements CustomPacketPayload {

    public static final Type<MoveFromCraftingGridPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("galratia", "move_from_crafting_grid"));
    
    /**
     * The index is written as a four-byte int and the flag as one byte, and both are read back in
     * that same order.
     */
    public static final StreamCodec<FriendlyByteBuf, MoveFromCraftingGridPacket> CODEC = StreamCodec.of(
        (buf, packet) -> {
            buf.writeInt(packet.slotIndex);
            buf.writeBoolean(packet.toStorage);
        },
        buf -> new MoveFromCraftingGridPacket(buf.readInt(), buf.readBoolean())
    );
    
    @Override
    public Type<MoveFromCraftingGridPacket> type() {
        return TYPE;
    }
    
    public static void handle(MoveFromCraftingGridPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only the server side acts, which also makes the ServerPlayer cast below valid.
            if (context.flow().getReceptionSide().isServer()) {
                ServerPlayer player = (ServerPlayer) context.player();
                AbstractContainerMenu menu = player.containerMenu;

                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    // For example, slotIndex 4 with toStorage false calls
                    // moveFromCraftingGridToPlayer(4), passing the index on as sent.
                    if (packet.toStorage) {
                        terminalMenu.moveFromCraftingGridToStorage(packet.slotIndex);
                    } else {
                        terminalMenu.moveFromCraftingGridToPlayer(packet.slotIndex);
                    }
                }
            }
        });
    }
}
