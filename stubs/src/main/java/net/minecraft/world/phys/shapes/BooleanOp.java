package net.minecraft.world.phys.shapes;

/**
 * Stand-in for the game's BooleanOp, written from this project's calls alone (see stubs/README.md).
 * How two shapes are joined: whether a point is in the result, given whether it is in each shape.
 */
public interface BooleanOp {
    BooleanOp AND = (a, b) -> a && b;

    boolean apply(boolean inFirst, boolean inSecond);
}
