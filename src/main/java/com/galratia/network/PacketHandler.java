/*
 * Registers each custom payload of the mod with NeoForge when RegisterPayloadHandlersEvent fires,
 * tying its TYPE and codec to a direction and a handler. Payloads registered with playToServer are
 * handled only on the server and those registered with playToClient only on the client, so each
 * handle method runs on the side it expects. Two static helpers wrap PacketDistributor so that
 * callers can send payloads through this one class.
 */
package com.galratia.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The MOD bus is required because RegisterPayloadHandlersEvent is fired there, not on the game
 * event bus.
 */
@EventBusSubscriber(modid = "galratia", bus = EventBusSubscriber.Bus.MOD)
public class PacketHandler {

    @SubscribeEvent
    public static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // The string is the protocol version of the payloads registered below, and NeoForge
        // compares it between client and server when they connect.
        final PayloadRegistrar registrar = event.registrar("1");
        
        // Client to Server packets
        registrar.playToServer(
                SetSortingPacket.TYPE,
                SetSortingPacket.CODEC,
                (packet, context) -> SetSortingPacket.handle(packet, context)
        );
        
        registrar.playToServer(
                SetScrollPacket.TYPE,
                SetScrollPacket.CODEC,
                (packet, context) -> SetScrollPacket.handle(packet, context)
        );
        
        registrar.playToServer(
                SetSearchFilterPacket.TYPE,
                SetSearchFilterPacket.CODEC,
                (packet, context) -> SetSearchFilterPacket.handle(packet, context)
        );
        
        registrar.playToServer(
                MouseWheelSlotPacket.TYPE,
                MouseWheelSlotPacket.CODEC,
                (packet, context) -> MouseWheelSlotPacket.handle(packet, context)
        );
        
        registrar.playToServer(
                UnlockShiftScrollPacket.TYPE,
                UnlockShiftScrollPacket.CODEC,
                (packet, context) -> UnlockShiftScrollPacket.handle(packet, context)
        );
        
        // Server to Client packets
        registrar.playToClient(
                SyncSlotQuantitiesPacket.TYPE,
                SyncSlotQuantitiesPacket.CODEC,
                (packet, context) -> SyncSlotQuantitiesPacket.handle(packet, context)
        );
        
        registrar.playToClient(
                SyncItemCountPacket.TYPE,
                SyncItemCountPacket.CODEC,
                (packet, context) -> SyncItemCountPacket.handle(packet, context)
        );
        
        // JEI integration - Client to Server packets
        registrar.playToServer(
                JEIRecipeTransferPacket.TYPE,
                JEIRecipeTransferPacket.CODEC,
                (packet, context) -> JEIRecipeTransferPacket.handle(packet, context)
        );
        
        // Crafting terminal - Client to Server packets
        registrar.playToServer(
                RecipeTransferPacket.TYPE,
                RecipeTransferPacket.CODEC,
                (packet, context) -> RecipeTransferPacket.handle(packet, context)
        );

        // Server to Client grid storage sync packets
        registrar.playToClient(
                GridStorageUpdatePacket.TYPE,
                GridStorageUpdatePacket.STREAM_CODEC,
                (packet, context) -> GridStorageUpdatePacket.handle(packet, context)
        );

        registrar.playToClient(
                GridStorageClearPacket.TYPE,
                GridStorageClearPacket.STREAM_CODEC,
                (packet, context) -> GridStorageClearPacket.handle(packet, context)
        );
        
        registrar.playToServer(
                ClearCraftingGridPacket.TYPE,
                ClearCraftingGridPacket.CODEC,
                (packet, context) -> ClearCraftingGridPacket.handle(packet, context)
        );
        
        registrar.playToServer(
                CtrlClickCraftingGridPacket.TYPE,
                CtrlClickCraftingGridPacket.CODEC,
                (packet, context) -> CtrlClickCraftingGridPacket.handle(packet, context)
        );
        
        registrar.playToServer(
                MoveFromCraftingGridPacket.TYPE,
                MoveFromCraftingGridPacket.CODEC,
                (packet, context) -> MoveFromCraftingGridPacket.handle(packet, context)
        );
        
        registrar.playToServer(
                StorageSlotClickPacket.TYPE,
                StorageSlotClickPacket.CODEC,
                (packet, context) -> StorageSlotClickPacket.handle(packet, context)
        );
    }
    
    /**
     * Client-side helper that sends to the connected server. The server handles the payload only
     * if its type was registered with playToServer above.
     */
    public static <T extends CustomPacketPayload> void sendToServer(T packet) {
        PacketDistributor.sendToServer(packet);
    }
    
    /**
     * Server-side helper that sends to one player. PacketDistributor takes the player first, the
     * reverse of this method's argument order. Only payloads registered with playToClient have a
     * client handler here.
     */
    public static <T extends CustomPacketPayload> void sendToPlayer(T packet, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, packet);
    }
}
