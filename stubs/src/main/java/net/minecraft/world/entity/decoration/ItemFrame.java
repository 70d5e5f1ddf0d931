package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ItemFrame, written from this project's calls alone: a frame hung on a block.
 */
public class ItemFrame extends Entity {
    public ItemFrame(EntityType<?> type, Level level) {
        super(type, level);
    }
}
