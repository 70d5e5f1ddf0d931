package net.minecraft.client.multiplayer;

/**
 * Stand-in for the game's ClientPacketListener, written from this project's calls alone (see stubs/README.md).
 */
public class ClientPacketListener {
}
