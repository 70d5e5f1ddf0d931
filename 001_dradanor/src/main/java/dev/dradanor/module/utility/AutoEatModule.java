/*
 * Decides each tick whether to eat, using the Threshold settings, and picks the best allowed food
 * from the offhand, the hotbar or, if enabled, the rest of the inventory. It holds the use key
 * until eating is no longer wanted. While eating, onTick keeps re-checking the need and swaps to
 * fresh food when the current stack runs out. stopEating releases the key, restores the earlier
 * hotbar slot and re-enables any Aura or Auto Crystal it turned off. It yields whenever AutoGapple
 * reports that it is eating, and the blacklist text is parsed into items only when it changes.
 */
package dev.dradanor.module.utility;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.combat.AuraModule;
import dev.dradanor.module.combat.AutoCrystalModule;
import dev.dradanor.module.combat.AutoGappleModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4174;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Eats when your hunger or health is at or below the chosen thresholds.
 */
public class AutoEatModule extends Module {

    public enum Threshold {HEALTH, HUNGER, ANY, BOTH}

    public enum Priority {COMBINED, HUNGER, SATURATION}

    // Stands in for a slot number when the food is in the offhand.
    private static final int OFFHAND = -2;

    private final StringSetting blacklist = add(new StringSetting("Blacklist",
            "Comma separated item ids never to eat",
            "enchanted_golden_apple, golden_apple, chorus_fruit, poisonous_potato, pufferfish, chicken, rotten_flesh, spider_eye, suspicious_stew"));
    private final BoolSetting pauseAuras = add(new BoolSetting("Pause Auras", "Turn off Aura and Auto Crystal while eating", true));
    private final BoolSetting searchInventory = add(new BoolSetting("Search Inventory", "Also look for food outside the hotbar", false));
    private final EnumSetting<Priority> priority = add(new EnumSetting<>("Priority", "What to look for in food", Priority.SATURATION));
    private final EnumSetting<Threshold> threshold = add(new EnumSetting<>("Threshold", "Any eats on low health or hunger, Both needs both", Threshold.ANY));
    private final NumberSetting healthThreshold = (NumberSetting) add(new NumberSetting("Health", "Eat at or below this health", 10, 1, 19, 0.5))
            .visibleWhen(() -> !threshold.is(Threshold.HUNGER));
    private final NumberSetting hungerThreshold = (NumberSetting) add(new NumberSetting("Hunger", "Eat at or below this hunger", 16, 1, 19, 1))
            .visibleWhen(() -> !threshold.is(Threshold.HEALTH));

    /**
     * Holds only the modules that were enabled when eating began, so stopEating turns back on
     * exactly those.
     */
    private final List<Module> pausedAuras = new ArrayList<>();
    /**
     * Parsed form of the Blacklist text; parsedFrom holds the text it came from and starts null,
     * so the first tick always parses.
     */
    private Set<class_1792> blacklisted = Set.of();
    private String parsedFrom;

    private boolean eating;
    /**
     * Hotbar index being eaten from, or OFFHAND; previousSlot is the hotbar index selected before
     * eating began, which stopEating restores.
     */
    private int slot;
    private int previousSlot;

    public AutoEatModule() {
        super("Auto Eat", "Eats food when you're hungry or hurt", Category.AUTO);
    }

    @Override
    protected void onDisable() {
        if (eating && !nullCheck())
            stopEating();
        eating = false;
    }

    public boolean isEating() {
        return eating;
    }

    @Override
    public void onTick() {
        if (!blacklist.get().equals(parsedFrom)) {
            blacklisted = parseItems(blacklist.get());
            parsedFrom = blacklist.get();
        }
        // Don't fight auto gapple for the use key.
        AutoGappleModule autoGapple = DradaNor.getModules().get(AutoGappleModule.class);
        // This returns before any of this module's state is touched, so a meal in progress simply
        // waits until AutoGapple is done.
        if (autoGapple.isEnabled() && autoGapple.isEating())
            return;

        if (eating) {
            if (!shouldEat()) { // Stop as soon as there's no need to eat.
                stopEating();
                return;
            }
            // The food in the slot is gone or no longer edible.
            if (!isEdible(stackIn(slot))) {
                // The replacement food is searched for afresh; if there is none, or it can't be
                // moved into the hotbar, eating stops.
                int next = findSlot();
                if (next == -1 || !prepareSlot(next)) {
                    stopEating();
                    return;
                }
            }
            eat();
            return;
        }

        if (!shouldEat() || Mc.screen() != null)
            return;
        // The current slot is saved before prepareSlot may select another, so stopEating can go
        // back to it.
        previousSlot = mc.field_1724.method_31548().method_67532();
        if (!prepareSlot(findSlot()))
            return;

        eat();

        // Auras are paused only once, when eating starts, not on each continued tick.
        if (pauseAuras.get()) {
            pausedAuras.clear();
            for (Module module : List.of(DradaNor.getModules().get(AuraModule.class), DradaNor.getModules().get(AutoCrystalModule.class))) {
                if (!module.isEnabled())
                    continue;
                pausedAuras.add(module);
                module.setEnabled(false);
            }
        }
    }

