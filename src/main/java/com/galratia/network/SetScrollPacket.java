/*
 * Carries a scroll offset from the client to the server-side terminal menu. The codec writes the
 * offset as a fixed four-byte int. handle defers the update onto the main thread, and it applies
 * the update only when the packet is received by the server and only if the player's current
 * container is a CraftingTerminalMenu.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetScrollPacket(int scrollOffset) implements CustomPacketPayload {
    
    public static final Type<SetScrollPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("galratia", "set_scroll"));
    
    public static final StreamCodec<FriendlyByteBuf, SetScrollPacket> CODEC = StreamCodec.of(
        (buf, pkt) -> buf.writeInt(pkt.scrollOffset),
        (buf) -> new SetScrollPacket(buf.readInt())
    );
    
    @Override
    public Type<SetScrollPacket> type() {
        return TYPE;
    }
    
    /**
     * Reception on the client, or any other open menu, makes the packet a silent no-op, and the
     * offset that arrives is passed on to setScrollOffset unchanged.
     */
    public static void handle(final SetScrollPacket pkt, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.flow().getReceptionSide().isServer()) {
                ServerPlayer player = (ServerPlayer) ctx.player();
                var menu = player.containerMenu;
                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    terminalMenu.setScrollOffset(pkt.scrollOffset);
                }
            }
        });
    }
}
