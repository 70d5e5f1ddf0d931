/*
 * Runs a two-step macro each time it is enabled. onEnable sends the delete command for the chosen
 * home and turns Delay into a tick count. onTick counts that down, sends the set command and then
 * disables the module. In both commands {n} becomes the home number and one leading slash is
 * stripped.
 */
package dev.dradanor.module.utility;

import dev.dradanor.module.Category;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;

/** Deletes a numbered home and, after a delay, sets it again where you are. */
public class HomeMacroModule extends dev.dradanor.module.Module
{
    private final NumberSetting home = add(new NumberSetting("Home", "Which numbered home", 1D, 1D, 20D, 1D));
    private final NumberSetting delay = add(new NumberSetting("Delay", "Seconds between deleting and setting it", 1D, 0.2D, 5D, 0.1));
    private final StringSetting delCommand = add(new StringSetting("Delete Command", "The command to delete it; {n} is the number", "delhome {n}"));
    private final StringSetting setCommand = add(new StringSetting("Set Command", "The command to set it; {n} is the number", "sethome {n}"));

    private int ticks;

    public HomeMacroModule()
    {
        super("Home Macro", "Delete a numbered home and set it again where you are", Category.MISC);
    }

    @Override
    protected void onEnable()
    {
        // Without a connection there's nowhere to send the commands.
        if (mc.method_1562() == null)
        {
            // Switching off at once means enabling again later starts the macro fresh.
            setEnabled(false);
            return;
        }
        mc.method_1562().method_45730(delCommand.get().replace("{n}", Integer.toString(home.getInt())).replaceFirst("^/", ""));
        // Seconds times 20, rounded: 0.2 gives 4 ticks, 1.5 gives 30.
        ticks = (int) Math.round(delay.get() * 20D);
    }

    @Override
    public void onTick()
    {
        if (mc.method_1562() == null)
        {
            return;
        }
        // Pre-decrement: a count of 4 sends on the fourth tick after enabling. Without a
        // connection the countdown pauses instead.
        if (--ticks > 0)
        {
            return;
        }
        mc.method_1562().method_45730(setCommand.get().replace("{n}", Integer.toString(home.getInt())).replaceFirst("^/", ""));
        setEnabled(false);
    }
}
