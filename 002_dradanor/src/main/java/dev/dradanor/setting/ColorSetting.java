package dev.dradanor.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A colour as an ARGB integer. */
public class ColorSetting extends Setting<Integer> {

    public ColorSetting(String name, String description, int defaultValue) {
        super(name, description, defaultValue);
    }

    public int getAlpha() {
        return get() >>> 24;
    }

    /** The colour with its alpha replaced (0 to 255). */
    public int withAlpha(int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (get() & 0xFFFFFF);
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }

    @Override
    public void fromJson(JsonElement element) {
        set(element.getAsInt());
    }
}
