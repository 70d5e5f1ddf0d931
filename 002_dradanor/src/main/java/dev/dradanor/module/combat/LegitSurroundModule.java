package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

/** Legit Surround: other modules wait while it is busy with the camera and the hotbar. */
public class LegitSurroundModule extends Module {
    protected boolean busy;

    public LegitSurroundModule() {
        super("Legit Surround", "Surrounds you with blocks with the real keys", Category.LEGIT);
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
