package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.util.Mc;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9334;

/**
 * The phone and ledger items you carry: paper stacks with their own item model.
 * Right-clicking one while held opens its module.
 */
public final class LarpItems {
    private LarpItems() {}

    public static final class_2960 PHONE = class_2960.method_60655("dradanor", "phone");
    public static final class_2960 LEDGER = class_2960.method_60655("dradanor", "ledger");

    private static class_1799 make(class_2960 model, String name, int color) {
        // Every virtual item is a paper stack told apart only by its model component.
        class_1799 s = new class_1799(class_1802.field_8407);
        s.method_57379(class_9334.field_54199, model);
        s.method_57379(class_9334.field_50239, class_2561.method_43470(name).method_27696(class_2583.field_24360.method_36139(color)));
        s.method_57379(class_9334.field_50071, 1);
        return s;
    }

    public static class_1799 phone() { return make(PHONE, "Phone", 0xFFFFFF); }
    public static class_1799 ledger() { return make(LEDGER, "Ledger Nano X", 0xBBB0FF); }

    /** give the item to the player, true if it fit (full inventory refuses it). */
    public static boolean give(class_1799 stack) {
        class_310 mc = class_310.method_1551();
        // False with no player as well as when the inventory has no room.
        return mc.field_1724 != null && mc.field_1724.method_31548().method_7394(stack);
    }

    /** is the player holding this item in the main hand. */
    public static boolean holding(class_2960 model) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        class_1799 main = mc.field_1724.method_6047();
        // An empty main hand never matches.
        return !main.method_7960() && model.equals(main.method_58694(class_9334.field_54199));
    }

    // right-clicking a held phone/ledger opens its app; while not server larping,
    // devices the player owns are given back when missing from the inventory.
    private static int sinceLarp = 1000;   // ticks since the last server larp (starts high so nothing is held back)

    public static void tick() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || DradaNor.getModules() == null) return;

        // right-click on a held phone/ledger opens its app
        PhoneModule phone = DradaNor.getModules().get(PhoneModule.class);
        LedgerModule ledger = DradaNor.getModules().get(LedgerModule.class);
        // usedThisTick drains the use key only when that item is held, so at most one app opens
        // per tick.
        if (usedThisTick(PHONE)) { phone.open(); } else if (usedThisTick(LEDGER)) { ledger.open(); }

        // nothing is given while server larping
        if (larping()) { sinceLarp = 0; return; }
        // The counter keeps climbing past 40, so after the wait this check stays passed until the
        // next larp resets it.
        if (++sinceLarp < 40) return;   // wait 2s after the larp before giving anything
        // Inventory checks run only once every 20 player ticks.
        if ((mc.field_1724.field_6012 % 20) != 0) return;
        if (mc.field_1724.method_29504()) return;   // nothing while dead
        // One copy of each. A give refused by a full inventory is retried at the next check.
        if (phone.ownsItem() && !has(PHONE)) give(phone());
        if (ledger.ownsItem() && !has(LEDGER)) give(ledger());
    }

    /** is the server larp currently active? */
    public static boolean larping() {
        return DradaNor.getModules().get(ServerLarpModule.class).isLarping();
    }

    /** does the player already carry this virtual item anywhere in their inventory? */
    public static boolean has(class_2960 model) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        class_1661 inv = mc.field_1724.method_31548();
        for (int i = 0; i < inv.method_5439(); i++)
            if (model.equals(inv.method_5438(i).method_58694(class_9334.field_54199))) return true;
        return false;
    }

    /** clear every copy of a virtual item from the player's inventory. */
    public static void remove(class_2960 model) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_1661 inv = mc.field_1724.method_31548();
        for (int i = 0; i < inv.method_5439(); i++)
            if (model.equals(inv.method_5438(i).method_58694(class_9334.field_54199)))
                inv.method_5447(i, class_1799.field_8037);
    }

    /** was this virtual item right-clicked this world tick. */
    public static boolean usedThisTick(class_2960 model) {
        class_310 mc = class_310.method_1551();
        if (Mc.screen() != null) return false;             // no "using" the toy behind an open UI
        if (!holding(model)) return false;
        boolean used = false;
        while (mc.field_1690.field_1904.method_1436()) used = true;
        return used;
    }
}
