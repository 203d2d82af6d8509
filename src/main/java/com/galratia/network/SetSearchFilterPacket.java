/*
 * Sends the terminal's search text to the server as a length-prefixed UTF-8 string. On arrival,
 * handle passes the text on the main thread to the player's open CraftingTerminalMenu, and does
 * nothing when the packet is received client-side or when another menu is open.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetSearchFilterPacket(String searchFilter) implements CustomPacketPayload {
    
    public static final Type<SetSearchFilterPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("galratia", "set_search_filter"));
    
    /**
     * writeUtf and readUtf use their default maximum length, so an over-long filter fails with an
     * exception during encoding or decoding rather than being cut short; an empty string is sent
     * as just its zero length prefix.
     */
    public static final StreamCodec<FriendlyByteBuf, SetSearchFilterPacket> CODEC = StreamCodec.of(
        (buf, pkt) -> buf.writeUtf(pkt.searchFilter),
        (buf) -> new SetSearchFilterPacket(buf.readUtf())
    );
    
    @Override
    public Type<SetSearchFilterPacket> type() {
        return TYPE;
    }
    
    /**
     * The cast to ServerPlayer sits inside the server-side check because ctx.player() is only a
     * ServerPlayer on that side.
     */
    public static void handle(final SetSearchFilterPacket pkt, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.flow().getReceptionSide().isServer()) {
                ServerPlayer player = (ServerPlayer) ctx.player();
                var menu = player.containerMenu;
                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    terminalMenu.setSearchFilter(pkt.searchFilter);
                }
            }
        });
    }
}
