package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/**
 * Stand-in for the game's ChestMenu, written from this project's calls alone (see stubs/README.md).
 * A chest of rows of nine slots, laid out as the chest screen shows them.
 */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.rows = rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                slots.add(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
    }

    public Container getContainer() {
        return container;
    }

    public int getRowCount() {
        return rows;
    }

    /** A shift-click: moves a chest slot's stack into the player's inventory; what moved, or nothing. */
    public net.minecraft.world.item.ItemStack quickMove(net.minecraft.world.entity.player.Player player, int index) {
        if (index < 0 || index >= slots.size()) return net.minecraft.world.item.ItemStack.EMPTY;
        Slot slot = slots.get(index);
        net.minecraft.world.item.ItemStack stack = slot.getItem();
        if (stack.isEmpty() || !player.getInventory().add(stack)) return net.minecraft.world.item.ItemStack.EMPTY;
        slot.set(net.minecraft.world.item.ItemStack.EMPTY);
        return stack;
    }

    // --- chests of three and six rows (ServerLarpModule, FakeEconomy) ---
    public static ChestMenu createGeneric9x3(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, playerInventory, container, 3);
    }

    public static ChestMenu createGeneric9x6(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x6, containerId, playerInventory, container, 6);
    }
}
