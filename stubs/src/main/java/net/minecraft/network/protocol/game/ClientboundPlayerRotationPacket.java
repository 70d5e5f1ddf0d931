package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundPlayerRotationPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ClientboundPlayerRotationPacket(float yRot, float xRot) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
