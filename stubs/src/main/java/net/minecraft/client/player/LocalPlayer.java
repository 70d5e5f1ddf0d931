package net.minecraft.client.player;

/**
 * Stand-in for the game's LocalPlayer, written from this project's calls alone (see stubs/README.md).
 */
public class LocalPlayer extends AbstractClientPlayer {
}
