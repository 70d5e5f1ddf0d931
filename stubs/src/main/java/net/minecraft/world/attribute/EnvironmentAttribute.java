package net.minecraft.world.attribute;

/**
 * Stand-in for the game's EnvironmentAttribute, written from this project's calls alone: one named
 * value of the surroundings (a colour, a distance), with the value it has when nothing sets it.
 */
public final class EnvironmentAttribute<T> {
    private final String name;
    private final T defaultValue;

    public EnvironmentAttribute(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
