package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/**
 * Stand-in for the game's DispenserMenu, written from this project's calls alone: the nine slots of a
 * dispenser or dropper (0 to 8, three rows of three), then the player's inventory: the main rows (9 to 35)
 * and the hotbar (36 to 44), as the dispenser screen shows them.
 */
public class DispenserMenu extends AbstractContainerMenu {
    private final Container container;

    public DispenserMenu(int containerId, Inventory playerInventory, Container container) {
        super(MenuType.GENERIC_3x3, containerId);
        this.container = container;
        for (int i = 0; i < 9; i++) slots.add(new Slot(container, i, 62 + (i % 3) * 18, 17 + (i / 3) * 18));
        for (int i = 9; i < 36; i++) slots.add(new Slot(playerInventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) slots.add(new Slot(playerInventory, i, 8 + i * 18, 142));
    }

    public Container getContainer() {
        return container;
    }
}
