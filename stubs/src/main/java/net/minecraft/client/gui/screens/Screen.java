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

    // --- the client and its font, as screens read them ---
    protected final Minecraft minecraft = Minecraft.getInstance();
    protected final net.minecraft.client.gui.Font font = minecraft == null ? null : minecraft.font;

    public Component getTitle() {
        return title;
    }

    /** Sizes the screen and lets it build itself; called each time it is opened. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (var widget : widgets) if (widget instanceof net.minecraft.client.gui.components.AbstractWidget w) w.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** Escape closes the screen where {@link #shouldCloseOnEsc()} allows it. */
    public boolean keyPressed(KeyEvent input) {
        if (input.key() != org.lwjgl.sdl.SDLScancode.SDL_SCANCODE_ESCAPE || !shouldCloseOnEsc()) return false;
        onClose();
        return true;
    }

    public void removed() {
    }

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    // --- mouse, typing and ticks, as the host hands them to the open screen ---
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        for (var widget : java.util.List.copyOf(widgets)) {
            if (widget instanceof net.minecraft.client.gui.components.AbstractWidget w && w.mouseClicked(event, doubleClick)) {
                dragged = w;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(net.minecraft.client.input.MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(net.minecraft.client.input.MouseButtonEvent event, double dragX, double dragY) {
        return dragged != null && dragged.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    public boolean charTyped(net.minecraft.client.input.CharacterEvent event) {
        return false;
    }

    public boolean keyReleased(KeyEvent input) {
        return false;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void tick() {
    }

    // --- the focused input (KeyboardMixin walks the focus chain) ---
    private net.minecraft.client.gui.components.events.GuiEventListener focused;

    public net.minecraft.client.gui.components.events.GuiEventListener getFocused() {
        return focused;
    }

    /** Moves the focus to the listener (null for none); the one that had it loses it. */
    public void setFocused(net.minecraft.client.gui.components.events.GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    /** Draws what is behind the screen's own parts: the panorama out of a level, then the menu's darkening. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level == null) renderPanorama(graphics, partialTick);
        renderMenuBackground(graphics, 0, 0, width, height);
    }

    // --- a whole frame of the screen, as the host draws it (ScreenMixin) ---
    /** The screen's frame: its background, then its own parts. */
    public void renderWithTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** The turning panorama behind menus out of a level (recorded as drawn). */
    protected void renderPanorama(GuiGraphicsExtractor graphics, float partialTick) {
        graphics.calls().add("panorama");
    }

    /** Darkens the area behind the menu. */
    protected void renderMenuBackground(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0x80101010);
    }

    // --- widgets: drawn by extractRenderState, clicked by mouseClicked, dropped when the screen is built again ---
    private final java.util.List<net.minecraft.client.gui.components.events.GuiEventListener> widgets = new java.util.ArrayList<>();
    private net.minecraft.client.gui.components.AbstractWidget dragged;

    protected <T extends net.minecraft.client.gui.components.events.GuiEventListener> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        widgets.clear();
        dragged = null;
    }

    // --- a blurred backdrop (DrawingScreen, FormationMakerScreen): recorded as drawn ---
    protected void applyBlur(GuiGraphicsExtractor graphics) {
        graphics.calls().add("blur");
    }
}
