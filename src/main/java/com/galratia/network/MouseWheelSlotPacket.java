/*
 * Reports a mouse-wheel action over a terminal slot from the client to the server: the slot index,
 * the wheel direction and the item the client targeted. On the server, scrolling up calls
 * handleMouseWheelInsert and scrolling down calls handleMouseWheelExtract on the open
 * CraftingTerminalMenu, each given the player. Nothing happens when another menu is open.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet for mouse wheel interactions with terminal slots.
 * Scroll up: insert
 * Scroll down: extract
 */
public record MouseWheelSlotPacket(int slotIndex, boolean isScrollUp, ItemStack targetItem) implements CustomPacketPayload {
    
    public static final Type<MouseWheelSlotPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("galratia", "mouse_wheel_slot"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, MouseWheelSlotPacket> CODEC = StreamCodec.of(
        (buf, packet) -> {
            buf.writeInt(packet.slotIndex);
            buf.writeBoolean(packet.isScrollUp);
            // OPTIONAL_STREAM_CODEC also accepts an empty stack, so a wheel action with no target
            // item still encodes.
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, packet.targetItem);
        },
        buf -> new MouseWheelSlotPacket(
            buf.readInt(),
            buf.readBoolean(),
            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)
        )
    );
    
    @Override
    public Type<MouseWheelSlotPacket> type() {
        return TYPE;
    }
    
    public static void handle(MouseWheelSlotPacket packet, IPayloadContext context) {
        // Work is queued onto the main thread before the player's menu is read.
        context.enqueueWork(() -> {
            if (context.flow().getReceptionSide().isServer()) {
                ServerPlayer player = (ServerPlayer) context.player();
                
                // Get the current crafting terminal menu
                AbstractContainerMenu menu = player.containerMenu;
                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    if (packet.isScrollUp) {
                        // Scroll up = insert
                        terminalMenu.handleMouseWheelInsert(packet.slotIndex, packet.targetItem, player);
                    } else {
                        // Scroll down = extract
                        terminalMenu.handleMouseWheelExtract(packet.slotIndex, packet.targetItem, player);
                    }
                }
            }
        });
    }
}
