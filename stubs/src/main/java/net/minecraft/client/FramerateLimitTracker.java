package net.minecraft.client;

/**
 * Stand-in for the game's FramerateLimitTracker, written from this project's calls alone: the frame
 * rate limit for now (lowered while the window is minimised or no level is shown).
 */
public class FramerateLimitTracker {
    private final Minecraft minecraft;

    public FramerateLimitTracker(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int update() {
        if (minecraft.getWindow().isMinimized()) return 10;
        if (minecraft.level == null) return 30;
        return minecraft.options.framerateLimit().get();
    }
}