    private void eat() {
        // Hold the use key, and start using the item if we aren't already.
        mc.field_1690.field_1904.method_23481(true);
        // Starting the use only when the player is not already using an item keeps the use from
        // restarting each tick.
        if (!mc.field_1724.method_6115())
            mc.field_1761.method_2919(mc.field_1724, slot == OFFHAND ? class_1268.field_5810 : class_1268.field_5808);
        eating = true;
    }

    private void stopEating() {
        mc.field_1690.field_1904.method_23481(false);
        // Offhand eating never changed the hotbar selection, so it is left alone.
        if (slot != OFFHAND && previousSlot != mc.field_1724.method_31548().method_67532())
            InventoryUtil.select(previousSlot);
        eating = false;
        for (Module module : pausedAuras)
            module.setEnabled(true);
        pausedAuras.clear();
    }

    /** @return Whether {@link #slot} is ready to eat out of, moving food from the inventory into the hotbar if need be. */
    private boolean prepareSlot(int target) {
        if (target == -1)
            return false;
        if (target == OFFHAND) {
            slot = OFFHAND;
            return true;
        }
        // We can't select a slot outside the hotbar, So swap the food in.
        if (target >= 9) {
            // The food is swapped into the first empty hotbar slot that InventoryUtil finds; with
            // a full hotbar, preparation fails and no eating starts.
            int empty = InventoryUtil.findHotbar(class_1799::method_7960);
            if (empty == -1) // No free slot to shuffle the food into, Give up.
                return false;
            InventoryUtil.swapWithHotbar(target, empty);
            target = empty;
        }
        if (mc.field_1724.method_31548().method_67532() != target)
            InventoryUtil.select(target);
        slot = target;
        return true;
    }

    private boolean shouldEat() {
        // Health is compared as raw points and hunger as the food level, each against its setting
        // directly. Under ANY with thresholds 10 and 16, health 14 and hunger 16 eats, because
        // hunger counts as low.
        boolean healthLow = mc.field_1724.method_6032() <= healthThreshold.get().doubleValue();
        boolean hungerLow = mc.field_1724.method_7344().method_7586() <= hungerThreshold.get().doubleValue();
        boolean wanted = switch (threshold.get()) {
            case HEALTH -> healthLow;
            case HUNGER -> hungerLow;
            case ANY -> healthLow || hungerLow;
            case BOTH -> healthLow && hungerLow;
        };
        // Even when eating is wanted, it does not happen without usable food, and a missing food
        // also ends a meal in progress.
        return wanted && findSlot() != -1;
    }

    /** @return The slot (or {@link #OFFHAND}) with the best edible item in it, Or -1 for none. */
    private int findSlot() {
        // Offhand food wins outright, whatever its value. The hotbar is searched next, and slots 9
        // to 35 only when the hotbar has none and Search Inventory is on.
        if (isEdible(mc.field_1724.method_6079()))
            return OFFHAND;

        int best = findBestFood(0, 9);
        if (best == -1 && searchInventory.get())
            best = findBestFood(9, 36);
        return best;
    }

    /** @return The slot in the given range with the best edible item in it, Or -1 for none. */
    private int findBestFood(int start, int end) {
        int best = -1;
        float bestValue = -1;
        for (int i = start; i < end; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (!isEdible(stack))
                continue;
            class_4174 food = stack.method_58694(class_9334.field_50075);
            // COMBINED adds the two food components that HUNGER and SATURATION each use alone.
            float value = switch (priority.get()) {
                case COMBINED -> food.comp_2491() + food.comp_2492();
                case HUNGER -> food.comp_2491();
                case SATURATION -> food.comp_2492();
            };
            // Strict greater-than keeps the lowest slot among equal values; bestValue starts at
            // -1, so any value of 0 or more is taken.
            if (value > bestValue) {
                bestValue = value;
                best = i;
            }
        }
        return best;
    }

    private class_1799 stackIn(int slot) {
        return slot == OFFHAND ? mc.field_1724.method_6079() : mc.field_1724.method_31548().method_5438(slot);
    }

    private boolean isEdible(class_1799 stack) {
        class_4174 food = stack.method_58694(class_9334.field_50075);
        // Stacks without the food component, or whose item is on the blacklist, never count as
        // edible.
        if (food == null || blacklisted.contains(stack.method_7909()))
            return false;
        // With a full hunger bar, only food that can always be eaten counts.
        return mc.field_1724.method_7344().method_7587() || (food.comp_2493());
    }

    private static Set<class_1792> parseItems(String text) {
        Set<class_1792> result = new HashSet<>();
        for (String part : text.split(",")) {
            if (part.isBlank())
                continue;
            // Lower-cases with the default locale. Text that method_12829 turns into null is
            // skipped, and an identifier with no registry item adds nothing; duplicate entries
            // collapse in the set.
            class_2960 id = class_2960.method_12829(part.trim().toLowerCase());
            if (id != null)
                class_7923.field_41178.method_17966(id).ifPresent(result::add);
        }
        return result;
    }
}
