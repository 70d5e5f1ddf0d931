package dev.dradanor.module.hud;

import dev.dradanor.gui.ClickGuiScreen;
import dev.dradanor.gui.Theme;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * The things that live on your screen all the time and are not, themselves, modules doing any
 * work, just drawing.
 *
 * Each one is its own module, so it shows up wherever modules live, it can be enabled and disabled
 * like anything else, and it gets its own settings.
 */
public abstract class HudElement extends dev.dradanor.module.Module {
    private final NumberSetting x;
    private final NumberSetting y;

    /**
     * These stay null when built with standardColors false; usesCustomColors() guards every use.
     */
    private BoolSetting customColors;
    private ColorSetting customText;
    private ColorSetting customAccent;
    private ColorSetting customMuted;
    private ColorSetting customBackground;

    /**
     * Elements built this way get the standard colour settings.
     */
    protected HudElement(String name, String description, double defaultX, double defaultY) {
        this(name, description, defaultX, defaultY, true);
    }

    /**
     * @param standardColors whether this element gets the usual Custom Colors settings.
     */
    protected HudElement(String name, String description, double defaultX, double defaultY, boolean standardColors) {
        super(name, description, Category.ELEMENTS);

        this.x = add(new NumberSetting("X", "Across the screen, in percent; or drag it while the ClickGUI is open",
                defaultX, 0, 100, 0.5));
        this.y = add(new NumberSetting("Y", "Down the screen, in percent; or drag it while the ClickGUI is open",
                defaultY, 0, 100, 0.5));

        if (standardColors) {
            this.customColors = add(new BoolSetting("Custom Colors",
                    "Pick this element's colours yourself instead of following the theme", false));

            this.customText = (ColorSetting) add(new ColorSetting("Text Color", "Main text", 0xFFFFFFFF))
                    .visibleWhen(this::usesCustomColors);
            this.customAccent = (ColorSetting) add(new ColorSetting("Accent Color", "Highlights", 0xFFFF77C8))
                    .visibleWhen(this::usesCustomColors);
            this.customMuted = (ColorSetting) add(new ColorSetting("Muted Color", "Secondary text", 0xB0FFFFFF))
                    .visibleWhen(this::usesCustomColors);
            this.customBackground = (ColorSetting) add(new ColorSetting("Background Color", "Tint of its background", 0x70201028))
                    .visibleWhen(this::usesCustomColors);
        }
    }

    /** Whether this element uses its own colours instead of the theme's. */
    protected boolean usesCustomColors() {
        // The null check keeps elements without the settings on the theme, so the colour getters
        // below never touch a null setting.
        return customColors != null && customColors.get();
    }

    /** The colour of this element's text, from its own settings or from the theme. */
    protected int textColor() {
        return usesCustomColors() ? customText.get() : Theme.hudText();
    }

    protected int accentColor() {
        return usesCustomColors() ? customAccent.get() : Theme.hudAccent();
    }

    protected int mutedColor() {
        return usesCustomColors() ? customMuted.get() : Theme.hudMuted();
    }

    /** What backs the element's background when it has one, from its settings or the theme. */
    protected int backgroundColor(int themed) {
        return usesCustomColors() ? customBackground.get() : themed;
    }

    /** Whether this element can be dragged to a size. */
    public boolean resizable() {
        // Not resizable by default, and resizeTo does nothing unless a subclass overrides both.
        return false;
    }

    /** Resize to this width and height. */
    public void resizeTo(int width, int height, int screenWidth, int screenHeight) {
    }

    /** The space this element wants, in pixels. */
    public abstract int width(boolean editing);

    public abstract int height(boolean editing);

    /**
     * Draw it into the box at ({@code left}, {@code top}). {@code editing} is true when it's being
     * shown while the ClickGUI is open, so it can draw example content instead of whatever happens
     * to be on screen.
     */
    protected abstract void draw(class_332 context, int left, int top, boolean editing);

    @Override
    public void onRender2D(class_332 context, float tickDelta) {
        if (Mc.hudHidden()) return;
        if (mc.method_53526().method_53536()) return;
        // The editor draws it through drawForEditor while the ClickGUI is open, so it is skipped
        // here to avoid drawing it twice.
        if (Mc.screen() instanceof ClickGuiScreen) return;

        int width = width(false);
        // Elements report zero width when they have nothing to show, and then nothing is drawn.
        if (width <= 0) return;

        draw(context, left(context.method_51421(), false), top(context.method_51443(), false), false);
    }

    /**
     * Draw it anyway, for the ClickGUI to show you where you're putting it.
     */
    public void drawForEditor(class_332 context) {
        draw(context, left(context.method_51421(), true), top(context.method_51443(), true), true);
    }

    public int left(int screenWidth, boolean editing) {
        // The percentage is of the space left over, not the whole screen: 0 pins the left edge,
        // 100 the right edge. A 400 screen, 100 width and x 50 give 150.
        return (int) Math.round((screenWidth - width(editing)) * x.get() / 100.0);
    }

    public int top(int screenHeight, boolean editing) {
        return (int) Math.round((screenHeight - height(editing)) * y.get() / 100.0);
    }

    /**
     * Put it here instead, in steps of half a percent.
     */
    public void moveTo(int left, int top, int screenWidth, int screenHeight) {
        // Uses editor sizes because it is called while dragging; the floor of 1 avoids dividing by
        // zero when the element fills the screen.
        int spareX = Math.max(1, screenWidth - width(true));
        int spareY = Math.max(1, screenHeight - height(true));
        // Clamped to 0..1 and snapped to half percents: left 151 with 300 spare gives 0.503, which
        // becomes 101 / 2 = 50.5.
        this.x.set(Math.round(class_3532.method_15350((double) left / spareX, 0.0, 1.0) * 200) / 2.0);
        this.y.set(Math.round(class_3532.method_15350((double) top / spareY, 0.0, 1.0) * 200) / 2.0);
    }

    /** Whether it sits past the middle of the screen horizontally. */
    protected boolean onRight() {
        // Strictly past 50, so an element sitting at exactly 50 counts as left.
        return x.get() > 50;
    }

    protected boolean onBottom() {
        return y.get() > 50;
    }
}
