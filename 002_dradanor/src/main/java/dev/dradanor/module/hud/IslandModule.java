package dev.dradanor.module.hud;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The island: a dark pill near the top middle of the screen. Other overlays (the Ledger's
 * toasts) read its box to keep clear of it.
 */
public class IslandModule extends HudElement {

    private static final int WIDTH = 90;
    private static final int HEIGHT = 20;

    public IslandModule() {
        super("Island", "A pill at the top of the screen that other pop-ups keep clear of", 50, 1, false);
    }

    @Override
    public int width(boolean editing) {
        return WIDTH;
    }

    @Override
    public int height(boolean editing) {
        return HEIGHT;
    }

    @Override
    protected void draw(GuiGraphicsExtractor context, int left, int top, boolean editing) {
        // Rounded ends: the first and last rows are inset by two pixels.
        context.fill(left + 2, top, left + WIDTH - 2, top + HEIGHT, 0xF0000000);
        context.fill(left, top + 2, left + WIDTH, top + HEIGHT - 2, 0xF0000000);
    }
}
