package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ShulkerBoxMenu;

/**
 * Stand-in for the game's ShulkerBoxScreen, written from this project's calls alone.
 */
public class ShulkerBoxScreen extends AbstractContainerScreen<ShulkerBoxMenu> {
    private final ShulkerBoxMenu menu;

    public ShulkerBoxScreen(ShulkerBoxMenu menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        imageHeight = 168;
    }

    public ShulkerBoxMenu getMenu() {
        return menu;
    }
}
