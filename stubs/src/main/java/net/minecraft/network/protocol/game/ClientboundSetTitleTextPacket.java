package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundSetTitleTextPacket (the title shown on screen), written from this
 * project's calls alone.
 */
public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
