/*
 * Carries a request with no payload from the client to the server. On the server it calls
 * clearCraftingGrid on the CraftingTerminalMenu the sending player has open, and it does nothing
 * if another menu is open.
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
 * Packet sent from client to server to clear the crafting grid.
 */
public record ClearCraftingGridPacket() implements CustomPacketPayload {

    public static final Type<ClearCraftingGridPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("galratia", "clear_crafting_grid"));
    
    /**
     * Encodes nothing and decodes a fresh instance, so the packet is identified only by TYPE.
     */
    public static final StreamCodec<FriendlyByteBuf, ClearCraftingGridPacket> CODEC = StreamCodec.of(
        (buf, packet) -> {}, // No data to write
        buf -> new ClearCraftingGridPacket()
    );
    
    @Override
    public Type<ClearCraftingGridPacket> type() {
        return TYPE;
    }
    
    public static void handle(ClearCraftingGridPacket packet, IPayloadContext context) {
        // The menu is touched inside enqueueWork so that it runs on the main game thread rather
        // than the network thread.
        context.enqueueWork(() -> {
            if (context.flow().getReceptionSide().isServer()) {
                ServerPlayer player = (ServerPlayer) context.player();
                AbstractContainerMenu menu = player.containerMenu;

                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    terminalMenu.clearCraftingGrid();
                }
            }
        });
    }
}
