package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Stand-in for the game's Equippable data component, written from this project's calls alone: the slot an
 * item is worn in.
 */
public record Equippable(EquipmentSlot slot) {
}
