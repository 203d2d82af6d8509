/*
 * Carries a map from slot indices to long quantities from the server to the client and hands it to
 * the open CraftingTerminalMenu through updateClientQuantities. The codec works on a plain ByteBuf
 * because neither the keys nor the values need registry data.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for syncing slot quantities from server to client.
 */
public record SyncSlotQuantitiesPacket(Map<Integer, Long> quantities) implements CustomPacketPayload {

    public static final Type<SyncSlotQuantitiesPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("galratia", "sync_slot_quantities"));

    /**
     * Encoded as a varint entry count followed by pairs of a varint key and a varlong value, and
     * decoded into a new HashMap. For example, the map {3=300} takes one byte for the count, one
     * for key 3 and two for 300, four bytes in all; an empty map is the single count byte 0.
     */
    public static final StreamCodec<ByteBuf, SyncSlotQuantitiesPacket> CODEC = StreamCodec.composite(
        ByteBufCodecs.map(
            HashMap::new,
            ByteBufCodecs.VAR_INT,
            ByteBufCodecs.VAR_LONG),
        SyncSlotQuantitiesPacket::quantities,
        SyncSlotQuantitiesPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The player comes from Minecraft.getInstance(), not from the context, and is checked for null
     * because no client player exists outside a world; with no player or no terminal menu, the
     * quantities are discarded.
     */
    public static void handle(final SyncSlotQuantitiesPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                var menu = mc.player.containerMenu;
                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    terminalMenu.updateClientQuantities(packet.quantities());
                }
            }
        });
    }
}
