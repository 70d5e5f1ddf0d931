package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's Strider, written from this project's calls alone (see stubs/README.md).
 * The mob that walks on lava and can be ridden.
 */
public class Strider extends AgeableMob {
    public Strider(EntityType<?> type, Level level) {
        super(type, level);
    }
}
