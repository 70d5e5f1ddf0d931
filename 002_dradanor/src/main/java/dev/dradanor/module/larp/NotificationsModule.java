package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

/**
 * The master switch for the larp notifications (the phone's and the Ledger's sounds, chat lines
 * and toasts). It is on by default.
 */
public class NotificationsModule extends Module {

    public NotificationsModule() {
        super("Notifications", "Sounds, chat lines and pop-ups from the phone and the Ledger", Category.LARP);
        setEnabled(true);
    }

    /** Whether notifications are on: this module is enabled, or not loaded at all. */
    public static boolean on() {
        NotificationsModule module = DradaNor.getModules() == null
                ? null : DradaNor.getModules().get(NotificationsModule.class);
        return module == null || module.isEnabled();
    }
}
