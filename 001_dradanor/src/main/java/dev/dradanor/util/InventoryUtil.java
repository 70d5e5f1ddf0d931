/*
 * Static helpers that find item stacks in the local player's inventory by predicate, then select
 * or swap them in for an action. The find methods scan index ranges (0-8 for findHotbar, 9-35 for
 * findMain, 0-35 for findInventory) and return -1 when nothing matches. screenSlot and
 * armorScreenSlot turn those indexes into menu slot numbers, which click sends along with the
 * player menu's id. withSlot ties these together: it selects or swaps the found slot, runs the
 * caller's action, and then restores the hand as the mode asks. Every method reads the shared
 * client instance, so a player and an interaction manager must exist when any of them is called.
 */
package dev.dradanor.util;

import dev.dradanor.mixin.ClientPlayerInteractionManagerAccessor;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.function.Predicate;

import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_6880;

public final class InventoryUtil {

    /**
     * Chooses how withSlot puts a slot in hand; find also uses it, and only ALT is treated as able
     * to reach slots outside the hotbar.
     */
    public enum SwitchMode {
        /** Never switches slots. */
        NONE,
        /** Selects the slot and keeps it selected. */
        NORMAL,
        /** Selects the slot, then selects the previous one again right after the action. */
        SILENT,
        /** Swaps an inventory slot with the held hotbar slot, then swaps back. */
        ALT
    }

    /**
     * Fetched once when the class loads; every helper dereferences field_1724 without a null
     * check.
     */
    private static final class_310 mc = class_310.method_1551();

    private InventoryUtil() {}

    /** First hotbar slot matching predicate, or -1. */
    public static int findHotbar(Predicate<class_1799> predicate) {
        class_1661 inv = mc.field_1724.method_31548();
        for (int i = 0; i < 9; i++) {
            if (predicate.test(inv.method_5438(i))) return i;
        }
        return -1;
    }

    /** First matching slot in the full player inventory, or -1. */
    public static int findInventory(Predicate<class_1799> predicate) {
        class_1661 inv = mc.field_1724.method_31548();
        // Indexes 0-35 cover the hotbar and main slots only, so count reads the offhand separately
        // and armor is never searched.
        for (int i = 0; i < 36; i++) {
            if (predicate.test(inv.method_5438(i))) return i;
        }
        return -1;
    }

    public static int find(Predicate<class_1799> predicate, SwitchMode mode) {
        // NONE, NORMAL and SILENT can only select a hotbar slot, so they search 0-8; ALT swaps
        // through the menu and can use any index from 0 to 35.
        return mode == SwitchMode.ALT ? findInventory(predicate) : findHotbar(predicate);
    }

    /** First matching slot in the main inventory only (excludes hotbar), or -1. */
    public static int findMain(Predicate<class_1799> predicate) {
        class_1661 inv = mc.field_1724.method_31548();
        for (int i = 9; i < 36; i++) {
            if (predicate.test(inv.method_5438(i))) return i;
        }
        return -1;
    }

