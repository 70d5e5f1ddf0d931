package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's FallingBlockEntity, written from this project's calls alone: a block falling as an entity.
 */
public class FallingBlockEntity extends Entity {
    public FallingBlockEntity(Level level) {
        super(EntityType.FALLING_BLOCK, level);
    }
}
