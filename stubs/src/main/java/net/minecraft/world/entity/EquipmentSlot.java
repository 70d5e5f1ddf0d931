package net.minecraft.world.entity;

/**
 * Stand-in for the game's EquipmentSlot, written from this project's calls alone (see stubs/README.md).
 */
public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;
}
