package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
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

    // --- client state (host) ---
    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final Window window = new Window();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Part of a tick passed since the last tick; the host sets it for each frame. */
    public float partialTick;
    private final DeltaTracker deltaTracker = runsNormally -> partialTick;

    /** The client is built once, on the thread that runs it (the host's). */
    public Minecraft() {
        instance = this;
    }

    /** The player's connection, or null while no player is in a level. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task now on the client thread; from another thread it waits for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    /** Always waits for the next tick. */
    public void schedule(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks waiting for this tick (the host calls it at the start of each tick). */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
