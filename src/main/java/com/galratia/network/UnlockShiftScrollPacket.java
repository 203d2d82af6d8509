/*
 * Tells the server to call unlockShiftScroll on the player's open CraftingTerminalMenu. The record
 * has no fields, so the codec writes and reads zero bytes and every decoded instance is equal to
 * every other. handle runs the unlock on the main thread, and only when the packet is received by
 * the server while a terminal menu is open.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UnlockShiftScrollPacket() implements CustomPacketPayload {
    
    public static final Type<UnlockShiftScrollPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("galratia", "unlock_shift_scroll"));
    
    // No payload: the packet itself is the signal
    public static final StreamCodec<FriendlyByteBuf, UnlockShiftScrollPacket> CODEC = StreamCodec.of(
        (buf, pkt) -> {},
        (buf) -> new UnlockShiftScrollPacket()
    );
    
    @Override
    public Type<UnlockShiftScrollPacket> type() {
        return TYPE;
    }
    
    /**
     * Each packet that arrives calls unlockShiftScroll again, because nothing here drops repeats.
     * Whether a repeat has any effect depends on the menu.
     */
    public static void handle(final UnlockShiftScrollPacket pkt, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.flow().getReceptionSide().isServer()) {
                ServerPlayer player = (ServerPlayer) ctx.player();
                var menu = player.containerMenu;
                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    terminalMenu.unlockShiftScroll();
                }
            }
        });
    }
}
