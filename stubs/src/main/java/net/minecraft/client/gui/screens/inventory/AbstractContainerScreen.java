package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

/**
 * Stand-in for the game's AbstractContainerScreen, written from this project's calls alone (see stubs/README.md).
 * A container screen centred on the window, with its slots and the slot under the mouse.
 */
public abstract class AbstractContainerScreen<T> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(Component title) {
        super(title);
    }

    /** Centres the panel in the screen (sized when it is opened). */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Finds the 16x16 slot under the mouse, or none. */
    protected void updateHoveredSlot(List<Slot> slots, double mouseX, double mouseY) {
        hoveredSlot = null;
        for (Slot slot : slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) {
                hoveredSlot = slot;
                return;
            }
        }
    }

    /** The menu the screen shows: the player's open menu. */
    public net.minecraft.world.inventory.AbstractContainerMenu getMenu() {
        return net.minecraft.client.Minecraft.getInstance().player.containerMenu;
    }
}
