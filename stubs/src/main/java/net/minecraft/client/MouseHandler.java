package net.minecraft.client;

/**
 * Stand-in for the game's MouseHandler, written from this project's calls alone (see stubs/README.md).
 * The cursor position and whether the game has grabbed the mouse.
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

    public void grabMouse() {
        if (mouseGrabbed) return;
        mouseGrabbed = true;
        ignoreFirstMove = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    /** The cursor moved: while grabbed it turns the view, except for the first move after a grab. */
    public void onMove(double x, double y) {
        if (ignoreFirstMove) {
            ignoreFirstMove = false;
        } else if (mouseGrabbed) {
            accumulatedDX += x - xpos;
            accumulatedDY += y - ypos;
        }
        xpos = x;
        ypos = y;
    }

    /** The wheel turned: the open screen scrolls, else the hotbar selection moves (down the wheel: next slot). */
    public void onScroll(long window, double xOffset, double yOffset) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() != null) {
            mc.gui.screen().mouseScrolled(xpos, ypos, xOffset, yOffset);
        } else if (mc.player != null && yOffset != 0) {
            int slot = mc.player.getInventory().getSelectedSlot() - (int) Math.signum(yOffset);
            mc.player.getInventory().setSelectedSlot(Math.floorMod(slot, 9));
        }
    }

    /** The turn gathered since the last call, {dx, dy}; it is then cleared. */
    public double[] takeTurn() {
        double[] turn = {accumulatedDX, accumulatedDY};
        accumulatedDX = 0;
        accumulatedDY = 0;
        return turn;
    }
}
