package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's AbstractContainerMenu, written from this project's calls alone (see
 * stubs/README.md). An open container: its id, its slots and the stack held on the cursor.
 */
public abstract class AbstractContainerMenu {
    public final int containerId;
    // A slot added to the menu is numbered by its place in it.
    public final List<Slot> slots = new ArrayList<>() {
        @Override
        public boolean add(Slot slot) {
            slot.index = size();
            return super.add(slot);
        }
    };
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** A pick-up click swaps the cursor's stack with the slot's; other clicks are not handled here. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.THROW && slotId >= 0 && slotId < slots.size()) {
            // Throw: the whole stack (button 1) or one item leaves the slot and the player drops it.
            Slot from = slots.get(slotId);
            if (!from.getItem().isEmpty()) player.dropItem(from.getItem().copyWithCount(button == 1 ? from.getItem().getCount() : 1), true);
            from.set(button == 1 || from.getItem().getCount() <= 1 ? ItemStack.EMPTY : from.getItem().copyWithCount(from.getItem().getCount() - 1));
            incrementStateId();
            return;
        }
        if (slotId < 0 || slotId >= slots.size() || type != ClickType.PICKUP) return;
        Slot slot = slots.get(slotId);
        ItemStack was = slot.getItem();
        slot.set(carried);
        carried = was;
        incrementStateId();
    }

    // --- the menu's revision, raised by each change (TorchFlipModule waits for it to move) ---
    private int stateId;

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        return ++stateId;
    }

    // --- closing (FakeEconomy) ---
    /** The menu closes: what the cursor carried goes back to the player's inventory. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
