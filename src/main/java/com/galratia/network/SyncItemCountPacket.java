/*
 * Delivers an item count from the server to the client's open terminal menu. The count travels as
 * a fixed four-byte int, and handle applies it through setClientItemCount on the main thread, only
 * when the packet is received client-side and only while a CraftingTerminalMenu is open.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from server to client to sync the item count of the open terminal menu.
 */
public record SyncItemCountPacket(int itemCount) implements CustomPacketPayload {
    
    public static final Type<SyncItemCountPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("galratia", "sync_item_count"));
    
    public static final StreamCodec<FriendlyByteBuf, SyncItemCountPacket> CODEC = StreamCodec.of(
        (buf, pkt) -> buf.writeInt(pkt.itemCount),
        (buf) -> new SyncItemCountPacket(buf.readInt())
    );
    
    @Override
    public Type<SyncItemCountPacket> type() {
        return TYPE;
    }
    
    public static void handle(final SyncItemCountPacket pkt, final IPayloadContext ctx) {
        // If the player has closed or switched menus by the time this work runs, the count is
        // dropped, not kept for later. On this side ctx.player() is the local player, so no cast
        // is needed.
        ctx.enqueueWork(() -> {
            if (ctx.flow().getReceptionSide().isClient()) {
                var menu = ctx.player().containerMenu;
                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    terminalMenu.setClientItemCount(pkt.itemCount);
                }
            }
        });
    }
}
