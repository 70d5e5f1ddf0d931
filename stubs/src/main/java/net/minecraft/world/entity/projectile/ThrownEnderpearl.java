package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ThrownEnderpearl, written from this project's calls alone: a thrown ender pearl;
 * its owner lands where it does.
 */
public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(EntityType<?> type, Level level) {
        super(type, level);
    }
}
