/*
 * Holds no behaviour of its own; it is switched on at construction, and its enabled state is all
 * it provides.
 */
package dev.dradanor.module.client;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

/**
 * Marker module with no logic of its own: while enabled, movement input is
 * meant to follow the server-side rotation instead of the camera, so silent
 * rotations don't cause movement setbacks.
 */
public class MoveFixModule extends Module {
    public MoveFixModule() {
        super("Move Fix",
                "Moves relative to your server rotation so silent rotations don't cause setbacks",
                Category.BASIC);
        setEnabled(true);
    }
}
