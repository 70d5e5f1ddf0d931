package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Stand-in for the game's ItemAttributeModifiers data component, written from this project's calls alone:
 * the attribute changes an item gives when worn or held, each in its slot.
 */
public record ItemAttributeModifiers(List<Entry> modifiers) {
    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlot slot) {
    }
}
