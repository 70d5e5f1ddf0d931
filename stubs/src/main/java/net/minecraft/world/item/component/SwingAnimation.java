package net.minecraft.world.item.component;

/**
 * Stand-in for the game's SwingAnimation, written from this project's calls alone (see stubs/README.md).
 * How an arm swing looks and how many ticks it takes.
 */
public record SwingAnimation(int duration) {
    /** The plain swing: six ticks. */
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}
