package dev.dradanor.module.client;

import dev.dradanor.event.Render3DEvent;
import dev.dradanor.gui.ClickGuiScreen;
import dev.dradanor.gui.Theme;
import dev.dradanor.gui.WorldGui;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.KeyUtil;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/**
 * The settings behind the click GUI itself. It lives under the MENU category, see
 * {@link dev.dradanor.module.Category}. Its {@link #onEnable()} opens the click GUI,
 * so toggling it on opens the menu.
 */
public class ClickGuiModule extends Module
{
    /**
     * Made on the first enable and kept, so later opens reuse the same screen.
     */
    private ClickGuiScreen screen;

    public enum Style
    {
        PANEL, COLUMNS, IN_WORLD, ORBIT
    }

    private final EnumSetting<Style> style = add(new EnumSetting<>("Style", "Panel: one window. Columns: a column per section. In World: the panel hung in the world in front of you. Orbit: the columns circling round you in 3D. In World and Orbit lock your mouse; aim with the crosshair", Style.PANEL));
    private final NumberSetting orbitRadius = (NumberSetting) add(new NumberSetting("Orbit Radius", "How far from you the columns circle, in blocks", 2.4, 1.2, 6, 0.1)).visibleWhen(() -> style.get() == Style.ORBIT);
    private final NumberSetting orbitSpeed = (NumberSetting) add(new NumberSetting("Orbit Speed", "Degrees a second the ring spins round you (0 = still)", 15, 0, 60, 1)).visibleWhen(() -> style.get() == Style.ORBIT);
    private final NumberSetting orbitBob = (NumberSetting) add(new NumberSetting("Orbit Bob", "How far they bob up and down, in blocks", 0.06, 0, 0.4, 0.01)).visibleWhen(() -> style.get() == Style.ORBIT);
    /**
     * Hidden. Only carryOver reads it, and it clears a saved true once that has been moved over to
     * Style.
     */
    private final BoolSetting inWorld = (BoolSetting) add(new BoolSetting("In World", "Old setting, now Style: In World", false)).visibleWhen(() -> false);
    /**
     * Hidden. Holds the starred module names joined by "|", e.g. "Fly|Speed".
     */
    private final StringSetting favorites = (StringSetting) add(new StringSetting("Favorites", "Starred modules", "")).visibleWhen(() -> false);

    public boolean columns()
    {
        carryOver();
        // Orbit counts as columns too, because it draws the columns circling round you.
        return style.get() == Style.COLUMNS || style.get() == Style.ORBIT;
    }

    public boolean orbit()
    {
        carryOver();
        return style.get() == Style.ORBIT;
    }

    public double orbitRadius()
    {
        return orbitRadius.get();
    }

    public double orbitSpeed()
    {
        return orbitSpeed.get();
    }

    public double orbitBob()
    {
        return orbitBob.get();
    }

    /** Orbit goes to In World, Columns to Panel, anything else to Columns. */
    public void toggleStyle()
    {
        style.set(style.get() == Style.ORBIT ? Style.IN_WORLD : style.get() == Style.COLUMNS ? Style.PANEL : Style.COLUMNS);
    }

    /** Bring over the old In World setting saved by an older build. */
    private void carryOver()
    {
        // Only a saved true does anything. It is cleared first so the carry-over happens once, and
        // it only replaces Panel, so a style picked since then is kept.
        if (!inWorld.get())
            return;
        inWorld.set(false);
        if (style.get() == Style.PANEL)
            style.set(Style.IN_WORLD);
    }

    public enum Animation
    {
        NONE, POP, GROW, SLIDE_UP, SLIDE_DOWN, SLIDE_LEFT, SLIDE_RIGHT, DROP, UNFOLD, FLIP, SPIN
    }

    private final EnumSetting<Animation> openAnimation = add(new EnumSetting<>("Open Animation", "How the menu comes in", Animation.POP));
    private final NumberSetting openTime = (NumberSetting) add(new NumberSetting("Open Time", "Seconds the open animation takes", 0.3, 0.05, 1.5, 0.01)).visibleWhen(() -> openAnimation.get() != Animation.NONE);
    private final EnumSetting<Animation> closeAnimation = add(new EnumSetting<>("Close Animation", "How the menu goes away (the animation played backwards)", Animation.GROW));
    private final NumberSetting closeTime = (NumberSetting) add(new NumberSetting("Close Time", "Seconds the close animation takes", 0.2, 0.05, 1.5, 0.01)).visibleWhen(() -> closeAnimation.get() != Animation.NONE);

