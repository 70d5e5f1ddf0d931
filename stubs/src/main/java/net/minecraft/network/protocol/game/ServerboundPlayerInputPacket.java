package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Input;

/**
 * Stand-in for the game's ServerboundPlayerInputPacket (the held movement keys), written from this
 * project's calls alone.
 */
public record ServerboundPlayerInputPacket(Input input) implements Packet<Object> {
}
