package dev.dradanor.module.render;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.ClickGuiScreen;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.module.ModuleManager;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;

import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

/**
 * Animates GUI screens in as they open by pushing a matrix transform around
 * the screen's draw call, so the menu pops, slides or zooms in.
 */
public class GuiAnimationModule extends Module {

    public enum Style {
        /** Scale up from the centre with an overshoot. */
        POP,
        /** Rise into place from just below. */
        SLIDE,
        /** Shrink into place from slightly larger. */
        ZOOM,
        /** Drop in from above and bounce on landing. */
        DROP
    }

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style", "How menus come in", Style.POP));
    private final NumberSetting duration = add(new NumberSetting("Duration", "Seconds the animation takes", 0.28, 0.08, 1.0, 0.01));
    private final BoolSetting inventories = add(new BoolSetting("Inventories", "Chests and your inventory too", true));

    public GuiAnimationModule() {
        super("GUI Animation", "Menus pop, slide or zoom in as they open", Category.COSMETIC);
    }

    @Override
    public String getInfo() {
        return style.getDisplayName();
    }

    private static class_437 current;
    private static long openedAt;
    private static boolean pushed;

    /**
     * Apply the opening transform for {@code screen}. Pair every call with
     * {@link #end}.
     */
    public static void begin(class_437 screen, class_332 graphics) {
        pushed = false;

        ModuleManager modules = DradaNor.getModules();
        if (modules == null) return;
        GuiAnimationModule self = modules.get(GuiAnimationModule.class);

        if (screen != current) {
            current = screen;
            openedAt = System.nanoTime();
        }

        if (self == null || !self.isEnabled()) return;
        if (screen instanceof ClickGuiScreen) return;
        if (!self.inventories.get() && screen instanceof class_465) return;

        float t = (float) ((System.nanoTime() - openedAt) / 1e9 / self.duration.get());
        if (t >= 1f) return;

        float w = screen.field_22789, h = screen.field_22790;
        float scale = 1f, dx = 0, dy = 0;

        switch (self.style.get()) {
            case POP -> scale = 0.82f + 0.18f * backOut(t);

            case SLIDE -> dy = (1f - cubicOut(t)) * h * 0.12f;

            case ZOOM -> scale = 1.12f - 0.12f * cubicOut(t);

            case DROP -> dy = -(1f - bounceOut(t)) * h * 0.15f;
        }

        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(w / 2 + dx, h / 2 + dy);
        graphics.method_51448().scale(scale, scale);
        graphics.method_51448().translate(-w / 2, -h / 2);
        pushed = true;
    }

    /** Undo {@link #begin}. Safe to call unconditionally. */
    public static void end(class_332 graphics) {
        if (!pushed) return;
        pushed = false;
        graphics.method_51448().popMatrix();
    }

    private static float cubicOut(float t) {
        return 1f - (float) Math.pow(1f - t, 3);
    }

    /** Overshoots ~10% past full size before settling — the pop. */
    private static float backOut(float t) {
        float c = 1.7f;
        float u = t - 1f;
        return 1f + (c + 1f) * u * u * u + c * u * u;
    }

    private static float bounceOut(float t) {
        if (t < 1 / 2.75f) return 7.5625f * t * t;
        if (t < 2 / 2.75f) {
            t -= 1.5f / 2.75f;
            return 7.5625f * t * t + 0.75f;
        }
        if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return 7.5625f * t * t + 0.9375f;
        }

        t -= 2.625f / 2.75f;

        return 7.5625f * t * t + 0.984375f;
    }
}
