package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundRespawnPacket, written from this project's calls alone (see stubs/README.md): the player respawns or changes dimension.
 */
public record ClientboundRespawnPacket() implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleRespawn(this);
    }
}
