package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's AbstractFurnaceMenu, written from this project's calls alone (see stubs/README.md).
 * A furnace's input, fuel and result slots (0 to 2), then the player's inventory: the main rows
 * (3 to 29) and the hotbar (30 to 38). A shift-click moves a furnace stack into the player's inventory
 * and a player's stack into the fuel slot (fuel) or the input slot (anything else).
 */
public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    protected AbstractFurnaceMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container furnace) {
        super(type, containerId);
        for (int i = 0; i < 3; i++) slots.add(new Slot(furnace, i, 56, 17 + i * 18));
        for (int i = 9; i < 36; i++) slots.add(new Slot(playerInventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) slots.add(new Slot(playerInventory, i, 8 + i * 18, 142));
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type != ClickType.QUICK_MOVE) {
            super.clicked(slotId, button, type, player);
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot from = slots.get(slotId);
        ItemStack stack = from.getItem();
        if (stack.isEmpty()) return;
        if (slotId < 3) {
            player.getInventory().add(stack);
            if (stack.isEmpty()) from.set(ItemStack.EMPTY);
            return;
        }
        Slot to = slots.get(player.level().getFuelRegistry().isFuel(stack) ? 1 : 0);
        ItemStack there = to.getItem();
        if (there.isEmpty()) {
            to.set(stack);
            from.set(ItemStack.EMPTY);
        } else if (ItemStack.areEqual(there.copyWithCount(1), stack.copyWithCount(1))) {
            int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
            there.grow(moved);
            stack.shrink(moved);
            if (stack.isEmpty()) from.set(ItemStack.EMPTY);
        }
    }
}
