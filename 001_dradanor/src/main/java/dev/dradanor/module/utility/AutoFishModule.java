/*
 * This runs a three-state loop each tick, driven by whether the player's bobber field is null.
 * With no bobber, it picks the best hotbar or offhand rod, selects its slot if allowed, counts
 * down castDelayLeft and then uses the rod. With a bobber out, it waits in WAITING_FOR_BITE until
 * either method_26957 returns an entity or the accessor reports a caught fish. It then counts down
 * catchDelayLeft in WAITING_TO_REEL and uses the rod again. Both delays come from randomized(),
 * which adds a clamped gaussian spread to the base tick count.
 */
package dev.dradanor.module.utility;

import dev.dradanor.mixin.FishingBobberEntityAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;

import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1536;
import net.minecraft.class_1787;
import net.minecraft.class_1799;
import net.minecraft.class_1893;

/**
 * Reels a fish in when it bites and casts the rod back out, with optional
 * gaussian jitter on the delays.
 */
public class AutoFishModule extends dev.dradanor.module.Module {

    private final BoolSetting autoSwitch = add(new BoolSetting("Auto Switch",
            "Switch to a fishing rod", true));
    private final BoolSetting antiBreak = add(new BoolSetting("Anti Break",
            "Don't cast rods that would break", true));
    private final BoolSetting autoCast = add(new BoolSetting("Auto Cast",
            "Cast the rod again after reeling in", true));

    private final NumberSetting castDelay = add(new NumberSetting("Cast Delay",
            "Ticks between casts", 14, 1, 60, 1));
    private final NumberSetting castVariance = add(new NumberSetting("Cast Variance",
            "Random ticks added to the cast delay", 0, 0, 30, 1));
    private final NumberSetting catchDelay = add(new NumberSetting("Catch Delay",
            "Ticks to wait after a bite before reeling in", 6, 1, 20, 1));
    private final NumberSetting catchVariance = add(new NumberSetting("Catch Variance",
            "Random ticks added to the catch delay, 10 at most so no fish are missed", 0, 0, 10, 1));

    private final Random random = new Random();
    /**
     * onEnable resets this to IDLE, and so does any tick with no bobber, so a bobber that vanishes
     * for any reason restarts the cast cycle.
     */
    private State state = State.IDLE;
    /**
     * Both counters are post-decremented and may go negative; the > 0 and <= 0 checks treat any
     * value at or below zero as elapsed.
     */
    private int castDelayLeft;
    private int catchDelayLeft;

    public AutoFishModule() {
        super("Auto Fish", "Fishes for you", Category.PLAYER);
    }

    @Override
    protected void onEnable() {
        state = State.IDLE;
        // With zero counters, the first tick without a bobber casts at once, because 0 > 0 fails.
        castDelayLeft = 0;
        catchDelayLeft = 0;
    }

    @Override
    public void onTick() {
        class_1536 bobber = mc.field_1724.field_7513;

        if (bobber == null) {
            state = State.IDLE;

            Rod rod = bestRod();
            // Choosing and selecting a rod happens on every tick without a bobber, even while
            // autoCast is off or the cast delay is still running.
            if (rod == null || !prepare(rod)) return;

            if (!autoCast.get()) return;
            // Example: with castDelayLeft at 2, this returns on this tick (2 to 1) and the next (1
            // to 0), and the cast happens on the third tick.
            if (castDelayLeft-- > 0) return;

            // The state moves on only if useRod succeeded, so a failed cast stays IDLE and is
            // retried next tick.
            if (useRod()) state = State.WAITING_FOR_BITE;
            return;
        }

        // The bobber is out.
        switch (state) {
            case IDLE -> // A bobber that is out while idle starts waiting for a bite.
                    state = State.WAITING_FOR_BITE;
            case WAITING_FOR_BITE -> {
                // A non-null method_26957 triggers reeling right away and skips the catch delay
                // entirely.
                if (bobber.method_26957() != null) {
                    reel();
                } else if (((FishingBobberEntityAccessor) bobber).dradanor$hasCaughtFish()) {
                    // Example: a catch delay of 6 with variance 0 sets the counter to 6. The check
                    // reads the counter before decrementing, so ticks at 6 down to 1 pass and the
                    // seventh tick reels.
                    catchDelayLeft = randomized(catchDelay.getInt(), catchVariance.getInt());
                    state = State.WAITING_TO_REEL;
                }
            }
            case WAITING_TO_REEL -> {
                // A hooked entity is reeled in at once, without waiting out the delay.
                if (bobber.method_26957() != null || catchDelayLeft-- <= 0) reel();
            }
        }
    }

