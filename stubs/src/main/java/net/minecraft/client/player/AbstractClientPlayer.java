package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for the game's AbstractClientPlayer, written from this project's calls alone (see stubs/README.md).
 */
public abstract class AbstractClientPlayer extends Player {
}
