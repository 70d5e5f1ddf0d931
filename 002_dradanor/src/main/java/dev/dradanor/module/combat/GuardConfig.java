package dev.dradanor.module.combat;

import com.google.gson.JsonObject;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.Setting;

import java.util.List;
import java.util.Locale;

/** What Guard Command shares with the guards: the aura modules' settings, and modules by name. */
public final class GuardConfig {
    /** The modules whose settings the guards mirror. */
    public static final List<Class<? extends Module>> MIRRORED = List.of(LegitAuraModule.class, AuraModule.class);

    private GuardConfig() {
    }

    /** The module's name and its settings (keys left out) as one line of JSON. */
    public static String encode(Module module) {
        JsonObject settings = new JsonObject();
        for (Setting<?> setting : module.getSettings()) {
            if (!(setting instanceof KeySetting)) settings.add(setting.getName(), setting.toJson());
        }
        JsonObject packed = new JsonObject();
        packed.addProperty("module", module.getName());
        packed.add("settings", settings);
        return packed.toString();
    }

    /** The module with that name, ignoring case and spaces ("legit pot"), or null. */
    public static Module find(String name) {
        String wanted = squash(name);
        if (wanted.isEmpty()) return null;
        for (Module module : DradaNor.getModules().getModules()) {
            if (squash(module.getName()).equals(wanted)) return module;
        }
        return null;
    }

    private static String squash(String name) {
        return name.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
