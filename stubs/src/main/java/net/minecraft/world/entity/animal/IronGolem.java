package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's IronGolem, written from this project's calls alone.
 */
public class IronGolem extends Mob {
    public IronGolem(EntityType<?> type, Level level) {
        super(type, level);
    }
}
