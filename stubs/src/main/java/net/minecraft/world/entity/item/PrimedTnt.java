package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's PrimedTnt, written from this project's calls alone: lit TNT.
 */
public class PrimedTnt extends Entity {
    public PrimedTnt(Level level) {
        super(EntityType.TNT, level);
    }
}
