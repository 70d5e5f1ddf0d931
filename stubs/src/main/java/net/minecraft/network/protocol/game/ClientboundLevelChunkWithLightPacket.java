package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundLevelChunkWithLightPacket (a chunk column and its light), written from this
 * project's calls alone. The block data is not modelled.
 */
public record ClientboundLevelChunkWithLightPacket(int x, int z, ClientboundLightUpdatePacketData lightData)
    implements Packet<ClientGamePacketListener> {
    // --- the chunk's coordinates under the game's names (the chunk scanners) ---
    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
