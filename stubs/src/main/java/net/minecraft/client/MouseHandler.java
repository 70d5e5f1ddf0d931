package net.minecraft.client;

/**
 * Stand-in for the game's MouseHandler, written from this project's calls alone (see stubs/README.md).
 * The cursor position (window pixels), whether the game has grabbed the mouse, and the buttons and wheel:
 * the open screen takes them in GUI units, else the key mappings bound to the buttons.
 */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;
    private boolean ignoreFirstMove;
    private double accumulatedDX;
    private double accumulatedDY;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    /** The wheel turned: the open screen scrolls, else the hotbar selection moves (down the wheel: next slot). */
    public void onScroll(long window, double xOffset, double yOffset) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() != null) {
            double scale = mc.getWindow().getGuiScale();
            mc.gui.screen().mouseScrolled(xpos / scale, ypos / scale, xOffset, yOffset);
        } else if (mc.player != null && yOffset != 0) {
            int slot = mc.player.getInventory().getSelectedSlot() - (int) Math.signum(yOffset);
            mc.player.getInventory().setSelectedSlot(Math.floorMod(slot, 9));
        }
    }

    // The button held (1 left, 2 middle, 3 right), 0 for none; every button held, bit n-1 for button n (as the mouse tells SDL_GetMouseState).
    private int heldButton;
    private int buttons;

    public int buttons() {
        return buttons;
    }

    /** A button pressed (action 1) or let go (0): the open screen takes it at the cursor; with none open the mappings bound to it (attack, use, pick). */
    public void onButton(long window, int button, int action) {
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.gui.screens.Screen screen = mc.gui.screen();
        heldButton = action == 1 ? button : 0;
        buttons = action == 1 ? buttons | 1 << button - 1 : buttons & ~(1 << button - 1);
        double scale = mc.getWindow().getGuiScale();
        net.minecraft.client.input.MouseButtonEvent event = new net.minecraft.client.input.MouseButtonEvent(xpos / scale, ypos / scale, button);
        if (screen != null && action == 1) screen.mouseClicked(event, false);
        else if (screen != null) screen.mouseReleased(event);
        com.mojang.blaze3d.platform.InputConstants.Key key = com.mojang.blaze3d.platform.InputConstants.Type.MOUSE.getOrCreate(button);
        if (screen == null || action == 0) KeyMapping.set(key, action == 1);
        if (screen == null && action == 1) KeyMapping.click(key);
    }

    /** The cursor moved to (x, y) in window pixels: a held button drags on the open screen. */
    public void onMove(long window, double x, double y) {
        Minecraft mc = Minecraft.getInstance();
        double scale = mc.getWindow().getGuiScale();
        if (heldButton != 0 && mc.gui.screen() != null) mc.gui.screen().mouseDragged(
                new net.minecraft.client.input.MouseButtonEvent(x / scale, y / scale, heldButton), (x - xpos) / scale, (y - ypos) / scale);
        xpos = x;
        ypos = y;
    }
}
