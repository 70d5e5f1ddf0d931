package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundLightUpdatePacket (new light of a chunk column), written from this
 * project's calls alone.
 */
public record ClientboundLightUpdatePacket(int x, int z, ClientboundLightUpdatePacketData lightData)
    implements Packet<ClientGamePacketListener> {
    // --- the chunk's coordinates (LightLeakScanner) ---
    public int getChunkX() {
        return x;
    }

    public int getChunkZ() {
        return z;
    }
}
