package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's TamableAnimal, written from this project's calls alone: a pet that can sit.
 */
public class TamableAnimal extends net.minecraft.world.entity.animal.Animal {
    private boolean sitting;

    public TamableAnimal(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setInSittingPose(boolean sitting) {
        this.sitting = sitting;
    }

    public boolean isInSittingPose() {
        return sitting;
    }
}
