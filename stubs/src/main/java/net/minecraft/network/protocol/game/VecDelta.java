package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's VecDelta (a position change sent in a packet), written from this project's calls alone.
 */
public record VecDelta(double x, double y, double z) {
    public static final VecDelta ZERO = new VecDelta(0, 0, 0);
}
