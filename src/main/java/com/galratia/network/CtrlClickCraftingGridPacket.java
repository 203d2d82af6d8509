/*
 * Sends a slot index from the client to the server, which passes it to handleCtrlClickCraftingGrid
 * on the player's open CraftingTerminalMenu. If a different menu is open, the packet is ignored.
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

public record CtrlClickCraftingGridPacket(int slotIndex) implements CustomPacketPayload {

    public static final Type<CtrlClickCraftingGridPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("galratia", "ctrl_click_crafting_grid"));
    
    /**
     * The index travels as a four-byte int, written and read in the same position, and is passed
     * on as received. handleCtrlClickCraftingGrid therefore sees whatever index the client sent.
     */
    public static final StreamCodec<FriendlyByteBuf, CtrlClickCraftingGridPacket> CODEC = StreamCodec.of(
        (buf, packet) -> buf.writeInt(packet.slotIndex),
        buf -> new CtrlClickCraftingGridPacket(buf.readInt())
    );
    
    @Override
    public Type<CtrlClickCraftingGridPacket> type() {
        return TYPE;
    }
    
    public static void handle(CtrlClickCraftingGridPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.flow().getReceptionSide().isServer()) {
                // The cast holds because the reception side was just checked to be the server,
                // where the context's player is a ServerPlayer.
                ServerPlayer player = (ServerPlayer) context.player();
                AbstractContainerMenu menu = player.containerMenu;

                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    terminalMenu.handleCtrlClickCraftingGrid(packet.slotIndex);
                }
            }
        });
    }
}
