package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.DispenserMenu;

/**
 * Stand-in for the game's DispenserScreen, written from this project's calls alone.
 */
public class DispenserScreen extends AbstractContainerScreen<DispenserMenu> {
    private final DispenserMenu menu;

    public DispenserScreen(DispenserMenu menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public DispenserMenu getMenu() {
        return menu;
    }
}
