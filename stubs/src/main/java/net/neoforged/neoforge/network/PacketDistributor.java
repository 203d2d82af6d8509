// Stand-in for NeoForge's PacketDistributor: encodes a payload with its registered codec, decodes it on the other side and calls its handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        LocalPlayer player = Minecraft.getInstance().player;
        deliver(payload, PacketFlow.SERVERBOUND, player.getServerPlayer());
        for (CustomPacketPayload next : more) {
            deliver(next, PacketFlow.SERVERBOUND, player.getServerPlayer());
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        LocalPlayer client = player.getClient();
        // Payloads for a player other than the current client player are dropped here; NeoForge
        // sends them over that player's connection.
        if (client == null || Minecraft.getInstance().player != client) {
            return; // That player's client does not run in this process.
        }
        deliver(payload, PacketFlow.CLIENTBOUND, client);
        for (CustomPacketPayload next : more) {
            deliver(next, PacketFlow.CLIENTBOUND, client);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, PacketFlow flow, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (registration == null || registration.flow() != flow) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to travel " + flow);
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
        registration.codec().encode(buf, (T) payload);
        T decoded = registration.codec().decode(buf);
        // The handler runs before the send returns; NeoForge carries the payload over a connection
        // first.
        registration.handler().handle(decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public PacketFlow flow() {
                return flow;
            }
        });
    }
}
