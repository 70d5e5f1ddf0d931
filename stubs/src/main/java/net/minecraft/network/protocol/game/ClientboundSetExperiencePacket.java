package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundSetExperiencePacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ClientboundSetExperiencePacket(float progress, int total, int level) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
