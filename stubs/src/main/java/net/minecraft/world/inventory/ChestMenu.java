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
        // Then the player's inventory (slots 9-35) and hotbar (0-8), as the chest screen shows them below.
        for (int i = 9; i < 36; i++) slots.add(new Slot(playerInventory, i, 8 + (i % 9) * 18, 103 + (rows - 4) * 18 + (i / 9) * 18));
        for (int i = 0; i < 9; i++) slots.add(new Slot(playerInventory, i, 8 + i * 18, 161 + (rows - 4) * 18));
    }

    /** A shift-click moves the stack between the chest and the player's inventory; other clicks as any menu. */
    @Override
    public void clicked(int slotId, int button, ClickType type, net.minecraft.world.entity.player.Player player) {
        if (type != ClickType.QUICK_MOVE) {
            super.clicked(slotId, button, type, player);
            return;
        }
        if (!quickMove(player, slotId).isEmpty()) incrementStateId();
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
        if (stack.isEmpty()) return net.minecraft.world.item.ItemStack.EMPTY;
        if (index >= rows * 9) {
            // From the player's inventory into the chest's first empty slot.
            for (int i = 0; i < rows * 9; i++) {
                if (slots.get(i).hasItem()) continue;
                slots.get(i).set(stack);
                slot.set(net.minecraft.world.item.ItemStack.EMPTY);
                return stack;
            }
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        net.minecraft.world.item.ItemStack moved = stack.copy();
        if (!player.getInventory().add(stack)) return net.minecraft.world.item.ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(net.minecraft.world.item.ItemStack.EMPTY);
        return moved;
    }

    // --- chests of three and six rows (ServerLarpModule, FakeEconomy) ---
    public static ChestMenu createGeneric9x3(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, playerInventory, container, 3);
    }

    public static ChestMenu createGeneric9x6(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x6, containerId, playerInventory, container, 6);
    }
}
