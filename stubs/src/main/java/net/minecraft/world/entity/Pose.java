package net.minecraft.world.entity;

/**
 * Stand-in for the game's Pose, written from this project's calls alone (see stubs/README.md).
 */
public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, DYING;
}
