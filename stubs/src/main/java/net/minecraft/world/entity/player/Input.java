package net.minecraft.world.entity.player;

/**
 * Stand-in for the game's Input: which movement keys are held, as the client tells the server.
 * Written from this project's calls alone.
 */
public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift,
                    boolean sprint) {

    /** No key held. */
    public static final Input DEFAULT = new Input(false, false, false, false, false, false, false);
}
