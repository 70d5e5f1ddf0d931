package net.minecraft.world.entity.animal.sheep;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's Sheep, written from this project's calls alone: an animal with wool that can be
 * sheared once it has grown up and until it is sheared.
 */
public class Sheep extends Animal {
    private boolean sheared;

    public Sheep(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean readyForShearing() {
        return isAlive() && !sheared && !isBaby();
    }
}
