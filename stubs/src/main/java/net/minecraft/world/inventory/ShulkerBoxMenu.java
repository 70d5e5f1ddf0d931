package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/**
 * Stand-in for the game's ShulkerBoxMenu, written from this project's calls alone: the 27 slots of a
 * shulker box.
 */
public class ShulkerBoxMenu extends AbstractContainerMenu {
    private final Container container;

    public ShulkerBoxMenu(int containerId, Inventory playerInventory, Container container) {
        super(MenuType.SHULKER_BOX, containerId);
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }
}
