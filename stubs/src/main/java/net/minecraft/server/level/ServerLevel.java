// Stand-in for Minecraft's ServerLevel: the server's world, which sends block entity updates to its client copy.
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private ClientLevel clientCopy;

    public ServerLevel(MinecraftServer server) {
        super(false, server.getRecipeManager());
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void setClientCopy(ClientLevel clientCopy) {
        this.clientCopy = clientCopy;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        if (clientCopy == null || blockEntity == null) {
            return;
        }
        // Delivers the packet at once to the client copy's block entity; Minecraft queues it for
        // tracking players.
        ClientboundBlockEntityDataPacket packet = blockEntity.getUpdatePacket();
        BlockEntity clientEntity = clientCopy.getBlockEntity(pos);
        if (packet != null && clientEntity != null) {
            clientEntity.onDataPacket(packet, registryAccess());
        }
    }
}
