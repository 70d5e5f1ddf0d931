package net.minecraft.world.item.component;

import it.unimi.dsi.fastutil.ints.IntList;

/**
 * Stand-in for the game's FireworkExplosion, written from this project's calls alone (see stubs/README.md).
 */
public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    public enum Shape {
        SMALL_BALL, LARGE_BALL, STAR, CREEPER, BURST
    }
}
