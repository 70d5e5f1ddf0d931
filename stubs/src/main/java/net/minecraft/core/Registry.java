package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's Registry: values by id. Written from this project's calls alone.
 */
public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        return value;
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** The id a value is registered under, or null. */
    public Identifier getKey(T value) {
        for (Map.Entry<Identifier, T> e : byId.entrySet()) {
            if (e.getValue() == value) return e.getKey();
        }
        return null;
    }

    // --- ServerLarpModule, ThemeBlocks ---
    public boolean containsKey(net.minecraft.resources.Identifier id) {
        return getOptional(id).isPresent();
    }

    /** The value under the id, or null when none is registered. */
    public T getValue(net.minecraft.resources.Identifier id) {
        return byId.get(id);
    }

    // --- BlockEntityLeakTracker ---
    /** The value under the id as a holder, or empty when none is registered. */
    public Optional<Holder<T>> getEntry(Identifier id) {
        return getOptional(id).map(Holder::direct);
    }
}
