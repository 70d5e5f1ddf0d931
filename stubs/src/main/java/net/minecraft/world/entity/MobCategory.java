package net.minecraft.world.entity;

/**
 * Stand-in for the game's MobCategory, written from this project's calls alone.
 */
public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
}
