package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundSetSubtitleTextPacket (the subtitle shown on screen), written from this
 * project's calls alone.
 */
public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
