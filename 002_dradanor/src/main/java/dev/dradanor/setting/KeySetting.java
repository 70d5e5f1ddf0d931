/*
 * Holds a key binding as an integer setting and saves it through KeyCodes in both directions. A
 * negative value never matches any key and passes through saving and loading unchanged.
 */
package dev.dradanor.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import dev.dradanor.util.KeyCodes;

public class KeySetting extends Setting<Integer> {

    public KeySetting(String name, String description, int defaultKey) {
        super(name, description, defaultKey);
    }

    public boolean is(int key) {
        return get() >= 0 && get() == key;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(KeyCodes.toFile(get()));
    }

    @Override
    public void fromJson(JsonElement element) {
        set(KeyCodes.fromFile(element.getAsInt()));
    }
}
