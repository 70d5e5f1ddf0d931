package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/**
 * Stand-in for the game's Mirror, written from this project's calls alone. LEFT_RIGHT flips z
 * (north and south swap), FRONT_BACK flips x (east and west swap).
 */
public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction direction) {
        if (this == LEFT_RIGHT && direction.getAxis() == Direction.Axis.Z) return direction.getOpposite();
        if (this == FRONT_BACK && direction.getAxis() == Direction.Axis.X) return direction.getOpposite();
        return direction;
    }
}
