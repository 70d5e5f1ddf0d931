package dev.dradanor.module.utility;

import dev.dradanor.module.Category;

/** Lets you target and place on liquids. */
public class LiquidInteractModule extends dev.dradanor.module.Module {

    /**
     * This class has no settings or tick logic of its own, only its name, description and
     * category.
     */
    public LiquidInteractModule() {
        super("Liquid Interact", "Lets you target and place on liquids", Category.PLAYER);
    }
}
