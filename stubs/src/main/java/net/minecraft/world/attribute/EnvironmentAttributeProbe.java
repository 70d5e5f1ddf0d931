package net.minecraft.world.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's EnvironmentAttributeProbe, written from this project's calls alone: the
 * value of each environment attribute (sky color, fog...) where the camera is; an attribute with no
 * value set answers its default.
 */
public class EnvironmentAttributeProbe {
    private final Map<EnvironmentAttribute<?>, Object> values = new HashMap<>();

    public <T> void set(EnvironmentAttribute<T> attribute, T value) {
        values.put(attribute, value);
    }

    public <T> T getValue(EnvironmentAttribute<T> attribute, float partialTick) {
        @SuppressWarnings("unchecked")
        T value = (T) values.getOrDefault(attribute, attribute.defaultValue());
        return value;
    }
}
