package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ClientLevel, written from this project's calls alone (see stubs/README.md).
 */
public class ClientLevel extends Level {

    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }
}
