package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's AttributeModifier, written from this project's calls alone: an amount added
 * to an attribute, under an id.
 */
public record AttributeModifier(Identifier id, double amount, Operation operation) {
    /** An amount added to the attribute's value. */
    public AttributeModifier(Identifier id, double amount) {
        this(id, amount, Operation.ADD_VALUE);
    }

    /** How the amount changes the value: added, times the base value, or times the total (AutoArmorModule). */
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL
    }
}
