package net.minecraft.client.multiplayer;

/**
 * Stand-in for the game's MultiPlayerGameMode, written from this project's calls alone (see stubs/README.md).
 */
public class MultiPlayerGameMode {
}
