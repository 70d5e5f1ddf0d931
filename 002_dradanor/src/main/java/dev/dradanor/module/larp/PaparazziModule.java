package dev.dradanor.module.larp;

import dev.dradanor.module.Category;
import dev.dradanor.module.Module;

/**
 * Paparazzi: photographers follow you around. The phone's camera app toggles it, and joining an
 * experience from the Roblox app switches it on.
 */
public class PaparazziModule extends Module {
    public PaparazziModule() {
        super("Paparazzi", "Photographers follow you around", Category.LARP);
    }
}
