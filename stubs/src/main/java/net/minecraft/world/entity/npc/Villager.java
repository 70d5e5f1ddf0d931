package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's Villager, written from this project's calls alone.
 */
public class Villager extends AgeableMob {
    public Villager(EntityType<?> type, Level level) {
        super(type, level);
    }
}
