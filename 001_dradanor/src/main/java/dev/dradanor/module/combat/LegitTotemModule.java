package dev.dradanor.module.combat;

import dev.dradanor.mixin.HandledScreenAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.InventoryUtil;
import dev.dradanor.util.Mc;

import java.util.Random;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1802;
import net.minecraft.class_490;

import org.lwjgl.glfw.GLFW;

public class LegitTotemModule extends Module {
    private static final int OFFHAND_SLOT = 45;

    private enum Step {OPEN, PICK_UP, PUT_DOWN, PUT_BACK, SWAP, HOTBAR, CLOSE}

    public enum Method {DRAG, OFFHAND_KEY}

    private final EnumSetting<Method> method = add(new EnumSetting<>("Method",
            "Drag picks the totem up and puts it in the offhand; Offhand Key hovers it and presses your swap-hands key, one click instead of two or three", Method.DRAG));
    private final BoolSetting hotbarTotem = add(new BoolSetting("Hotbar Totem", "While the inventory is open, also put a totem in a hotbar slot if it hasn't got one (hover it and press the slot's number)", false));
    private final NumberSetting hotbarSlot = (NumberSetting) add(new NumberSetting("Hotbar Slot", "Which hotbar slot keeps a totem, 1 to 9", 9, 1, 9, 1))
            .visibleWhen(hotbarTotem::get);
    private final NumberSetting openDelay = add(new NumberSetting("Open Delay", "Ticks after a pop before the inventory opens", 2, 0, 10, 1));
    private final NumberSetting clickDelay = add(new NumberSetting("Click Delay", "Ticks between each mouse move and click", 3, 1, 10, 1));
    private final NumberSetting randomDelay = add(new NumberSetting("Random Delay", "Up to this many extra ticks on every step, a different amount each time", 2, 0, 6, 1));
    private final BoolSetting moveMouse = add(new BoolSetting("Move Mouse", "Visibly move your cursor onto each slot, like dragging by hand", true));
    private final BoolSetting close = add(new BoolSetting("Close Inventory", "Close the inventory afterwards", true));

    private final BoolSetting glide = add(new BoolSetting("Glide Mouse", "Slide the cursor across to each slot instead of jumping, and only click once it's there", true));
    private final NumberSetting mouseSpeed = add(new NumberSetting("Mouse Speed", "How fast the cursor glides to a slot", 14, 3, 40, 1));
    private final NumberSetting spread = add(new NumberSetting("Slot Spread", "Land up to this many pixels off the slot's middle, a different spot each time", 4, 0, 7, 1));

    private final BoolSetting healthCheck = add(new BoolSetting("Health Check", "Only refill when you're low, so a pop at full health doesn't open your inventory mid-fight", false));
    private final NumberSetting health = add(new NumberSetting("Health", "Refill at or below this much health (hearts x2, absorption counts)", 12, 1, 36, 1));
    private final BoolSetting onlyPop = add(new BoolSetting("Only After Pop", "Only refill after a totem pops, not when the offhand is empty for another reason", false));

    private final Random random = new Random();

    private Step step;
    private int wait;
    private int totemSlot;
    private class_490 screen;
    private double targetX, targetY;
    private double cursorX, cursorY;
    private boolean aimed;
    private boolean gliding;
    private long lastFrame;

    private boolean hadTotem;
    private boolean poppedSince;

    public LegitTotemModule() {
        super("Legit Totem", "Opens your inventory and drags a totem into your offhand", Category.LEGIT);
        mouseSpeed.visibleWhen(glide::get);
        health.visibleWhen(healthCheck::get);
    }

    @Override
    public String getInfo() {
        return Integer.toString(InventoryUtil.count(stack -> stack.method_31574(class_1802.field_8288)));
    }

    @Override
    protected void onDisable() {
        step = null;
        gliding = false;
    }

