package dev.dradanor.module.hud;

import dev.dradanor.gui.Theme;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The island: a dark pill near the top middle of the screen, showing the playing track while there is
 * one (it holds the PC's media reader while on). Other overlays (the Ledger's toasts) read its box to
 * keep clear of it.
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
    protected void onEnable() {
        MediaSource.acquire(this);
    }

    @Override
    protected void onDisable() {
        MediaSource.release(this);
    }

    @Override
    protected void draw(GuiGraphicsExtractor context, int left, int top, boolean editing) {
        // Rounded ends: the first and last rows are inset by two pixels.
        context.fill(left + 2, top, left + WIDTH - 2, top + HEIGHT, 0xF0000000);
        context.fill(left, top + 2, left + WIDTH, top + HEIGHT - 2, 0xF0000000);
        WindowsMedia.Track track = MediaSource.track();
        if (track == null) return;
        String title = mc.font.plainSubstrByWidth(track.title(), WIDTH - 12);
        context.text(mc.font, title, left + (WIDTH - mc.font.width(title)) / 2, top + 6, Theme.hudText());
    }
}
