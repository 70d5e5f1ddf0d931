package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's Animal (a farm or wild animal that breeds), written from this project's calls alone.
 */
public class Animal extends AgeableMob {
    public Animal(EntityType<?> type, Level level) {
        super(type, level);
    }
}
