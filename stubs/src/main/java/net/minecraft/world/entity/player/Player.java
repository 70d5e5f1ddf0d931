package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for the game's Player, written from this project's calls alone (see stubs/README.md).
 */
public abstract class Player extends LivingEntity {
}
