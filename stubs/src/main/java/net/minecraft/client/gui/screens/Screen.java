package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's Screen, written from this project's calls alone (see stubs/README.md).
 */
public abstract class Screen {
    // --- open, draw, keys, close (host) ---
    protected final Component title;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sizes the screen and lets it build itself; called each time it is opened. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean keyPressed(KeyEvent input) {
        return false;
    }

    public void removed() {
    }

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }
}
