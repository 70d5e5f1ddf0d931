package net.minecraft.world.entity.monster;

/**
 * Stand-in for the game's Enemy (marks a hostile mob), written from this project's calls alone.
 */
public interface Enemy {
}
