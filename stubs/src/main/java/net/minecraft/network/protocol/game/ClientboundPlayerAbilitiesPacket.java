package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundPlayerAbilitiesPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ClientboundPlayerAbilitiesPacket(boolean flying) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
