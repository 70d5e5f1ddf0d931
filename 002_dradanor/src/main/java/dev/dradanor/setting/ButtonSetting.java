package dev.dradanor.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/** A button in the module's settings; its value is the action a press runs. Nothing is saved. */
public class ButtonSetting extends Setting<Runnable> {

    public ButtonSetting(String name, String description, Runnable action) {
        super(name, description, action);
    }

    public void press() {
        get().run();
    }

    @Override
    public JsonElement toJson() {
        return JsonNull.INSTANCE;
    }

    @Override
    public void fromJson(JsonElement element) {
    }
}
