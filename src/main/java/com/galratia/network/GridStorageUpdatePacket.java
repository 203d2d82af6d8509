/*
 * Sends one changed entry of the storage view from the server to the client, with the item and its
 * count before and after. On the client it applies the change through handleStorageUpdate on the
 * open CraftingTerminalMenu. Unlike the clear packet, a mismatch here is dropped without logging.
 */
package com.galratia.network;

import com.galratia.inventory.StoredItemStack;
import com.galratia.menu.CraftingTerminalMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GridStorageUpdatePacket(StoredItemStack item, long oldCount, long newCount) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GridStorageUpdatePacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("galratia", "grid_storage_update"));

    /**
     * Both counts use VAR_LONG, so small counts take few bytes while values beyond int range are
     * still allowed. The field order here fixes the order on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GridStorageUpdatePacket> STREAM_CODEC = StreamCodec.composite(
        StoredItemStack.STREAM_CODEC, GridStorageUpdatePacket::item,
        ByteBufCodecs.VAR_LONG, GridStorageUpdatePacket::oldCount,
        ByteBufCodecs.VAR_LONG, GridStorageUpdatePacket::newCount,
        GridStorageUpdatePacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(GridStorageUpdatePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // mc.player is null until the client has joined a world, so it is checked before its
            // menu is read.
            if (mc.player != null && mc.player.containerMenu instanceof CraftingTerminalMenu menu) {
                menu.handleStorageUpdate(packet.item(), packet.oldCount(), packet.newCount());
            }
        });
    }
}
