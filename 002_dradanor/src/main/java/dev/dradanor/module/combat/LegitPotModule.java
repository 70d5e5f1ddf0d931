package dev.dradanor.module.combat;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

/** Legit Pot: other modules wait while it is busy with the camera and the hotbar. */
public class LegitPotModule extends Module {
    protected boolean busy;

    public LegitPotModule() {
        super("Legit Pot", "Throws healing potions with the real keys", Category.LEGIT);
    }

    /** Whether it is using the camera or the hotbar right now. */
    public boolean isBusy() {
        return isEnabled() && busy;
    }

    /** Whether nothing is left for it to do, so another module may take the hands. */
    public boolean isReady() {
        return !isBusy();
    }

    @Override
    protected void onDisable() {
        busy = false;
    }
}
