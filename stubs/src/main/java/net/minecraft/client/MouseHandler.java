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

    public void releaseMouse() {
        mouseGrabbed = false;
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

}
