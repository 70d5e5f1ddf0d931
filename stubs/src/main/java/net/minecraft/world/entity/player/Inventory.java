package net.minecraft.world.entity.player;

/**
 * Stand-in for the game's Inventory, written from this project's calls alone (see stubs/README.md).
 * The player's inventory: which of the nine hotbar slots is selected.
 */
public class Inventory implements net.minecraft.world.Container {
    private int selected;

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }

    // The slots: 0-8 the hotbar, then the rest of the main inventory.
    private final net.minecraft.world.item.ItemStack[] items = new net.minecraft.world.item.ItemStack[36];

    {
        java.util.Arrays.fill(items, net.minecraft.world.item.ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public net.minecraft.world.item.ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : net.minecraft.world.item.ItemStack.EMPTY;
    }

    public void setItem(int slot, net.minecraft.world.item.ItemStack stack) {
        if (slot >= 0 && slot < items.length) items[slot] = stack;
    }

    /** Tops up stacks of the same item and data, then puts copies into free slots; the stack shrinks by what went in. False when nothing did. */
    public boolean add(net.minecraft.world.item.ItemStack stack) {
        int before = stack.getCount();
        for (net.minecraft.world.item.ItemStack there : items) {
            if (!there.isEmpty() && net.minecraft.world.item.ItemStack.isSameItemSameComponents(there, stack)) {
                int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                if (moved > 0) {
                    there.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) items[i] = stack.split(stack.getMaxStackSize());
        }
        return stack.getCount() < before;
    }

    public net.minecraft.world.item.ItemStack getSelectedItem() {
        return items[selected];
    }

    /** Takes one item (or the whole stack) out of the selected slot; what was taken. */
    public net.minecraft.world.item.ItemStack removeFromSelected(boolean all) {
        net.minecraft.world.item.ItemStack held = items[selected];
        return held.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : held.split(all ? held.getCount() : 1);
    }

    // --- a container like any other, and the hotbar (ServerLarpModule) ---
    @Override
    public void clear() {
        java.util.Arrays.fill(items, net.minecraft.world.item.ItemStack.EMPTY);
    }

    public static boolean isValidHotbarIndex(int slot) {
        return slot >= 0 && slot < 9;
    }

    /** The first slot holding this same item, or -1. */
    public int getSlotWithStack(net.minecraft.world.item.ItemStack stack) {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty() && items[i].is(stack.getItem())) return i;
        }
        return -1;
    }

    /** Swaps the slot with the selected hotbar slot. */
    public void swapSlotWithHotbar(int slot) {
        net.minecraft.world.item.ItemStack held = items[selected];
        items[selected] = items[slot];
        items[slot] = held;
    }

    /** Puts the stack in hand: selects it where it already is, else places it in the hotbar. */
    public void addAndPickItem(net.minecraft.world.item.ItemStack stack) {
        int at = getSlotWithStack(stack);
        if (isValidHotbarIndex(at)) {
            selected = at;
            return;
        }
        if (at >= 0) {
            swapSlotWithHotbar(at);
            return;
        }
        for (int i = 0; i < 9; i++) {
            int slot = (selected + i) % 9;
            if (items[slot].isEmpty()) {
                selected = slot;
                break;
            }
        }
        items[selected] = stack;
    }

    // --- the first free slot (ChestStealerModule) ---
    /** The first empty slot of the main inventory, or -1 when it is full. */
    public int getFreeSlot() {
        for (int i = 0; i < items.length; i++) if (items[i].isEmpty()) return i;
        return -1;
    }
}
