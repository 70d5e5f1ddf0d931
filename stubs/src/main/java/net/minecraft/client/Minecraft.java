package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;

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

    public final MouseHandler mouseHandler = new MouseHandler();

    /** What the crosshair is on, or null. */
    public HitResult hitResult;

    // Ticks before the use key may use an item again; the attack and use clicks done so far.
    private int rightClickDelay;
    private int attackClicks;
    private int useClicks;

    /** Left click: swings at what the crosshair is on; false when it is on nothing. */
    private boolean startAttack() {
        if (player == null || hitResult == null) return false;
        attackClicks++;
        return hitResult.getType() != HitResult.Type.MISS;
    }

    /** Right click: uses the held item and starts the use delay. */
    private void startUseItem() {
        if (player == null) return;
        rightClickDelay = 4;
        useClicks++;
    }

    /** One tick of the use key: counts the delay down and uses the item again while it is held. */
    public void tickUseKey(boolean useHeld) {
        if (rightClickDelay > 0) rightClickDelay--;
        else if (useHeld) startUseItem();
    }

    public int attackClicks() {
        return attackClicks;
    }

    public int useClicks() {
        return useClicks;
    }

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
