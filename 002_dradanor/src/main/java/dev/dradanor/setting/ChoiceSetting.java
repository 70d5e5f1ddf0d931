package dev.dradanor.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.function.Supplier;

/** One name out of a list that can change while the game runs (saved configs, colour modes). */
public class ChoiceSetting extends Setting<String> {
    private final Supplier<List<String>> options;

    public ChoiceSetting(String name, String description, String defaultValue, Supplier<List<String>> options) {
        super(name, description, defaultValue);
        this.options = options;
    }

    /** The names to pick from, as they are now. */
    public List<String> optionNames() {
        return options.get();
    }

    /** Moves to the next name, after the last back to the first; a value no longer listed goes to the first. */
    public void cycle() {
        List<String> names = optionNames();
        if (names.isEmpty()) return;
        set(names.get((names.indexOf(get()) + 1) % names.size()));
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }

    /** A saved name that is not among the options leaves the value as it is. */
    @Override
    public void fromJson(JsonElement element) {
        String saved = element.getAsString();
        if (optionNames().contains(saved)) set(saved);
    }
}
