package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ServerboundClientCommandPacket (respawn, or ask for statistics), written from this
 * project's calls alone.
 */
public record ServerboundClientCommandPacket(Action action) implements Packet<ServerGamePacketListener> {
    public enum Action {
        PERFORM_RESPAWN, REQUEST_STATS
    }
}
