package net.minecraft.client.gui.screens.inventory;

/**
 * Stand-in for the game's FurnaceScreen, written from this project's calls alone (see stubs/README.md): the
 * screen of a furnace's menu.
 */
public class FurnaceScreen extends AbstractContainerScreen<net.minecraft.world.inventory.FurnaceMenu> {
    public FurnaceScreen(net.minecraft.world.inventory.FurnaceMenu menu, net.minecraft.world.entity.player.Inventory playerInventory,
            net.minecraft.network.chat.Component title) {
        super(title);
    }
}
