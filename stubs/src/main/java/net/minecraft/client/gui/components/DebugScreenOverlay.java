package net.minecraft.client.gui.components;

/**
 * Stand-in for the game's DebugScreenOverlay, written from this project's calls alone: whether the
 * debug screen is shown.
 */
public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }

}
