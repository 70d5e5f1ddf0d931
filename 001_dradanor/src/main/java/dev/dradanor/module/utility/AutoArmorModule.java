/*
 * Each tick, once the tick countdown has run out and only the player's own inventory is open, goes
 * through the four equipment slots in a fixed order. For each slot it scores the worn piece and
 * every inventory stack that fits that slot, and swaps in the first stack that scores strictly
 * higher. At most one swap or removal happens per tick, and each one restarts the countdown from
 * Delay. Scores weight the preferred protection enchantment and add armour attribute modifiers.
 * The avoided-enchantment set is cached and parsed again only when the setting text changes.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.InventoryUtil;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/**
 * Equips the best armour to be found in the inventory: higher protection
 * levels, Unbreaking and armour values are better, avoided enchantments are
 * shunned, and worn-down pieces get swapped out before they break.
 */
public class AutoArmorModule extends dev.dradanor.module.Module {
    /**
     * The order matters because each tick performs at most one action, so a slot earlier in this
     * array is handled before later ones.
     */
    private static final class_1304[] SLOTS = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };
    /**
     * Remaining durability (maximum minus damage) at or below which a piece counts as about to
     * break. For example, a maximum of 363 with 355 damage leaves 8, which is at or below 10.
     */
    private static final int BREAK_DURABILITY = 10;

    /**
     * Each choice carries the enchantment key that score weights three times over on top of its
     * normal single count.
     */
    public enum Protection {
        PROTECTION(class_1893.field_9111),
        BLAST_PROTECTION(class_1893.field_9107),
        FIRE_PROTECTION(class_1893.field_9095),
        PROJECTILE_PROTECTION(class_1893.field_9096);

        private final class_5321<class_1887> enchantment;

        Protection(class_5321<class_1887> enchantment) {
            this.enchantment = enchantment;
        }
    }

    private final EnumSetting<Protection> preferredProtection = add(new EnumSetting<>("Preferred Protection",
            "Which protection to rank highest", Protection.PROTECTION));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Ticks between equipping pieces",
            1, 0, 5, 1));
    private final StringSetting avoidedEnchantments = add(new StringSetting("Avoided Enchantments",
            "Comma separated enchantment ids to avoid", "binding_curse, frost_walker"));
    private final BoolSetting blastLeggings = add(new BoolSetting("Blast Leggings",
            "Prefer Blast Protection on leggings regardless", true));
    private final BoolSetting antiBreak = add(new BoolSetting("Anti Break",
            "Take armour off when it's about to break", false));
    private final BoolSetting ignoreElytra = add(new BoolSetting("Ignore Elytra",
            "Don't replace an equipped elytra", true));

    /**
     * Ticks left before the next action. It is zeroed on enable so the first tick can act at once.
     */
    private int timer;
    private Set<class_2960> avoided = Set.of();
    /**
     * Holds the text that avoided was parsed from. It starts null, so the first equals check fails
     * and parsing happens on the first tick.
     */
    private String parsedFrom;

    public AutoArmorModule() {
        super("Auto Armor", "Equips the best armour you have", Category.EQUIP);
    }

    @Override
    protected void onEnable() {
        timer = 0;
    }

    @Override
    public void onTick() {
        if (timer > 0) {
            timer--;
            return;
        }
        // only while no container other than the player's own inventory is open
        if (mc.field_1724.field_7512 != mc.field_1724.field_7498) return;

        if (!avoidedEnchantments.get().equals(parsedFrom)) {
            avoided = parseIds(avoidedEnchantments.get());
            parsedFrom = avoidedEnchantments.get();
        }

        for (class_1304 slot : SLOTS) {
            class_1799 current = mc.field_1724.method_6118(slot);
            if (ignoreElytra.get() && current.method_57826(class_9334.field_54197)) continue;
            // A worn piece that has enchantment class_1893.field_9113 is never replaced or
            // removed.
            if (hasEnchantment(current, class_1893.field_9113)) continue;

            // An empty slot scores -1 so that any fitting stack scoring 0 or more beats it. Each
            // avoided level costs 2, so a piece scoring 10 with one avoided level counts as 8 and
            // a candidate scoring 9 replaces it.
            int currentScore = current.method_7960() ? -1 : score(current, slot) - 2 * avoidedLevels(current);
            if (aboutToBreak(current)) currentScore = -1; // force replacement

            int bestSlot = -1;
            int bestScore = currentScore;
            // Indices 0 to 35 of the player inventory are scanned. The strict comparison means
            // ties keep the worn piece, and among equal candidates the lowest index wins.
            for (int i = 0; i < 36; i++) {
                class_1799 stack = mc.field_1724.method_31548().method_5438(i);
                if (slotOf(stack) != slot) continue;
                // Candidates must not be near breaking and must carry no avoided enchantment at
                // all, unlike the worn piece, which is only penalised.
                if (aboutToBreak(stack) || avoidedLevels(stack) > 0) continue;
                int score = score(stack, slot);
                if (score > bestScore) {
                    bestScore = score;
                    bestSlot = i;
                }
            }

            if (bestSlot != -1) {
                // Both positions are converted to screen slot numbers before swapping. The return
                // then limits this tick to this single action.
                InventoryUtil.swapSlots(InventoryUtil.screenSlot(bestSlot), InventoryUtil.armorScreenSlot(slot));
                timer = delay.getInt();
                return;
            }

            // no replacement for a nearly broken piece, at least take it off
            if (aboutToBreak(current)) {
                // If the inventory has no empty slot, the worn piece stays on and the loop moves
                // to the next slot.
                int empty = InventoryUtil.findInventory(class_1799::method_7960);
                if (empty != -1) {
                    InventoryUtil.swapSlots(InventoryUtil.armorScreenSlot(slot), InventoryUtil.screenSlot(empty));
                    timer = delay.getInt();
                    return;
                }
            }
        }
    }

    /**
     * A stack with the component checked on the next line maps straight to class_1304.field_6174.
     * Any other stack needs one of the four item tags and an equippable component, whose slot is
     * returned. A null result never equals a slot, so onTick skips such stacks.
     */
    private static class_1304 slotOf(class_1799 stack) {
        if (stack.method_7960()) return null;
        if (stack.method_57826(class_9334.field_54197)) return class_1304.field_6174;
        if (!stack.method_31573(class_3489.field_48297) && !stack.method_31573(class_3489.field_48296)
                && !stack.method_31573(class_3489.field_48295) && !stack.method_31573(class_3489.field_48294)) return null;
        class_10192 equippable = stack.method_58694(class_9334.field_54196);
        return equippable == null ? null : equippable.comp_3174();
    }

    /**
     * With PROTECTION preferred, Protection IV gives 3*4 from the preferred term plus 4 from its
     * own line, so 16. Twice the level of field_9101 and the level of field_9119 are added on top
     * of that. Modifiers on the two attributes then raise the total, so additive values of 8 and 3
     * bring it to 27.
     */
    private int score(class_1799 stack, class_1304 slot) {
        class_5321<class_1887> preferred =
                blastLeggings.get() && slot == class_1304.field_6172
                        ? class_1893.field_9107 : preferredProtection.get().enchantment;
        int score = 3 * InventoryUtil.getEnchantmentLevel(stack, preferred);
        score += InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9111);
        score += InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9107);
        score += InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9095);
        score += InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9096);
        score += InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9119);
        score += 2 * InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9101);
        class_9285 modifiers = stack.method_58694(class_9334.field_49636);
        if (modifiers == null) return score;
        for (class_9285.class_9287 entry : modifiers.comp_2393()) {
            if (!entry.comp_2395().equals(class_5134.field_23724) && !entry.comp_2395().equals(class_5134.field_23725))
                continue;
            double value = entry.comp_2396().comp_2449();
            // The int casts truncate toward zero, so a modifier worth 2.5 adds 2.
            score += switch (entry.comp_2396().comp_2450()) {
                case field_6328 -> (int) value;
                // This operation is scaled by the player's current value of the same attribute.
                case field_6330 -> (int) (value * mc.field_1724.method_45326(entry.comp_2395()));
                // This operation multiplies the running score, so the result depends on the order
                // of the modifier entries.
                case field_6331 -> (int) (value * score);
            };
        }
        return score;
    }

    /**
     * Always false while Anti Break is off or when method_7963 is false for the stack.
     */
    private boolean aboutToBreak(class_1799 stack) {
        return antiBreak.get() && stack.method_7963()
                && stack.method_7936() - stack.method_7919() <= BREAK_DURABILITY;
    }

    /**
     * Adds the level of every enchantment on the stack that matches an avoided id. Avoided
     * enchantments at levels 1 and 3 give 4, and an empty avoided set gives 0.
     */
    private int avoidedLevels(class_1799 stack) {
        int total = 0;
        for (Object2IntMap.Entry<class_6880<class_1887>> entry : stack.method_58657().method_57539())
            for (class_2960 id : avoided)
                if (entry.getKey().method_40226(id)) total += entry.getIntValue();
        return total;
    }

    private static boolean hasEnchantment(class_1799 stack, class_5321<class_1887> enchantment) {
        return InventoryUtil.getEnchantmentLevel(stack, enchantment) > 0;
    }

    /**
     * Splits on commas and skips blank parts. The rest are trimmed and lowercased, and any part
     * that method_12829 rejects with null is dropped. Duplicates collapse into one entry, so the
     * default text yields two ids.
     */
    private static Set<class_2960> parseIds(String text) {
        Set<class_2960> result = new HashSet<>();
        for (String part : text.split(",")) {
            if (part.isBlank()) continue;
            class_2960 id = class_2960.method_12829(part.trim().toLowerCase());
            if (id != null) result.add(id);
        }
        return result;
    }
}
