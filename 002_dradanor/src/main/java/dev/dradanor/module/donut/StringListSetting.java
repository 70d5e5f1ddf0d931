package dev.dradanor.module.donut;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import dev.dradanor.setting.Setting;

import java.util.ArrayList;
import java.util.List;

/** A list of lines of text (names), empty at first; the config saves it as an array. */
public class StringListSetting extends Setting<List<String>> {

    public StringListSetting(String name, String description) {
        super(name, description, List.of());
    }

    /** The lines, in order. */
    public List<String> items() {
        return get();
    }

    @Override
    public JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (String item : get()) array.add(item);
        return array;
    }

    @Override
    public void fromJson(JsonElement element) {
        List<String> items = new ArrayList<>();
        for (JsonElement item : element.getAsJsonArray()) items.add(item.getAsString());
        set(List.copyOf(items));
    }
}
