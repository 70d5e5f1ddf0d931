package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's Mob, written from this project's calls alone (see stubs/README.md).
 */
public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<?> type, Level level) {
        super(type, level);
    }
}
