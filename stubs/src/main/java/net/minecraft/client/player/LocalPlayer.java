package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Stand-in for the game's LocalPlayer, written from this project's calls alone (see stubs/README.md).
 */
public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level) {
        super(level);
    }
}
