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

    private final net.minecraft.client.gui.components.toasts.ToastManager toastManager =
        new net.minecraft.client.gui.components.toasts.ToastManager();

    public net.minecraft.client.gui.components.toasts.ToastManager getToastManager() {
        return toastManager;
    }

    private net.minecraft.client.multiplayer.ServerData currentServer;

    public net.minecraft.client.multiplayer.ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(net.minecraft.client.multiplayer.ServerData server) {
        this.currentServer = server;
    }

    private net.minecraft.client.multiplayer.ClientPacketListener connection;

    public net.minecraft.client.multiplayer.ClientPacketListener getConnection() {
        return connection;
    }
}
