package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ServerboundContainerClosePacket, written from this project's calls alone: the
 * client closed the container of that id.
 */
public record ServerboundContainerClosePacket(int containerId) implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
}
