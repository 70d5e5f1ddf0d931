package com.mojang.serialization;

import com.google.gson.JsonElement;

/**
 * Stand-in for DataFixerUpper's JsonOps, written from this project's calls alone: data as JSON. A
 * conversion goes through the other format, which knows how to read JSON.
 */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == this) return (U) input;
        if (outOps instanceof JsonReading<?> reading) return (U) reading.fromJson(input);
        throw new UnsupportedOperationException("No conversion from JSON to " + outOps);
    }

    /** A format that can be made from JSON. */
    public interface JsonReading<T> {
        T fromJson(JsonElement json);
    }
}
