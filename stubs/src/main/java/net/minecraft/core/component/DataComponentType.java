package net.minecraft.core.component;

/**
 * Stand-in for the game's DataComponentType, written from this project's calls alone: the key of one
 * kind of data an item stack carries, with the type of its value.
 */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
