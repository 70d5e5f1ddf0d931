package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Stand-in for the game's Property, written from this project's calls alone (see stubs/README.md).
 * A named block state property with its possible values.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return type;
    }

    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }

    /** The possible value written as {@code name} (an enum by its lower-case name), if any. */
    public java.util.Optional<T> getValue(String name) {
        for (T value : getPossibleValues()) {
            String written = value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(value);
            if (written.equals(name)) return java.util.Optional.of(value);
        }
        return java.util.Optional.empty();
    }

    // --- ServerLarpModule ---
    /** The value as written in block state text: an enum by its lower-case name. */
    public String getName(T value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(value);
    }
}
