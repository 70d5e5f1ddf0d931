package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

/** Legit Self Trap: other modules wait while it is busy with the camera and the hotbar. */
public class LegitSelfTrapModule extends Module {
    protected boolean busy;

    public LegitSelfTrapModule() {
        super("Legit Self Trap", "Traps you in with blocks with the real keys", Category.LEGIT);
    }

    /** Whether it is using the camera or the hotbar right now. */
    public boolean isBusy() {
        return isEnabled() && busy;
    }

    @Override
    protected void onDisable() {
        busy = false;
    }
}