    @Override
    public void onTick() {
        boolean holdingTotem = mc.field_1724.method_6079().method_31574(class_1802.field_8288);
        boolean popped = hadTotem && !holdingTotem; // offhand just emptied -> a totem popped
        hadTotem = holdingTotem;
        if (popped) poppedSince = true;

        if (step == null) {
            if (holdingTotem || Mc.screen() != null) return;
            if (onlyPop.get() && !poppedSince) return;
            if (healthCheck.get() && mc.field_1724.method_6032() + mc.field_1724.method_6067() > health.get()) return;

            int slot = InventoryUtil.findMain(stack -> stack.method_31574(class_1802.field_8288));
            if (slot < 0) return;
            totemSlot = InventoryUtil.screenSlot(slot);
            poppedSince = false;
            step = Step.OPEN;
            wait = openDelay.getInt() + jitter();
            return;
        }

        if (wait > 0) {
            wait--;
            return;
        }

        // Something else opened a screen over the top (a container, chat...) between
        // steps. Stop rather than click a chest with the player-inventory slot numbers.
        if (step != Step.OPEN && Mc.screen() != screen) {
            step = null;
            return;
        }

        switch (step) {
            case OPEN -> {
                screen = new class_490(mc.field_1724);
                Mc.setScreen(screen);
                next(method.is(Method.OFFHAND_KEY) ? Step.SWAP : Step.PICK_UP);
            }
            case PICK_UP -> {
                if (!mc.field_1724.field_7498.method_7611(totemSlot).method_7677().method_31574(class_1802.field_8288)) {
                    step = null;
                    return;
                }
                if (!hover(totemSlot)) return;
                InventoryUtil.click(totemSlot, 0, class_1713.field_7790);
                next(Step.PUT_DOWN);
            }
            case PUT_DOWN -> {
                if (!hover(OFFHAND_SLOT)) return;
                InventoryUtil.click(OFFHAND_SLOT, 0, class_1713.field_7790);
                next(mc.field_1724.field_7498.method_34255().method_7960() ? afterOffhand() : Step.PUT_BACK);
            }
            case PUT_BACK -> {
                if (!hover(totemSlot)) return;
                InventoryUtil.click(totemSlot, 0, class_1713.field_7790);
                next(afterOffhand());
            }
            case SWAP -> {
                // Give up if the totem is no longer in the slot it was found in.
                if (!mc.field_1724.field_7498.method_7611(totemSlot).method_7677().method_31574(class_1802.field_8288)) {
                    step = null;
                    return;
                }
                if (!hover(totemSlot)) return;
                InventoryUtil.click(totemSlot, 40, class_1713.field_7791);
                next(afterOffhand());
            }
            case HOTBAR -> {
                int bar = hotbarSlot.getInt() - 1;
                int from = -1;
                if (!mc.field_1724.method_31548().method_5438(bar).method_31574(class_1802.field_8288)) {
                    int slot = InventoryUtil.findMain(stack -> stack.method_31574(class_1802.field_8288));
                    if (slot >= 0) from = InventoryUtil.screenSlot(slot);
                }
                if (from < 0) {
                    step = Step.CLOSE;
                    return;
                }
                if (!hover(from)) return;
                InventoryUtil.click(from, bar, class_1713.field_7791);
                next(Step.CLOSE);
            }
            case CLOSE -> {
                if (close.get()) mc.field_1724.method_7346();
                step = null;
                screen = null;
                gliding = false;
            }
        }
    }

    private Step afterOffhand() {
        return hotbarTotem.get() ? Step.HOTBAR : Step.CLOSE;
    }

    /** Moves on to the given step and waits the click delay plus some jitter. */
    private void next(Step following) {
        step = following;
        aimed = false;
        gliding = false;
        wait = clickDelay.getInt() + jitter();
    }

    private int jitter() {
        return random.nextInt(randomDelay.getInt() + 1);
    }

    /** True once the cursor is on the slot, or straight away when the mouse isn't moved. */
    private boolean hover(int slotId) {
        if (!moveMouse.get() || screen == null) return true;
        if (!aimed) {
            aimed = true;
            class_1735 slot = mc.field_1724.field_7498.method_7611(slotId);
            HandledScreenAccessor accessor = (HandledScreenAccessor) screen;
            double scale = mc.method_22683().method_4495();

            // Aim somewhere off the slot's exact middle.
            int off = spread.getInt();
            double dx = off == 0 ? 0 : random.nextDouble(-off, off);
            double dy = off == 0 ? 0 : random.nextDouble(-off, off);

            // 8 is half a slot; the slot's position is in the screen's space.
            targetX = (accessor.dradanor$getX() + slot.field_7873 + 8 + dx) * scale;
            targetY = (accessor.dradanor$getY() + slot.field_7872 + 8 + dy) * scale;

            if (!glide.get()) {
                GLFW.glfwSetCursorPos(mc.method_22683().method_4490(), targetX, targetY);
                return true;
            }
            gliding = true;
            // Started fresh off the real cursor every time.
            lastFrame = 0;
            cursorX = mc.field_1729.method_1603();
            cursorY = mc.field_1729.method_1604();
        }
        if (!glide.get()) return true;

        if (Math.hypot(targetX - cursorX, targetY - cursorY) <= 1.5) {
            gliding = false;
            return true;
        }
        return false;
    }

    @Override
    public void onFrame() {
        long now = System.nanoTime();
        float seconds = lastFrame == 0 ? 0 : Math.min(0.05f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        if (!gliding || seconds <= 0 || screen == null || Mc.screen() != screen) return;

        // Removes a fixed fraction of the remaining distance each second, so the glide
        // decelerates into the slot instead of stopping dead on it. The jittered speed
        // means two glides never have the same shape.
        double follow = 1 - Math.exp(-mouseSpeed.get() * seconds);
        follow *= 0.8 + random.nextDouble() * 0.4;

        double nx = cursorX + (targetX - cursorX) * follow;
        double ny = cursorY + (targetY - cursorY) * follow;

        if (Math.hypot(targetX - nx, targetY - ny) < 1) {
            nx = targetX;
            ny = targetY;
        }
        cursorX = nx;
        cursorY = ny;
        GLFW.glfwSetCursorPos(mc.method_22683().method_4490(), nx, ny);
    }
}
