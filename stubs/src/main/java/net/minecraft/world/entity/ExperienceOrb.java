package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ExperienceOrb, written from this project's calls alone.
 */
public class ExperienceOrb extends Entity {
    public ExperienceOrb(Level level) {
        super(EntityType.EXPERIENCE_ORB, level);
    }
}