    public Animation openAnimation()
    {
        return openAnimation.get();
    }

    public Animation closeAnimation()
    {
        return closeAnimation.get();
    }

    public double openTime()
    {
        return openTime.get();
    }

    public double closeTime()
    {
        return closeTime.get();
    }

    public boolean isFavorite(Module m)
    {
        // "[|]" matches a literal bar. An empty setting splits to one empty entry, which a
        // non-empty module name never equals.
        for (String name : favorites.get().split("[|]"))
        {
            if (name.equals(m.getName()))
                return true;
        }
        return false;
    }

    public void toggleFavorite(Module m)
    {
        List<String> names = new ArrayList<>();
        for (String name : favorites.get().split("[|]"))
        {
            // Empty pieces are skipped, so starring "Fly" on an empty setting stores "Fly", not
            // "|Fly".
            if (!name.isEmpty())
                names.add(name);
        }
        // remove is false when the name is absent, so one call both stars and unstars.
        if (!names.remove(m.getName()))
            names.add(m.getName());
        favorites.set(String.join("|", names));
    }

    public ClickGuiModule()
    {
        super("ClickGUI", "Opens this menu", Category.MENU, 229);
    }

    public int getAccent()
    {
        return Theme.accent();
    }

    @Override
    protected void onEnable()
    {
        // When nullCheck holds, the module turns itself back off, so it is never left on without a
        // menu.
        if (nullCheck())
        {
            setEnabled(false);
            return;
        }
        if (screen == null)
            screen = new ClickGuiScreen(this);
        // If this screen is already shown, it is reopened instead of set again.
        if (Mc.screen() == screen)
            screen.reopen();
        else
            Mc.setScreen(screen);
    }

    /** Whether the walk keys are passed through to the game while the world panel is up. */
    private boolean walking;

    @Override
    protected void onDisable()
    {
        // Only the keys this module was passing through are released; this is skipped when
        // nullCheck holds.
        if (walking && !nullCheck())
        {
            // Let go of the walk keys that were held while the panel was up.
            for (KeyMapping key : new KeyMapping[] { mc.options.keyUp, mc.options.keyDown,
                mc.options.keyLeft, mc.options.keyRight, mc.options.keyJump, mc.options.keySprint,
                mc.options.keyShift })
                key.setDown(false);
        }
        // Cleared either way, so the next tick starts owning no keys.
        walking = false;
        // The isClosing check keeps a close already under way from being started a second time.
        if (screen != null && Mc.screen() == screen && !screen.isClosing())
            screen.onClose();
    }

    @Override
    public void onTick()
    {
        // Walk keys pass through only while this screen is the one shown, it is drawn in the
        // world, and it isn't taking keys itself.
        boolean walk = screen != null && Mc.screen() == screen
            && WorldGui.showing(screen) && !screen.takesKeys();
        KeyMapping[] keys = { mc.options.keyUp, mc.options.keyDown, mc.options.keyLeft,
            mc.options.keyRight, mc.options.keyJump, mc.options.keySprint, mc.options.keyShift };
        if (walk)
        {
            // Follow the real key state every tick so the player can walk with the panel up.
            for (KeyMapping key : keys)
                KeyUtil.sync(key);
        }
        else if (walking)
        {
            // On the tick walking stops, the keys are released once so the player doesn't keep
            // moving. Keys are left alone when this module never synced them.
            for (KeyMapping key : keys)
                key.setDown(false);
        }
        // Remembered for the next tick and for onDisable.
        walking = walk;
        // The panel isn't shown in the world, so the cursor is needed: give the mouse back.
        if (screen != null && Mc.screen() == screen && !WorldGui.showing(screen)
            && mc.mouseHandler.isMouseGrabbed())
            mc.mouseHandler.releaseMouse();
    }

    @Override
    public void onRender3D(Render3DEvent event)
    {
        WorldGui.drawPanel(event);
    }

    public boolean worldScreen()
    {
        carryOver();
        return style.get() == Style.IN_WORLD;
    }

    public double worldSize()
    {
        return 1.6;
    }
}