    /** Total count across inventory slots and the offhand. */
    public static int count(Predicate<class_1799> predicate) {
        class_1661 inv = mc.field_1724.method_31548();
        int total = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inv.method_5438(i);
            // Sums stack sizes rather than matching slots: stacks of 16, 16 and 5 give 37.
            if (predicate.test(stack)) total += stack.method_7947();
        }
        // The offhand lies outside indexes 0-35, so it is tested on its own.
        if (predicate.test(mc.field_1724.method_6079())) {
            total += mc.field_1724.method_6079().method_7947();
        }
        return total;
    }

    /** Level of an enchantment on a stack, 0 when absent. */
    public static int getEnchantmentLevel(class_1799 stack, class_5321<class_1887> enchantment) {
        // Returns the level of the first entry whose holder matches the key; a stack with no
        // entries falls through to 0.
        for (Object2IntMap.Entry<class_6880<class_1887>> entry : stack.method_58657().method_57539()) {
            if (entry.getKey().method_40225(enchantment)) return entry.getIntValue();
        }
        return 0;
    }

    /**
     * Player-inventory internal slot index to container menu slot (for interaction packets). The menu
     * layout places the hotbar after the inner slots, so hotbar slots shift by 36.
     */
    public static int screenSlot(int inventorySlot) {
        // Example: hotbar index 3 becomes menu slot 39, while main index 20 stays 20 because main
        // slots already share the menu's numbering.
        return inventorySlot < 9 ? inventorySlot + 36 : inventorySlot;
    }

    /** Menu slot index of an armor slot. */
    public static int armorScreenSlot(class_1304 equipmentSlot) {
        // Counts down from 8: an equipment index of 0 maps to menu slot 8, and an index of 3 maps
        // to slot 5.
        return 8 - equipmentSlot.method_5927();
    }

    /** Swaps an internal inventory slot with the offhand. */
    public static void swapWithOffhand(int inventorySlot) {
        // The button argument names the swap partner; 40 is used here in place of a hotbar number
        // 0-8.
        click(screenSlot(inventorySlot), 40, class_1713.field_7791);
    }

    /**
     * The hotbar index travels as the button; a second call with the same arguments undoes the
     * swap, which the ALT path of withSlot relies on.
     */
    public static void swapWithHotbar(int inventorySlot, int hotbarSlot) {
        click(screenSlot(inventorySlot), hotbarSlot, class_1713.field_7791);
    }

    /** Swaps two menu slots by dragging through the cursor. */
    public static void swapSlots(int screenSlotA, int screenSlotB) {
        // pickup a
        click(screenSlotA, 0, class_1713.field_7790);
        // place into b
        click(screenSlotB, 0, class_1713.field_7790);
        // place into a
        click(screenSlotA, 0, class_1713.field_7790);
    }

    public static void click(int screenSlot, int button, class_1713 actionType) {
        // Always targets the id of field_7498. withSlot checks that field_7512 is that same menu
        // before an ALT swap.
        mc.field_1761.method_2906(mc.field_1724.field_7498.field_7763, screenSlot, button, actionType, mc.field_1724);
    }

    /** Selects a hotbar slot and syncs it to the server. */
    public static void select(int slot) {
        // The local selection changes first, then the accessor syncs it, so the server sees the
        // new slot before the action's packets.
        mc.field_1724.method_31548().method_61496(slot);
        ((ClientPlayerInteractionManagerAccessor) mc.field_1761).dradanor$syncSelectedSlot();
    }

    /**
     * Runs an action while a target slot is active: NORMAL selects permanently, SILENT selects the
     * previous slot again right after, ALT swaps the stack into hand via its inventory slot. Returns
     * false when nothing could be switched.
     */
    public static boolean withSlot(int slot, SwitchMode mode, Runnable action) {
        // Kept so that SILENT can select it again and ALT can use it as the hotbar end of the
        // swap.
        int previous = mc.field_1724.method_31548().method_67532();
        // Already holding the target, so the action runs without any switch, even under NONE.
        if (slot == previous) {
            action.run();
            return true;
        }
        // A -1 from the find methods ends up here and returns false without running the action.
        if (slot < 0 || mode == SwitchMode.NONE) return false;
        if (mode == SwitchMode.ALT) {
            // ALT only proceeds when field_7512 is the same object as field_7498, because click
            // addresses field_7498's id.
            if (mc.field_1724.field_7512 != mc.field_1724.field_7498) return false;
            // The inventory stack comes into the held hotbar slot for the action, and the
            // identical second swap puts both stacks back.
            swapWithHotbar(slot, previous);
            action.run();
            swapWithHotbar(slot, previous);
            return true;
        }
        // Under NORMAL the new slot stays selected; only SILENT selects the previous slot again
        // afterwards.
        select(slot);
        action.run();
        if (mode == SwitchMode.SILENT) select(previous);
        return true;
    }

}
