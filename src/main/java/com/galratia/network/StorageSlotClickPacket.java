/*
 * Reports a click on a storage slot of the terminal to the server: the slot index, the stack the
 * client believes it clicked, the mouse button, and whether Shift and Ctrl are held. The codec
 * serialises these five fields in a fixed order. handle forwards them unchanged on the main thread
 * to handleStorageSlotClick of the player's open CraftingTerminalMenu and ignores the packet in
 * every other case.
 */
package com.galratia.network;

import com.galratia.menu.CraftingTerminalMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StorageSlotClickPacket(
    int slotIndex,
    ItemStack clickedStack,
    int mouseButton,
    boolean isShiftHeld,
    boolean isCtrlHeld
) implements CustomPacketPayload {
    
    public static final Type<StorageSlotClickPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("galratia", "storage_slot_click"));
    
    /**
     * RegistryFriendlyByteBuf is needed because the ItemStack codec uses registry access to encode
     * items and their components. OPTIONAL_STREAM_CODEC also accepts an empty stack, so a click on
     * an empty slot can still be sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageSlotClickPacket> CODEC = StreamCodec.of(
        (buf, pkt) -> {
            buf.writeInt(pkt.slotIndex);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, pkt.clickedStack);
            buf.writeInt(pkt.mouseButton);
            buf.writeBoolean(pkt.isShiftHeld);
            buf.writeBoolean(pkt.isCtrlHeld);
        },
        (buf) -> {
            // Reads must follow the write order above exactly: int, stack, int, boolean, boolean.
            // Reordering any step shifts every later field, for example reading the button's four
            // bytes as the two booleans and more.
            int slotIndex = buf.readInt();
            ItemStack clickedStack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            int mouseButton = buf.readInt();
            boolean isShiftHeld = buf.readBoolean();
            boolean isCtrlHeld = buf.readBoolean();
            return new StorageSlotClickPacket(slotIndex, clickedStack, mouseButton, isShiftHeld, isCtrlHeld);
        }
    );
    
    @Override
    public Type<StorageSlotClickPacket> type() {
        return TYPE;
    }
    
    public static void handle(final StorageSlotClickPacket pkt, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.flow().getReceptionSide().isServer()) {
                ServerPlayer player = (ServerPlayer) ctx.player();
                var menu = player.containerMenu;
                if (menu instanceof CraftingTerminalMenu terminalMenu) {
                    terminalMenu.handleStorageSlotClick(
                        pkt.slotIndex, 
                        pkt.clickedStack, 
                        pkt.mouseButton, 
                        pkt.isShiftHeld, 
                        pkt.isCtrlHeld
                    );
                }
            }
        });
    }
}
