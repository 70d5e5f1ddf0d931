package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's AttributeInstance, written from this project's calls alone: an attribute's
 * base value and the modifiers added to it.
 */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    public void removeModifier(Identifier id) {
        modifiers.remove(id);
    }

    /** Adds the modifier, replacing one of the same id. */
    public void updateModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) value += modifier.amount();
        return value;
    }

    public double getBaseValue() {
        return baseValue;
    }
}
