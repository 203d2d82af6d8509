/*
 * Sends a sorting choice as a plain int to the server. There, handle passes it on the main thread
 * to setSorting of the player's open CraftingTerminalMenu, and any other reception side or open
 * menu ignores it.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetSortingPacket(int sorting) implements CustomPacketPayload {
    
    public static final Type<SetSortingPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("galratia", "set_sorting"));
    
    /**
     * The value is written as a fixed four-byte int, not a varint, so even 0 costs four bytes. The
     * int is forwarded without any check, and setSorting decides what each number means.
     */
    public static final StreamCodec<FriendlyByteBuf, SetSortingPacket> CODEC = StreamCodec.of(
        (buf, pkt) -> buf.writeInt(pkt.sorting),
        (buf) -> new SetSortingPacket(buf.readInt())
    );
    
    @Override
    public Type<SetSortingPacket> type() {
        return TYPE;
    }
    
    /**
     * enqueueWork moves the menu change off the network thread onto the main thread, where game
     * logic reads and changes menus.
     */
    public static void handle(final SetSortingPacket pkt, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.flow().getReceptionSide().isServer()) {
                ServerPlayer player = (ServerPlayer) ctx.player();
                var menu = player.containerMenu;
                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    terminalMenu.setSorting(pkt.sorting);
                }
            }
        });
    }
}