    private void reel() {
        // If useRod fails, the state is unchanged and reeling is tried again next tick. A
        // successful use also loads a fresh cast delay, so the recast waits its full delay.
        if (useRod()) state = State.IDLE;
    }

    private boolean useRod() {
        Rod rod = bestRod();
        if (rod == null || !prepare(rod)) return false;

        // The rod is used with the hand that bestRod chose, and the swing goes to that same hand.
        mc.field_1761.method_2919(mc.field_1724, rod.hand);
        mc.field_1724.method_6104(rod.hand);
        castDelayLeft = randomized(castDelay.getInt(), castVariance.getInt());
        return true;
    }

    private boolean prepare(Rod rod) {
        // The offhand and the already selected slot need no switch. Any other slot is selected
        // only while autoSwitch is on.
        if (rod.hand == class_1268.field_5810) return true;
        if (rod.slot == mc.field_1724.method_31548().method_67532()) return true;

        if (!autoSwitch.get()) return false;
        InventoryUtil.select(rod.slot);
        return true;
    }

    /**
     * @return the usable rod with the highest enchantment score, or null when
     *     nothing is usable.
     */
    private Rod bestRod() {
        // The selected slot's main-hand stack is the first candidate. Other hotbar slots 0 to 8,
        // and the offhand, must beat it with a strictly higher score. On ties, the selected slot
        // wins first, then the lowest slot number, with the offhand last.
        int selected = mc.field_1724.method_31548().method_67532();
        Rod best = null;

        if (usable(mc.field_1724.method_6047())) {
            best = new Rod(class_1268.field_5808, selected, score(mc.field_1724.method_6047()));
        }

        for (int slot = 0; slot < 9; slot++) {
            if (slot == selected) continue;
            class_1799 stack = mc.field_1724.method_31548().method_5438(slot);
            if (!usable(stack)) continue;

            int score = score(stack);
            if (best == null || score > best.score) best = new Rod(class_1268.field_5808, slot, score);
        }

        if (usable(mc.field_1724.method_6079()) && (best == null || score(mc.field_1724.method_6079()) > best.score)) {
            best = new Rod(class_1268.field_5810, -1, score(mc.field_1724.method_6079()));
        }

        return best;
    }

    private boolean usable(class_1799 stack) {
        if (!(stack.method_7909() instanceof class_1787)) return false;
        // With antiBreak on, a rod is rejected only when its method_7919 value is exactly one
        // below method_7936; every other value passes.
        return !antiBreak.get() || stack.method_7919() != stack.method_7936() - 1;
    }

    /**
     * This is a plain sum of four enchantment levels, so two of them at level 3 score 6 whichever
     * two they are.
     */
    private static int score(class_1799 stack) {
        return InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9114)
                + InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9100)
                + InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9101)
                + InventoryUtil.getEnchantmentLevel(stack, class_1893.field_9119);
    }

    /** @return the base delay with a gaussian spread of up to the variance either way, never below a tick. */
    private int randomized(int delay, int variance) {
        if (variance == 0) return delay;
        // Clamped to three sigmas, so the spread never goes past the variance.
        double gaussian = Math.clamp(random.nextGaussian(), -3.0, 3.0) / 3.0;
        // Example: a delay of 14 with variance 10 and a sample of 1.2 gives a factor of 0.4, so 14
        // + 4 = 18. The floor of 1 keeps a large negative spread from giving zero or negative
        // ticks.
        return Math.max(1, delay + (int) Math.round(gaussian * variance));
    }

    private enum State {
        IDLE, WAITING_FOR_BITE, WAITING_TO_REEL
    }

    /**
     * slot is -1 for the offhand, and prepare returns before reading it in that case.
     */
    private record Rod(class_1268 hand, int slot, int score) {}
}
