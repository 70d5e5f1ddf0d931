package net.minecraft.world.level.block.state;

import java.util.Collection;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for the game's StateDefinition, written from this project's calls alone: the properties
 * a block's states have.
 */
public class StateDefinition {
    private final Collection<Property<?>> properties;

    public StateDefinition(Collection<Property<?>> properties) {
        this.properties = properties;
    }

    /** The property of that name, or null. */
    public Property<?> getProperty(String name) {
        for (Property<?> property : properties) {
            if (property.getName().equals(name)) return property;
        }
        return null;
    }

    // --- ServerLarpModule ---
    public Collection<Property<?>> getProperties() {
        return properties;
    }
}
