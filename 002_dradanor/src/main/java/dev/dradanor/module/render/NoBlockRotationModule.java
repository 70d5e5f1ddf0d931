package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.util.Mc;

/**
 * No Block Rotation: blocks whose texture the game turns at random by position (grass, sand, stone)
 * all face the same way. The block-state mixin reads {@link #on} for each block's rendering seed.
 */
public class NoBlockRotationModule extends dev.dradanor.module.Module {
    /** Whether the module is on, kept where the mixin can read it without looking the module up. */
    public static volatile boolean on;

    public NoBlockRotationModule() {
        super("No Block Rotation", "Stops the random rotation of block textures", Category.COSMETIC);
    }

    @Override
    protected void onEnable() {
        on = true;
        Mc.reloadChunks();
    }

    @Override
    protected void onDisable() {
        on = false;
        Mc.reloadChunks();
    }
}
