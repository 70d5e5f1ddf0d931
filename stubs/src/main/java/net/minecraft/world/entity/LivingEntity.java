package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's LivingEntity, written from this project's calls alone (see stubs/README.md).
 */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public double getGravity() {
        return 0.08;
    }
}
