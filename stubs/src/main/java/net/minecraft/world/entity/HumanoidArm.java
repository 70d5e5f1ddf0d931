package net.minecraft.world.entity;

/**
 * Stand-in for the game's HumanoidArm, written from this project's calls alone (see stubs/README.md):
 * a left or right arm.
 */
public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
