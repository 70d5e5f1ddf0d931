package net.minecraft.world.inventory;

/**
 * Stand-in for the game's FurnaceMenu, written from this project's calls alone (see stubs/README.md): a
 * furnace's menu as the server opens it, its three slots empty until the content comes.
 */
public class FurnaceMenu extends AbstractFurnaceMenu {
    public FurnaceMenu(int containerId, net.minecraft.world.entity.player.Inventory playerInventory) {
        super(MenuType.FURNACE, containerId, playerInventory, new net.minecraft.world.SimpleContainer(3));
    }
}
