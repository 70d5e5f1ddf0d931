package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundSetEntityDataPacket, written from this project's calls alone (see stubs/README.md).
 */
public record ClientboundSetEntityDataPacket(int id) implements Packet<ClientGamePacketListener> {

}
