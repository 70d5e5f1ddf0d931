package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ItemEntity, written from this project's calls alone.
 */
public class ItemEntity extends Entity {
    public ItemEntity(Level level) {
        super(EntityType.ITEM, level);
    }
}
