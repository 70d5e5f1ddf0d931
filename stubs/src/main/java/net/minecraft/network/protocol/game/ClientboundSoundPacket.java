package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;

/**
 * Stand-in for the game's ClientboundSoundPacket, written from this project's calls alone: a sound played at a
 * position.
 */
public record ClientboundSoundPacket(Holder<SoundEvent> getSound, double getX, double getY, double getZ)
    implements Packet<ClientGamePacketListener> {
}
