package net.minecraft.client;

/**
 * Stand-in for the game's client singleton (Minecraft). Written from this project's calls alone;
 * it holds the client state the mod reads and is driven by the host (stubs/.../host).
 */
public class Minecraft {
    private static Minecraft instance;

    public static Minecraft getInstance() {
        return instance;
    }
}
