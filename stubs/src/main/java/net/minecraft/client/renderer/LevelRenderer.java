package net.minecraft.client.renderer;

/**
 * Stand-in for the game's LevelRenderer, written from this project's calls alone (see stubs/README.md):
 * nothing is drawn; it counts the requests to rebuild every chunk.
 */
public class LevelRenderer {
    private int rebuilds;

    /** Asks for every chunk to be built again (after a change to how blocks look). */
    public void allChanged() {
        rebuilds++;
    }
}
