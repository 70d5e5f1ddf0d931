package net.minecraft.network;

/**
 * Stand-in for the game's Connection, written from this project's calls alone (see stubs/README.md).
 */
public class Connection {
}
