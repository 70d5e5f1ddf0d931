package dev.dradanor.module.client;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.gui.ClickGuiScreen;
import dev.dradanor.gui.Theme;
import dev.dradanor.gui.WorldGui;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/**
 * Settings for the menu's look and opening motion; toggling it on opens the menu, toggling off
 * closes it and lets go of any walk keys it was passing through.
 */
public class ClickGuiModule extends dev.dradanor.module.Module {
    private ClickGuiScreen screen;

    public enum Style { PANEL, COLUMNS, IN_WORLD, ORBIT }

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style",
        "Panel: one window. Columns: a column per section. In World: the panel hung in the world in front of you. "
            + "Orbit: the columns circling round you in 3D. In World and Orbit lock your mouse; aim with the crosshair", Style.PANEL));

    // how far the columns sit from you
    private final NumberSetting orbitRadius = (NumberSetting) add(new NumberSetting("Orbit Radius", "How far from you the columns circle, in blocks", 2.4, 1.2, 6.0, 0.1))
        .visibleWhen(() -> style.get() == Style.ORBIT);
    // how fast they spin round you (0 stays still)
    private final NumberSetting orbitSpeed = (NumberSetting) add(new NumberSetting("Orbit Speed", "Degrees a second the ring spins round you (0 = still)", 15.0, 0.0, 60.0, 1.0))
        .visibleWhen(() -> style.get() == Style.ORBIT);
    // how far they bob up and down (0 keeps them level)
    private final NumberSetting orbitBob = (NumberSetting) add(new NumberSetting("Orbit Bob", "How far they bob up and down, in blocks", 0.06, 0.0, 0.4, 0.01))
        .visibleWhen(() -> style.get() == Style.ORBIT);

    // old setting, kept hidden so old configs carry over to Style
    private final BoolSetting inWorld = (BoolSetting) add(new BoolSetting("In World", "Old setting, now Style: In World", false))
        .visibleWhen(() -> false);

    // starred modules, kept as names joined by |
    private final dev.dradanor.setting.StringSetting favorites =
        (dev.dradanor.setting.StringSetting) add(new dev.dradanor.setting.StringSetting("Favorites", "Starred modules", ""))
            .visibleWhen(() -> false);

    public boolean isFavorite(dev.dradanor.module.Module m) {
        // The bar sits in brackets because a bare "|" in a regex is alternation and would split
        // between every character.
        for (String n : favorites.get().split("[|]")) if (n.equals(m.getName())) return true;
        return false;
    }

    public void toggleFavorite(dev.dradanor.module.Module m) {
        List<String> list = new ArrayList<>();
        // Empty pieces are dropped so a blank list does not turn into "|Name" after the join
        // below.
        for (String n : favorites.get().split("[|]")) if (!n.isEmpty()) list.add(n);
        // remove returns false when the name was absent, so one call both unstars and stars.
        if (!list.remove(m.getName())) list.add(m.getName());
        favorites.set(String.join("|", list));
    }

    // which layout the gui opens in
    public boolean columns() {
        // Every style read goes through carryOver first, so an old In World flag is moved over the
        // first time anything asks.
        carryOver();
        // Orbit counts as columns too: it uses the column layout, only placed round you.
        return style.get() == Style.COLUMNS || style.get() == Style.ORBIT;
    }

    public boolean orbit() {
        carryOver();
        return style.get() == Style.ORBIT;
    }

    public double orbitRadius() { return orbitRadius.get(); }
    public double orbitSpeed() { return orbitSpeed.get(); }
    public double orbitBob() { return orbitBob.get(); }

    // panel and columns swap; orbit drops to in world, in world goes to columns
    public void toggleStyle() {
        // Orbit goes to In World, Columns to Panel, and Panel and In World both go to Columns.
        // Repeated toggling never comes back to Orbit.
        style.set(style.get() == Style.ORBIT ? Style.IN_WORLD
            : style.get() == Style.COLUMNS ? Style.PANEL : Style.COLUMNS);
    }

    // configs saved before Style existed kept their look on the old bools
    private void carryOver() {
        // The old flag is cleared first so this runs once. It only replaces Panel, the default, so
        // a Style already picked is kept.
        if (inWorld.get()) { inWorld.set(false); if (style.get() == Style.PANEL) style.set(Style.IN_WORLD); }
    }

    public enum Animation { NONE, POP, GROW, SLIDE_UP, SLIDE_DOWN, SLIDE_LEFT, SLIDE_RIGHT, DROP, UNFOLD, FLIP, SPIN }

    // the opening motion, plus its time
    private final EnumSetting<Animation> openAnimation = add(new EnumSetting<>("Open Animation", "How the menu comes in", Animation.POP));
    private final NumberSetting openTime =
        (NumberSetting) add(new NumberSetting("Open Time", "Seconds the open animation takes", 0.30, 0.05, 1.50, 0.01))
            .visibleWhen(() -> openAnimation.get() != Animation.NONE);
    // going away just plays that motion backwards
    private final EnumSetting<Animation> closeAnimation = add(new EnumSetting<>("Close Animation", "How the menu goes away (the animation played backwards)", Animation.GROW));
    private final NumberSetting closeTime =
        (NumberSetting) add(new NumberSetting("Close Time", "Seconds the close animation takes", 0.20, 0.05, 1.50, 0.01))
            .visibleWhen(() -> closeAnimation.get() != Animation.NONE);

    public Animation openAnimation() { return openAnimation.get(); }
    public Animation closeAnimation() { return closeAnimation.get(); }
    public double openTime() { return openTime.get(); }
    public double closeTime() { return closeTime.get(); }

    // whether the movement keys were being passed through last tick
    private boolean walking;

    public ClickGuiModule() { super("ClickGUI", "Opens this menu", Category.MISC, GLFW.GLFW_KEY_RIGHT_SHIFT); }

    public int getAccent() { return Theme.accent(); }

    @Override
    protected void onEnable() {
        // Without a world or player the module switches itself straight back off.
        if (nullCheck()) { setEnabled(false); return; }
        // One screen is built and reused for every later opening.
        if (screen == null) screen = new ClickGuiScreen(this);
        // already open: reopen it, otherwise show it
        if (Mc.screen() == screen) screen.reopen();
        else Mc.setScreen(screen);
    }

    @Override
    protected void onDisable() {
        // Don't leave the walk keys held if the module ends some other way
        if (walking && !nullCheck()) {
            // The same seven keys onTick drives. They are only released if this module was passing
            // them through.
            for (net.minecraft.class_304 k : new net.minecraft.class_304[] {
                mc.field_1690.field_1894, mc.field_1690.field_1881, mc.field_1690.field_1913,
                mc.field_1690.field_1849, mc.field_1690.field_1903, mc.field_1690.field_1867,
                mc.field_1690.field_1832 }) k.method_23481(false);
        }
        // Reset so the next tick does not release the keys a second time.
        walking = false;
        // still showing and not already closing: close it
        if (screen != null && Mc.screen() == screen && !screen.isClosing()) screen.method_25419();
    }

    // world styles that show the panel let you walk while it's open: the
    // movement keys follow the real keyboard each tick, and are released
    // once that stops
    @Override
    public void onTick() {
        // Walking only while this screen is open, drawn in the world, and takesKeys() is false.
        boolean walk = screen != null && Mc.screen() == screen
            && WorldGui.showing(screen) && !screen.takesKeys();
        net.minecraft.class_304[] keys = {
            mc.field_1690.field_1894, mc.field_1690.field_1881, mc.field_1690.field_1913,
            mc.field_1690.field_1849, mc.field_1690.field_1903, mc.field_1690.field_1867,
            mc.field_1690.field_1832 };
        // While walking, each key follows the keyboard every tick. On the first tick after that
        // stops, all seven are released once. walking carries the state to the next tick.
        if (walk) for (net.minecraft.class_304 k : keys) dev.dradanor.util.KeyUtil.sync(k);
        else if (walking) for (net.minecraft.class_304 k : keys) k.method_23481(false);
        walking = walk;

        // a panel that isn't in the world needs a free cursor
        if (screen != null && Mc.screen() == screen && !WorldGui.showing(screen)
                && mc.field_1729.method_1613()) {
            // Only while a flat panel is open and method_1613() reports true.
            mc.field_1729.method_1610();
        }
    }

    // the Orbit and In World styles hang the panel in the world
    @Override
    public void onRender3D(Render3DEvent event) {
        WorldGui.drawPanel(event);
    }

    public boolean worldScreen() { carryOver(); return style.get() == Style.IN_WORLD; }
    public double worldSize() { return 1.6; }
}
