package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundLevelChunkWithLightPacket (a chunk column and its light), written from this
 * project's calls alone. The block data is not modelled.
 */
public record ClientboundLevelChunkWithLightPacket(int x, int z, ClientboundLightUpdatePacketData lightData,
                                                   ClientboundLevelChunkPacketData getChunkData)
    implements Packet<ClientGamePacketListener> {
    // --- a chunk without block entities (BlockEntityLeakTracker reads the ones it carries) ---
    public ClientboundLevelChunkWithLightPacket(int x, int z, ClientboundLightUpdatePacketData lightData) {
        this(x, z, lightData, new ClientboundLevelChunkPacketData(java.util.List.of()));
    }

    // --- the chunk's coordinates under the game's names (the chunk scanners) ---
    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLevelChunkWithLight(this);
    }
}
