package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/**
 * Stand-in for the game's DispenserMenu, written from this project's calls alone: the nine slots of a
 * dispenser or dropper.
 */
public class DispenserMenu extends AbstractContainerMenu {
    private final Container container;

    public DispenserMenu(int containerId, Inventory playerInventory, Container container) {
        super(MenuType.GENERIC_3x3, containerId);
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }
}
