package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.Map;

/**
 * Stand-in for the game's NbtOps, written from this project's calls alone: data as NBT tags, turned
 * to and from JSON (compounds as objects, lists as arrays, numbers and strings as they are).
 */
public final class NbtOps implements DynamicOps<Tag>, JsonOps.JsonReading<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) return (U) input;
        if (outOps == JsonOps.INSTANCE) return (U) toJson(input);
        throw new UnsupportedOperationException("No conversion from NBT to " + outOps);
    }

    private static JsonElement toJson(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            JsonObject out = new JsonObject();
            for (String key : compound.keySet()) out.add(key, toJson(compound.get(key)));
            return out;
        }
        if (tag instanceof ListTag list) {
            JsonArray out = new JsonArray();
            for (int i = 0; i < list.size(); i++) out.add(toJson(list.get(i)));
            return out;
        }
        if (tag instanceof Tag.Value(Object value)) {
            if (value instanceof Number n) return new JsonPrimitive(n);
            if (value instanceof String s) return new JsonPrimitive(s);
            if (value instanceof Boolean b) return new JsonPrimitive(b);
        }
        return JsonNull.INSTANCE;
    }

    @Override
    public Tag fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag out = new CompoundTag();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) out.put(e.getKey(), fromJson(e.getValue()));
            return out;
        }
        if (json.isJsonArray()) {
            ListTag out = new ListTag();
            for (JsonElement e : json.getAsJsonArray()) out.add(fromJson(e));
            return out;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) return new Tag.Value(p.getAsBoolean() ? (byte) 1 : (byte) 0);
            if (p.isNumber()) {
                double d = p.getAsDouble();
                return new Tag.Value(d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) d);
            }
            return new Tag.Value(p.getAsString());
        }
        return new CompoundTag();
    }
}
