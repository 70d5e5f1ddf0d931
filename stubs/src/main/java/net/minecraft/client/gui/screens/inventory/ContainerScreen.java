package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/**
 * Stand-in for the game's ContainerScreen, written from this project's calls alone (see stubs/README.md).
 * The screen of a generic chest menu.
 */
public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    private final ChestMenu menu;

    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        imageHeight = 114 + menu.getRowCount() * 18;
    }

    public ChestMenu getMenu() {
        return menu;
    }
}
