package dev.dradanor.module.client;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.StringSetting;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Larp only: turns off every cheat and leaves only the larp, cosmetics and effects
 * behind. Turning it off turns back on only the cheats it switched off.
 */
public class LarpOnlyModule extends Module
{
    /** The Visual modules that count as cheats. */
    private static final Set<String> CHEATY_VISUALS = Set.of("Spinbot", "Trajectories", "Full Bright");

    /** The Utility modules that don't count as cheats. */
    private static final Set<String> HARMLESS_UTILITY = Set.of("Waypoints", "Zoom", "No Render", "Fake Player");

    private final BoolSetting hide = add(new BoolSetting("Hide Cheats", "Hide the cheat modules and their tabs from the ClickGUI too", true));

    /**
     * The names of the cheats this module has switched off, so that it is allowed to
     * turn them back on and never does anything to one you turned off yourself.
     */
    private final StringSetting paused = (StringSetting) add(new StringSetting("Paused", "Cheats to turn back on afterwards", "")).visibleWhen(() -> false);

    /**
     * Entries are comma-joined, and blank pieces, such as from an empty setting, are dropped. The
     * LinkedHashSet keeps pause order and drops repeats, e.g. "Fly,Speed".
     */
    private Set<String> pausedNames()
    {
        Set<String> names = new LinkedHashSet<>();
        for (String name : paused.get().split(","))
        {
            if (!name.isBlank())
                names.add(name);
        }
        return names;
    }

    private void pause(String name)
    {
        Set<String> names = pausedNames();
        // The setting is written only when the name is new, so pausing the same module twice
        // changes nothing.
        if (names.add(name))
            paused.set(String.join(",", names));
    }

    public LarpOnlyModule()
    {
        super("Larp Only", "Turns off every cheat and keeps only larp, cosmetics and effects", Category.THEME);
    }

    @Override
    public String getInfo()
    {
        // how many cheats it has switched off, not just whether it's on
        int off = pausedNames().size();
        // Null while nothing is paused. With three paused it shows "3 off".
        return off == 0 ? null : off + " off";
    }

    /**
     * Is this module a cheat rather than larp?
     */
    public static boolean isCheat(Module module)
    {
        // Never a cheat itself, so it can't pause or hide itself.
        if (module instanceof LarpOnlyModule)
            return false;
        // The switch covers every Group with no default, so a new Group won't compile until it is
        // given a case.
        return switch (module.getCategory().getGroup())
        {
            case PVP, MOVEMENT -> true;
            case VISUAL -> module.getCategory() == Category.ESP
                || CHEATY_VISUALS.contains(module.getName());
            case UTILITY -> module.getCategory() != Category.MISC
                && !HARMLESS_UTILITY.contains(module.getName());
            case CLICKGUI, CUSTOMIZE, HUD -> false;
        };
    }

    private static LarpOnlyModule get()
    {
        // A missing manager and an unregistered module both read as "no Larp Only", which lets
        // every module through.
        if (DradaNor.getModules() == null)
            return null;
        try
        {
            return DradaNor.getModules().get(LarpOnlyModule.class);
        }
        catch (IllegalArgumentException notYet)
        {
            // not registered yet
            return null;
        }
    }

    /**
     * Something is trying to turn this module on. While this is on a cheat never goes on;
     * it is remembered instead so it comes back when this turns off.
     *
     * @return true to let it through, false to leave it off
     */
    public static boolean allows(Module module)
    {
        LarpOnlyModule larpOnly = get();
        if (larpOnly == null || !larpOnly.isEnabled() || !isCheat(module))
            return true;
        // Recorded so that onDisable turns it on, even though it was off when this module was
        // enabled.
        larpOnly.pause(module.getName());
        return false;
    }

    /**
     * Whether the ClickGUI should hide this module: only while this is on, Hide Cheats is
     * set and the module is a cheat.
     */
    public static boolean hides(Module module)
    {
        LarpOnlyModule larpOnly = get();
        return larpOnly != null && larpOnly.isEnabled() && larpOnly.hide.get() && isCheat(module);
    }

    @Override
    protected void onEnable()
    {
        for (Module module : DradaNor.getModules().getModules())
        {
            // Only cheats that are on get recorded, so one already off stays off afterwards.
            if (module.isEnabled() && isCheat(module))
            {
                pause(module.getName());
                module.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDisable()
    {
        // hand back only what this module switched off: a cheat that was already off
        // stays off, and one turned on since then is left alone too
        Set<String> names = pausedNames();
        // Cleared before anything is turned back on, so the list can't carry into the next enable.
        paused.set("");
        for (String name : names)
        {
            Module module = DradaNor.getModules().get(name);
            // Unknown names are skipped, and modules already on are left as they are.
            if (module != null && !module.isEnabled())
                module.setEnabled(true);
        }
    }
}
