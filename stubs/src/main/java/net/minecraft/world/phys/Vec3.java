package net.minecraft.world.phys;

/**
 * Stand-in for the game's Vec3, written from this project's calls alone (see stubs/README.md).
 */
public class Vec3 {
}
