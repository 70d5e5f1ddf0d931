package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.utility.AutoArmorModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.InventoryUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

/**
 * Changes your dyed leather armour through the rainbow.
 *
 * <p>Works by swapping the worn pieces with differently dyed leather pieces from
 * the inventory.
 */
public class RainbowArmorModule extends dev.dradanor.module.Module {

    /**
     * This order sets the cycle used by one-at-a-time mode.
     */
    private static final class_1304[] SLOTS = {
        class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };
    /**
     * Undyed pieces are given this colour so they still have a hue to sort by.
     */
    private static final int UNDYED_LEATHER = 0xA06540;

    /** How the next dye colour is chosen. */
    public enum Order { RAINBOW, RANDOM }

    /** Whether the whole set changes together or one piece at a time. */
    public enum Pieces { WHOLE_SET, ONE_AT_A_TIME }

    /** A leather piece in the inventory and the hue of its dye. */
    private record Piece(int inventorySlot, float hue) { }

    private final EnumSetting<Order> order = add(new EnumSetting<>("Order",
        "Rainbow steps through dye colours in hue order, Random picks any", Order.RAINBOW));
    private final EnumSetting<Pieces> pieces = add(new EnumSetting<>("Pieces",
        "Change the whole set together, or one piece per step", Pieces.WHOLE_SET));
    private final NumberSetting delay = add(new NumberSetting("Delay",
        "Milliseconds between changes", 500, 50, 5000, 50));
    private final BoolSetting randomDelay = add(new BoolSetting("Random Delay",
        "Wait a random time up to twice the delay instead", false));

    private final Random random = new Random();
    private long nextChange;
    private int slotIndex;
    private boolean warnedAutoArmor;

    public RainbowArmorModule() {
        super("Rainbow Armor", "Cycles your dyed leather armour through the rainbow", Category.COSMETIC);
    }

    @Override
    protected void onEnable() {
        // Zero lets the first tick after enabling act at once.
        nextChange = 0;
        warnedAutoArmor = false;
    }

    @Override
    public void onTick() {
        // Pause while Auto Armor is on, warning once.
        if (DradaNor.isEnabled(AutoArmorModule.class)) {
            if (!warnedAutoArmor) ChatUtil.info("Rainbow Armor is paused while Auto Armor is on");
            warnedAutoArmor = true;
            return;
        }
        // Resetting here makes the warning show again the next time Auto Armor is turned on.
        warnedAutoArmor = false;

        long now = System.currentTimeMillis();
        if (now < nextChange) return;
        // This returns before nextChange is set, so the change runs on the first tick these fields
        // match again.
        if (mc.field_1724.field_7512 != mc.field_1724.field_7498) return;

        if (pieces.is(Pieces.WHOLE_SET)) {
            for (class_1304 slot : SLOTS) change(slot);
        } else {
            // Change the next slot that has a piece to swap in, one per step.
            for (int i = 0; i < SLOTS.length; i++) {
                // Starts at slotIndex and wraps. With slotIndex 3 and a change at i=2, slot 1
                // changes and slotIndex becomes 2. If nothing changes, slotIndex stays and the
                // delay still applies.
                class_1304 slot = SLOTS[(slotIndex + i) % SLOTS.length];
                if (change(slot)) {
                    slotIndex = (slotIndex + i + 1) % SLOTS.length;
                    break;
                }
            }
        }

        long wait = delay.getInt();
        // This gives a random wait from 0 up to, but not including, twice the delay. The next line
        // raises it to at least 50 ms.
        if (randomDelay.get()) wait = (long) (random.nextDouble() * wait * 2);
        nextChange = now + Math.max(50, wait);
    }

    /** Recolours one slot's leather, returning whether there was anything to do. */
    private boolean change(class_1304 slot) {
        List<Piece> options = piecesFor(slot);
        if (options.isEmpty()) return false;

        class_1799 worn = mc.field_1724.method_6118(slot);
        Piece next;
        // An empty or non-leather worn slot has no hue to step from, so any option is taken.
        if (order.is(Order.RANDOM) || !isLeather(worn)) {
            next = options.get(random.nextInt(options.size()));
        } else {
            // Step to the next hue up, wrapping back to the lowest.
            float hue = hue(worn);
            // Options are sorted by hue, so the first higher hue is the next step. Equal hues are
            // skipped, and the highest wraps to the lowest.
            next = options.stream().filter(piece -> piece.hue > hue).findFirst().orElse(options.getFirst());
        }
        InventoryUtil.swapSlots(InventoryUtil.screenSlot(next.inventorySlot), InventoryUtil.armorScreenSlot(slot));
        return true;
    }

    /** The leather pieces in the inventory that fit {@code slot}, sorted by hue. */
    private List<Piece> piecesFor(class_1304 slot) {
        List<Piece> found = new ArrayList<>();
        // Only inventory slots 0 to 35 are searched.
        for (int i = 0; i < 36; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (isLeather(stack) && slotOf(stack) == slot) {
                found.add(new Piece(i, hue(stack)));
            }
        }
        found.sort(Comparator.comparingDouble(Piece::hue));
        return found;
    }

    private static boolean isLeather(class_1799 stack) {
        return stack.method_31574(class_1802.field_8267) || stack.method_31574(class_1802.field_8577)
            || stack.method_31574(class_1802.field_8570) || stack.method_31574(class_1802.field_8370);
    }

    private static class_1304 slotOf(class_1799 stack) {
        if (stack.method_31574(class_1802.field_8267)) return class_1304.field_6169;
        if (stack.method_31574(class_1802.field_8577)) return class_1304.field_6174;
        if (stack.method_31574(class_1802.field_8570)) return class_1304.field_6172;
        // Only reached after isLeather, so the remaining leather piece maps to field_6166.
        return class_1304.field_6166;
    }

    /** The hue of a leather piece, so pieces can be sorted and stepped through. */
    private static float hue(class_1799 stack) {
        class_9282 dye = stack.method_58694(class_9334.field_49644);
        int rgb = dye == null ? UNDYED_LEATHER : dye.comp_2384();
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;

        float max = Math.max(r, Math.max(g, b));
        float range = max - Math.min(r, Math.min(g, b));
        // Greys have no hue, and returning early avoids dividing by zero.
        if (range == 0) return 0;

        float hue;
        if (max == r) hue = (g - b) / range;
        else if (max == g) hue = 2 + (b - r) / range;
        else hue = 4 + (r - g) / range;
        // Dividing by 6 maps the six sectors onto 0–1. A negative value wraps round: -0.5/6 ≈
        // -0.083 becomes ≈ 0.917, and pure green gives 2/6 ≈ 0.333.
        return ((hue / 6) % 1 + 1) % 1;
    }
}
