package dev.dradanor.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.module.client.ConfigsModule;
import dev.dradanor.setting.Setting;
import dev.dradanor.util.KeyCodes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Saves the state of every module to {@code dradanor/config.json} in the game directory. Each module keeps its
 * own key, enabled state, and settings.
 */
public class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path DIR = FabricLoader.getInstance().getGameDir().resolve("dradanor");
    private static final int BACKUPS_KEPT = 15;

    private final Path file = DIR.resolve("config.json");

    /**
     * Builds a config from the current modules.
     *
     * @param forSharing skips the link key, so a config can be sent to someone without leaking it
     */
    public JsonObject snapshot(boolean forSharing) {
        JsonObject root = new JsonObject();
        for (Module module : DradaNor.getModules().getModules()) {
            root.add(module.getName(), snapshot(module, forSharing));
        }
        return root;
    }

    public JsonObject snapshot(Module module, boolean forSharing) {
        JsonObject moduleJson = new JsonObject();
        // A module that doesn't persist its enabled state is always written as off.
        moduleJson.addProperty("enabled", module.persistsEnabled() && module.isEnabled());
        moduleJson.addProperty("key", KeyCodes.toFile(module.getKey()));

        JsonArray keys = new JsonArray();
        for (int key : module.getKeys()) keys.add(KeyCodes.toFile(key));
        moduleJson.add("keys", keys);

        JsonObject settingsJson = new JsonObject();
        for (Setting<?> setting : module.getSettings()) {
            // the link key is left out of a shared config
            if (forSharing && secret(setting)) continue;

            settingsJson.add(setting.getName(), setting.toJson());
        }
        moduleJson.add("settings", settingsJson);

        return moduleJson;
    }

    public void save() {
        try {
            Files.createDirectories(this.file.getParent());
            Files.writeString(this.file, GSON.toJson(snapshot(false)));
        } catch (IOException e) {
            DradaNor.LOGGER.error("Failed to save config", e);
        }
    }

    public void load() {
        if (Files.exists(this.file)) {
            try {
                // loading is true here, so settings the file doesn't carry keep their current
                // values. A root that isn't an object throws and lands in the catch below, as does
                // bad JSON.
                apply(JsonParser.parseString(Files.readString(this.file)).getAsJsonObject(), true);
            } catch (IOException | RuntimeException e) {
                DradaNor.LOGGER.error("Failed to load config", e);
            }
        }

        // This only runs when the configs folder is missing, so a first run gets one config from
        // the state just loaded. Deleting every config inside the folder doesn't bring it back.
        if (!Files.isDirectory(profiles())) {
            saveProfile("My Config");
        }
    }

    /**
     * Applies a whole config to the modules, after moving old settings to where they live now. At startup the
     * saved file is loaded as it is; for an import, modules the config doesn't carry go back to their defaults.
     */
    private void apply(JsonObject root, boolean loading) {
        // Migrations run first and edit root in place, so values moved off old modules reach their
        // new modules in the loop below.
        migrateColors(root);
        migrateMoved(root);

        for (Module module : DradaNor.getModules().getModules()) {
            // an import leaves the Configs module alone
            if (!loading && module instanceof ConfigsModule) continue;

            // Falls back to the name without spaces, so a "ModuleList" entry still matches "Module
            // List".
            String key = root.has(module.getName()) ? module.getName() : module.getName().replace(" ", "");
            if (root.has(key) && root.get(key).isJsonObject()) {
                apply(module, root.getAsJsonObject(key), loading);
            } else if (!loading) {
                // an imported config that leaves a module out sends it back to its defaults
                reset(module);
            }
        }
    }

    /** Sends a module back to its defaults, as an import that doesn't carry it would. */
    private static void reset(Module module) {
        // The click gui is never reset, neither its settings nor its on/off state.
        if (module instanceof ClickGuiModule) return;

        for (Setting<?> setting : module.getSettings()) {
            // personal settings are kept
            if (personal(setting)) continue;

            try {
                setting.reset();
            } catch (RuntimeException e) {
                DradaNor.LOGGER.warn("Couldn't reset {}.{}", module.getName(), setting.getName());
            }
        }

        try {
            if (module.persistsEnabled() && module.isEnabled()) module.setEnabled(false);
        } catch (RuntimeException e) {
            DradaNor.LOGGER.warn("Couldn't turn {} off for a config", module.getName(), e);
        }
    }

    /**
     * Applies one module's saved state. At startup anything it doesn't carry is left the way it was; for an
     * import, settings it doesn't carry go back to their defaults and personal settings are kept.
     */
    public void apply(Module module, JsonObject moduleJson, boolean loading) {
        try {
            // The "keys" array wins; the single "key" is only read when there is no array.
            // snapshot writes both.
            if (moduleJson.has("keys") && moduleJson.get("keys").isJsonArray()) {
                // replace the bound keys with the saved ones
                module.setKey(-1);
                // setKey(-1) has cleared the bindings first, so an empty "keys" array leaves the
                // module unbound. If one entry fails to read, the keys added before it stay and
                // the rest are dropped.
                for (JsonElement key : moduleJson.getAsJsonArray("keys")) module.addKey(KeyCodes.fromFile(key.getAsInt()));
            } else if (moduleJson.has("key")) {
                module.setKey(KeyCodes.fromFile(moduleJson.get("key").getAsInt()));
            }
        } catch (RuntimeException ignored) {
            DradaNor.LOGGER.warn("Ignoring bad key for {}", module.getName());
        }

        if (moduleJson.has("settings") && moduleJson.get("settings").isJsonObject()) {
            JsonObject settingsJson = moduleJson.getAsJsonObject("settings");
            for (Setting<?> setting : module.getSettings()) {
                // an import keeps personal settings
                if (!loading && personal(setting)) continue;
                JsonElement element = settingsJson.get(setting.getName());
                if (element == null) {
                    // on import, a setting the config doesn't carry goes back to its default
                    if (!loading) try { setting.reset(); } catch (RuntimeException ignored) {}

                    continue;
                }

                try {
                    setting.fromJson(element);
                } catch (RuntimeException ignored) {
                    // a bad value shouldn't stop the rest of the config from loading
                    DradaNor.LOGGER.warn("Ignoring bad value for {}.{}", module.getName(), setting.getName());
                }
            }
        }

        // an import leaves the click gui's on/off state alone
        if (!loading && module instanceof ClickGuiModule) return;

        try {
            boolean enabled;
            if (moduleJson.has("enabled")) {
                enabled = moduleJson.get("enabled").getAsBoolean();
            } else {
                // at startup a module the file says nothing about keeps its current state; an import turns it off
                enabled = loading && module.isEnabled();
            }

            // Modules that don't persist their enabled state are never switched by a config.
            if (module.persistsEnabled() && enabled != module.isEnabled()) module.setEnabled(enabled);
        } catch (RuntimeException e) {
            DradaNor.LOGGER.warn("Couldn't turn {} on or off from a config", module.getName(), e);
        }
    }

    /** The Link Key is a credential, so shared configs leave it out. */
    private static boolean secret(Setting<?> setting) {
        return setting.getName().equalsIgnoreCase("Link Key");
    }

    /** Settings an import leaves alone: the link key and anything without a description. */
    private static boolean personal(Setting<?> setting) {
        // A setting with a null or empty description counts as personal, as well as the link key.
        return secret(setting) || setting.getDescription() == null || setting.getDescription().isEmpty();
    }

    // --------------------------------------------------------------------------------------------------------
    // configs on disk

    public static Path profiles() {
        return DIR.resolve("configs");
    }

    /** Strips the characters a filesystem won't take from a config's name. */
    public static String clean(String name) {
        // A null name gives "", which saveProfile rejects. For example "a/b:c" becomes "abc".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "").trim();
    }

    /** Every config in {@code dradanor/configs}, sorted alphabetically. */
    public List<String> profileNames() {
        List<String> names = new ArrayList<>();
        if (!Files.isDirectory(profiles())) return names;

        try (Stream<Path> files = Files.list(profiles())) {
            // Only regular files count, which keeps the backups folder inside configs out of the
            // list.
            files.filter(Files::isRegularFile)
                .map(f -> f.getFileName().toString())
                .filter(n -> n.toLowerCase(Locale.ROOT).endsWith(".json"))
                .map(n -> n.substring(0, n.length() - 5))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .forEach(names::add);
        } catch (IOException ignored) {}

        return names;
    }

    /** Saves the current state as a config with this name. */
    public boolean saveProfile(String name) {
        name = clean(name);
        if (name.isEmpty()) return false;

        try {
            Files.createDirectories(profiles());
            Files.writeString(profiles().resolve(name + ".json"), GSON.toJson(snapshot(false)));
            return true;
        } catch (IOException e) {
            DradaNor.LOGGER.error("Failed to save config {}", name, e);
            return false;
        }
    }

    /** Loads a config from the configs folder over what is open now. */
    public String loadProfile(String name) {
        // The name is cleaned the same way saveProfile cleans it, so a config saved as "a/b" loads
        // as "a/b". The error message still shows the name as given.
        Path path = profiles().resolve(clean(name) + ".json");
        if (!Files.exists(path)) return "There's no config called " + name;

        return importFrom(path);
    }

    /** Removes this config from disk. */
    public boolean deleteProfile(String name) {
        try {
            // Returns false when no such config exists, as well as when deletion fails.
            return Files.deleteIfExists(profiles().resolve(clean(name) + ".json"));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Imports a config someone sent you, or one of your own, over what is open now.
     *
     * @return {@code null} when it went in, otherwise what was wrong with it
     */
    public String importFrom(Path path) {
        JsonObject root;
        try {
            JsonElement parsed = JsonParser.parseString(Files.readString(path));
            if (!parsed.isJsonObject()) return "That isn't a dradanor config";

            root = parsed.getAsJsonObject();
        } catch (IOException e) {
            return "Couldn't read " + path.getFileName();
        } catch (RuntimeException e) {
            return "That isn't a dradanor config (it isn't valid JSON)";
        }

        // Count modules the file actually carries before touching anything. Without this, any JSON
        // object would pass, and apply(root, false) would reset every module it leaves out to its
        // defaults.
        int known = 0;
        for (Module module : DradaNor.getModules().getModules()) {
            String key = root.has(module.getName()) ? module.getName() : module.getName().replace(" ", "");
            if (root.has(key) && root.get(key).isJsonObject()) known++;
        }
        if (known == 0) return "That isn't a dradanor config (no modules in it)";

        // Back up before applying so the state before the import can be restored. Save afterwards
        // so the import is still there after a restart.
        backup();
        apply(root, false);
        save();
        return null;
    }

    /** Exports the current config to a file someone else can import. */
    public boolean exportTo(Path path) {
        try {
            // A bare file name has no parent, and then there is no folder to create.
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            // snapshot(true) leaves the link key out. save, saveProfile and backup keep it.
            Files.writeString(path, GSON.toJson(snapshot(true)));
            return true;
        } catch (IOException e) {
            DradaNor.LOGGER.error("Failed to export config", e);
            return false;
        }
    }

    /** Keeps the last few so an import that went wrong can be undone. */
    public void backup() {
        Path backups = profiles().resolve("backups");
        try {
            Files.createDirectories(backups);
            String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss"));
            Files.writeString(backups.resolve(stamp + ".json"), GSON.toJson(snapshot(false)));

            // the timestamp sorts lexically, so the oldest are the ones at the front of the list
            try (Stream<Path> files = Files.list(backups)) {
                List<Path> all = files.filter(f -> f.getFileName().toString().endsWith(".json")).sorted().toList();
                // Keeps the newest BACKUPS_KEPT. With 18 backups, indices 0 to 2 are deleted. With
                // fewer than 15 the bound is negative and nothing goes. Stamps are to the second,
                // so two backups in the same second share one file.
                for (int i = 0; i < all.size() - BACKUPS_KEPT; i++) Files.deleteIfExists(all.get(i));
            }
        } catch (IOException e) {
            DradaNor.LOGGER.warn("Couldn't back up the config", e);
        }
    }

    /** {old module, its colour setting, the setting on the Colors module}. */
    private static final String[][] MOVED_COLORS = {
            {"Glass", "Panel Color", "Panel Color"},
            {"Glass", "List Color", "HUD Background"},
            {"Glass", "Tooltip Color", "Tooltip Color"},
            {"Shine", "Highlight Color", "Highlight Color"},
            {"Background", "Dim Color", "Dim Color"},
            {"Island", "Pill Color", "Island Pill"},
            {"Island", "Highlight Color", "Island Highlight"},
            {"Island", "Text Color", "Island Text"},
            {"Island", "Equalizer Color", "Island Equalizer"},
            {"Island", "Time Color", "Island Time"},
            {"Module List", "Colors", "Module List Colors"},
            {"Module List", "Color", "Module List Color"},
            {"Watermark", "Colors", "Watermark Colors"},
            {"Watermark", "Color", "Watermark Color"}
    };

    /** {module, the setting there, the module a setting now belongs to, that setting's name}. */
    private static final String[][] MOVED_SETTINGS = {
            {"Roblox Hats", "Hats", "Cosmetics", "Hats"},
            {"Roblox Hats", "Size", "Cosmetics", "Hat Size"},
            {"Roblox Hats", "Raise", "Cosmetics", "Hat Raise"},
    };

    /**
     * Carries a value from the module it used to live on to the one it lives on now, unless the new module
     * already has a value for it.
     */
    private static void migrateMoved(JsonObject root) {
        for (String[] move : MOVED_SETTINGS) {
            String from = root.has(move[0]) ? move[0] : move[0].replace(" ", "");
            if (!root.has(from) || !root.get(from).isJsonObject()) continue;

            JsonObject old = root.getAsJsonObject(from);
            if (!old.has("settings") || !old.getAsJsonObject("settings").has(move[1])) continue;

            // The target module and its settings object are created when absent. root.add re-adds
            // them, which is harmless when they already existed.
            JsonObject target = root.has(move[2]) && root.get(move[2]).isJsonObject()
                    ? root.getAsJsonObject(move[2]) : new JsonObject();
            JsonObject settings = target.has("settings") ? target.getAsJsonObject("settings") : new JsonObject();

            // A value already on the new module wins. The old module's entry is not removed, and
            // the same element is now referenced from both places.
            if (!settings.has(move[3])) {
                settings.add(move[3], old.getAsJsonObject("settings").get(move[1]));
                target.add("settings", settings);
                root.add(move[2], target);
            }
        }
    }

    /** Takes colours from the module they used to live on and hands them to the one they live on now. */
    private static void migrateColors(JsonObject root) {
        JsonObject colors = root.has("Colors") && root.get("Colors").isJsonObject()
                ? root.getAsJsonObject("Colors") : new JsonObject();
        JsonObject colorSettings = colors.has("settings") ? colors.getAsJsonObject("settings") : new JsonObject();

        boolean changed = false;

        for (String[] move : MOVED_COLORS) {
            String key = root.has(move[0]) ? move[0] : move[0].replace(" ", "");
            // A value already under the Colors setting is kept, whether it came from the file or
            // from an earlier row of MOVED_COLORS.
            if (!root.has(key) || !root.get(key).isJsonObject() || colorSettings.has(move[2])) continue;

            JsonObject old = root.getAsJsonObject(key);
            if (!old.has("settings") || !old.getAsJsonObject("settings").has(move[1])) continue;

            colorSettings.add(move[2], old.getAsJsonObject("settings").get(move[1]));
            changed = true;
        }

        // Without this return, a config with no old colours would gain an empty Colors entry.
        if (!changed) return;

        colors.add("settings", colorSettings);
        root.add("Colors", colors);
    }
}
