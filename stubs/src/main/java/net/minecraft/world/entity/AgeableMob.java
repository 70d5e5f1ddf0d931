package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's AgeableMob, written from this project's calls alone: a mob that can be a baby.
 */
public class AgeableMob extends Mob {
    private boolean baby;

    public AgeableMob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    public boolean isBaby() {
        return baby;
    }
}
