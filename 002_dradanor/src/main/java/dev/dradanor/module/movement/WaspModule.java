package dev.dradanor.module.movement;

import dev.dradanor.module.Category;

/**
 * Wasp. The client's tick rate asks it for a timer speed of its own ({@link #timerSpeed()}); it
 * keeps the game's speed.
 */
public class WaspModule extends dev.dradanor.module.Module {
    public WaspModule() {
        super("Wasp", "Wasp movement", Category.RAGE);
    }

    /** The timer speed this module wants; 1 is the game's own speed. */
    public float timerSpeed() {
        return 1.0f;
    }
}
