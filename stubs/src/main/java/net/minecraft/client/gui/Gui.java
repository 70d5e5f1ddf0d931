package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in for the game's Gui, written from this project's calls alone (see stubs/README.md): the open
 * screen and the HUD.
 */
public class Gui extends Hud {
    private final Minecraft minecraft;
    private Screen screen;
    /** The HUD; the Gui is itself the HUD (001 code holds it as one). */
    public final Hud hud = this;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Closes the open screen (removed) and opens the new one (sized to the window); null closes. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        minecraft.screen = next;
        if (next != null) next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        // A screen frees the mouse.
        if (next != null) minecraft.mouseHandler.releaseMouse();
    }
}
