package dev.dradanor.module.combat;

import dev.dradanor.mixin.MinecraftClientAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3489;
import net.minecraft.class_3965;
import net.minecraft.class_4969;

import org.lwjgl.glfw.GLFW;

public class LegitAnchorModule extends dev.dradanor.module.Module {
    private static final int STEP_TIMEOUT = 10;

    private enum Step { SELECT_ANCHOR, PLACE, SELECT_GLOWSTONE, CHARGE, SELECT_EXPLODER, EXPLODE }

    private final KeySetting key = add(new KeySetting("Anchor Key", "Press this to place, charge and blow up an anchor", GLFW.GLFW_KEY_6));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Ticks between each switch and click", 1, 0, 5, 1));

    private final Random random = new Random();
    private Step step;
    private int wait;
    private int stepTicks;
    private class_2338 anchor;

    public LegitAnchorModule() {
        super("Legit Anchor", "One key to place, charge and blow up a respawn anchor", Category.LEGIT);
    }

    @Override
    public String getInfo() {
        return step == null ? null : "busy";
    }

    @Override
    protected void onDisable() {
        step = null;
    }

    @Override
    public void onKey(int pressed) {
        if (!key.is(pressed) || step != null) return;
        if (slot(stack -> stack.method_31574(class_1802.field_23141)) < 0
                || slot(stack -> stack.method_31574(class_1802.field_8801)) < 0) return;
        step = Step.SELECT_ANCHOR;
        wait = 1;
        stepTicks = 0;
        anchor = null;
    }

    @Override
    public void onTick() {
        if (step == null) return;
        if (wait > 0) { wait--; return; }

        if (Mc.screen() != null || ++stepTicks > STEP_TIMEOUT) {
            step = null;
            return;
        }
        if (run(step)) {
            step = step == Step.EXPLODE ? null : Step.values()[step.ordinal() + 1];
            stepTicks = 0;
            wait = delay.getInt() + (random.nextInt(3) == 0 ? 1 : 0);
        }
    }

    private boolean run(Step current) {
        MinecraftClientAccessor clicks = (MinecraftClientAccessor) mc;
        switch (current) {
            case SELECT_ANCHOR -> { return select(slot(stack -> stack.method_31574(class_1802.field_23141))); }
            case PLACE -> {
                if (!(mc.field_1765 instanceof class_3965 hit) || mc.field_1687.method_22347(hit.method_17777())) return false;
                if (mc.field_1687.method_8320(hit.method_17777()).method_27852(class_2246.field_23152)) anchor = hit.method_17777();
                else { anchor = hit.method_17777().method_10093(hit.method_17780()); clicks.dradanor$rightClick(); }
                return true;
            }
            case SELECT_GLOWSTONE -> { return select(slot(stack -> stack.method_31574(class_1802.field_8801))); }
            case CHARGE -> {
                if (!lookingAtAnchor()) return false;
                if (charges() == 0) clicks.dradanor$rightClick();
                return true;
            }
            case SELECT_EXPLODER -> { return select(exploderSlot()); }
            case EXPLODE -> {
                if (!lookingAtAnchor() || charges() == 0) return false;
                clicks.dradanor$rightClick();
                return true;
            }
        }
        return false;
    }

    private boolean lookingAtAnchor() {
        return anchor != null && mc.field_1765 instanceof class_3965 hit
                && hit.method_17777().equals(anchor)
                && mc.field_1687.method_8320(anchor).method_27852(class_2246.field_23152);
    }

    private int charges() {
        class_2680 state = mc.field_1687.method_8320(anchor);
        return state.method_27852(class_2246.field_23152) ? state.method_11654(class_4969.field_23153) : 0;
    }

    static int exploderSlot() {
        int sword = slot(stack -> stack.method_31573(class_3489.field_42611));
        return sword >= 0 ? sword : slot(stack -> !stack.method_31574(class_1802.field_8801) && !stack.method_31574(class_1802.field_23141));
    }

    private boolean select(int slot) {
        if (slot < 0) { step = null; return false; }
        if (mc.field_1724.method_31548().method_67532() != slot) InventoryUtil.select(slot);
        return true;
    }

    private static int slot(Predicate<class_1799> predicate) {
        return InventoryUtil.findHotbar(predicate);
    }
}
