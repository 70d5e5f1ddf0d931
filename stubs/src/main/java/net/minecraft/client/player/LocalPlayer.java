package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Stand-in for the game's LocalPlayer, written from this project's calls alone (see stubs/README.md).
 */
public class LocalPlayer extends AbstractClientPlayer {
    // --- connection (host) ---
    public final ClientPacketListener connection;

    public LocalPlayer(ClientPacketListener connection) {
        this.connection = connection;
    }
}
