package net.minecraft.world.inventory;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's InventoryMenu, written from this project's calls alone (see stubs/README.md): the
 * player's own inventory as a menu. Slots 5-8 are the armor (head to feet), 9-35 the inventory above the
 * hotbar, 36-44 the hotbar, 45 the offhand (0-4, the crafting grid, hold nothing here).
 */
public class InventoryMenu extends AbstractContainerMenu {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final Player owner;

    public InventoryMenu(Player owner) {
        super(null, 0);
        this.owner = owner;
        net.minecraft.world.Container view = new net.minecraft.world.Container() {
            @Override
            public int getContainerSize() {
                return 46;
            }

            @Override
            public ItemStack getItem(int slot) {
                if (slot >= 5 && slot <= 8) return owner.getItemBySlot(ARMOR[slot - 5]);
                if (slot == 45) return owner.getOffhandItem();
                return slot >= 9 ? owner.getInventory().getItem(inventorySlot(slot)) : ItemStack.EMPTY;
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                if (slot >= 5 && slot <= 8) owner.setItemSlot(ARMOR[slot - 5], stack);
                else if (slot == 45) owner.setItemSlot(EquipmentSlot.OFFHAND, stack);
                else if (slot >= 9) owner.getInventory().setItem(inventorySlot(slot), stack);
            }

            @Override
            public void clear() {
                for (int i = 0; i < 46; i++) setItem(i, ItemStack.EMPTY);
            }
        };
        // Where each slot sits in the panel: the crafting result and grid, the armor down the left, the inventory rows,
        // the hotbar under them, the offhand beside the player.
        for (int i = 0; i < 46; i++) slots.add(new Slot(view, i,
            i == 0 ? 154 : i <= 4 ? 98 + (i - 1) % 2 * 18 : i <= 8 ? 8 : i == 45 ? 77 : 8 + (i % 9) * 18,
            i == 0 ? 28 : i <= 4 ? 18 + (i - 1) / 2 * 18 : i <= 8 ? 8 + (i - 5) * 18 : i == 45 ? 62 : i >= 36 ? 142 : 84 + (i / 9 - 1) * 18));
    }

    // Menu slot 36-44 is hotbar slot 0-8; 9-35 are the same numbers in the inventory.
    private static int inventorySlot(int menuSlot) {
        return menuSlot >= 36 ? menuSlot - 36 : menuSlot;
    }

    /** A swap click trades the slot's stack with hotbar slot {@code button} (0-8) or, for 40, the offhand. */
    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type != ClickType.SWAP) {
            super.clicked(slotId, button, type, player);
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot other = slots.get(button == 40 ? 45 : button + 36);
        ItemStack was = slots.get(slotId).getItem();
        slots.get(slotId).set(other.getItem());
        other.set(was);
    }
}
