package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's AttributeModifier, written from this project's calls alone: an amount added
 * to an attribute, under an id.
 */
public record AttributeModifier(Identifier id, double amount) {
}
