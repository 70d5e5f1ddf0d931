package dev.dradanor.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

/** One constant of an enum; saved by the constant's name. */
public class EnumSetting<E extends Enum<E>> extends Setting<E> {

    public EnumSetting(String name, String description, E defaultValue) {
        super(name, description, defaultValue);
    }

    public boolean is(E constant) {
        return get() == constant;
    }

    public E[] getValues() {
        return get().getDeclaringClass().getEnumConstants();
    }

    /** Moves to the next constant, after the last back to the first. */
    public void cycle() {
        E[] values = getValues();
        set(values[(get().ordinal() + 1) % values.length]);
    }

    /** The current constant as shown: "SLOW_FALL" becomes "Slow Fall". */
    public String getDisplayName() {
        return displayName(get());
    }

    public static String displayName(Enum<?> constant) {
        return prettify(constant.name());
    }

    /** A constant's name as shown: "SLOW_FALL" becomes "Slow Fall". */
    public static String prettify(String name) {
        StringBuilder out = new StringBuilder();
        for (String word : name.split("_")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get().name());
    }

    /** Matches the saved name without regard to case; an unknown name leaves the value as it is. */
    @Override
    public void fromJson(JsonElement element) {
        String saved = element.getAsString();
        for (E constant : getValues()) {
            if (constant.name().equalsIgnoreCase(saved)) {
                set(constant);
                return;
            }
        }
    }
}
