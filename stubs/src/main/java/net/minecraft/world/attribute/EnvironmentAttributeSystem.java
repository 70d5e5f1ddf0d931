package net.minecraft.world.attribute;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for the game's EnvironmentAttributeSystem, written from this project's calls alone: the values
 * of a level's surroundings; an attribute nothing has set has its default value everywhere.
 */
public final class EnvironmentAttributeSystem {
    private final Map<EnvironmentAttribute<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
        return values.containsKey(attribute) ? (T) values.get(attribute) : attribute.defaultValue();
    }

    /** Sets the attribute's value for the whole level. */
    public <T> void set(EnvironmentAttribute<T> attribute, T value) {
        values.put(attribute, value);
    }
}
