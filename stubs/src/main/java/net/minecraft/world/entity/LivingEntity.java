package net.minecraft.world.entity;

/**
 * Stand-in for the game's LivingEntity, written from this project's calls alone (see stubs/README.md).
 */
public abstract class LivingEntity extends Entity {
}
