package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/**
 * Stand-in for the game's client singleton (Minecraft). Written from this project's calls alone;
 * it holds the client state the mod reads and is driven by the host (stubs/.../host).
 */
public class Minecraft {
    private static Minecraft instance;

    public static Minecraft getInstance() {
        return instance;
    }

    private final Window window = new Window(1L);

    public Window getWindow() {
        return window;
    }

    public final Options options = new Options();

    public LocalPlayer player;

    public ClientLevel level;
}
