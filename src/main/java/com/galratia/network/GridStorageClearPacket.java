/*
 * Carries the whole list of stored item stacks from the server to the client. On the client the
 * list goes to handleFullRefresh on the open CraftingTerminalMenu, replacing the terminal's view
 * in one step. If there is no player or another menu is open, the list is dropped and a warning
 * records which menu was open.
 */
package com.galratia.network;

import com.galratia.M3ore;
import com.galratia.inventory.StoredItemStack;
import com.galratia.menu.CraftingTerminalMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GridStorageClearPacket(List<StoredItemStack> items) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GridStorageClearPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("galratia", "grid_storage_clear"));

    /**
     * The list codec writes a length and then each StoredItemStack in order, and the decoded list
     * goes straight to the record's constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GridStorageClearPacket> STREAM_CODEC = StreamCodec.composite(
        StoredItemStack.STREAM_CODEC.apply(ByteBufCodecs.list()), GridStorageClearPacket::items,
        GridStorageClearPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(GridStorageClearPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.player.containerMenu instanceof CraftingTerminalMenu menu) {
                menu.handleFullRefresh(packet.items());
            } else {
                // The ternary keeps the log call from dereferencing a null player.
                M3ore.LOGGER.warn("[Terminal Client] GridStorageClearPacket received but menu is not CraftingTerminalMenu (menu={})",
                    mc.player != null ? mc.player.containerMenu.getClass().getSimpleName() : "null player");
            }
        });
    }
}
