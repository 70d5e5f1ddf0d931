package net.minecraft.world.entity;

/**
 * Stand-in for the game's MoverType, written from this project's calls alone: what moves an entity.
 */
public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
