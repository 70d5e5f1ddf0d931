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

    // --- the slots, the carried stack and the tooltip drawn over the panel (NoInvLeakScreenMixin) ---
    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (net.minecraft.client.Minecraft.getInstance().player == null) return;
        updateHoveredSlot(getMenu().slots, mouseX, mouseY);
        for (Slot slot : getMenu().slots) renderSlot(graphics, slot);
        net.minecraft.world.item.ItemStack carried = getMenu().getCarried();
        if (!carried.isEmpty()) renderFloatingItem(graphics, carried, mouseX - 8, mouseY - 8, null);
        renderTooltip(graphics, mouseX, mouseY);
    }

    /** A slot's item at its place in the panel. */
    protected void renderSlot(net.minecraft.client.gui.GuiGraphicsExtractor graphics, Slot slot) {
        net.minecraft.world.item.ItemStack stack = slot.getItem();
        if (!stack.isEmpty()) graphics.item(stack, leftPos + slot.x, topPos + slot.y);
    }

    /** The stack carried by the mouse, drawn at (x, y) with an optional count text. */
    protected void renderFloatingItem(net.minecraft.client.gui.GuiGraphicsExtractor graphics, net.minecraft.world.item.ItemStack stack, int x, int y, String text) {
        graphics.item(stack, x, y);
    }

    /** The name of the item under the mouse, beside it. */
    protected void renderTooltip(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && !hoveredSlot.getItem().isEmpty()) {
            graphics.text(font, hoveredSlot.getItem().getHoverName(), mouseX + 12, mouseY - 12, 0xFFFFFFFF, true);
        }
    }

    // --- a click on a slot goes through the game mode (ClientPlayerInteractionManagerMixin) ---
    /** A click on a widget goes to it; a click on a slot picks up or puts down there. */
    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        updateHoveredSlot(getMenu().slots, event.x(), event.y());
        if (hoveredSlot == null) return false;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        mc.gameMode.handleInventoryMouseClick(getMenu().containerId, hoveredSlot.index, event.button(),
                net.minecraft.world.inventory.ClickType.PICKUP, mc.player);
        return true;
    }

    /** Closing the screen closes its container: the player's menu is its inventory again. */
    @Override
    public void onClose() {
        net.minecraft.client.Minecraft.getInstance().player.closeContainer();
    }

    /** The menu the screen shows: the player's open menu. */
    public net.minecraft.world.inventory.AbstractContainerMenu getMenu() {
        return net.minecraft.client.Minecraft.getInstance().player.containerMenu;
    }
}
