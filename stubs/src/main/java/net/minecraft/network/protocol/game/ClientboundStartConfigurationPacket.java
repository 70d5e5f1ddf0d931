package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundStartConfigurationPacket, written from this project's calls alone (see stubs/README.md): the server goes back to configuration.
 */
public record ClientboundStartConfigurationPacket() implements Packet<ClientGamePacketListener> {
}
