package dev.dradanor.module.themes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.effects.AstralTrailsModule;
import dev.dradanor.module.effects.FxModule;
import dev.dradanor.module.effects.SkyFxModule;
import dev.dradanor.module.hud.ModuleNotificationsModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.Setting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.FxRender;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for themes that write other modules' settings and recolour plants. At most one theme is
 * active; its recorded originals live in the hidden Saved setting until it stops.
 */
public abstract class ThemeModule extends FxModule {
    public static final int BIRCH = 0xFF80A755;

    protected final BoolSetting plants = add(new BoolSetting("Plants",
            "Recolour grass, leaves and water to match", true));
    protected final NumberSetting tint = add(new NumberSetting("Tint",
            "How strongly the sky and the world are coloured", 1.0, 0.0, 2.0, 0.05));
    /** Whether the ClickGUI/HUD pick up this theme's wallpaper and palette. */
    protected final BoolSetting menu = add(new BoolSetting("Menu",
            "Give the ClickGUI and HUD the theme's wallpaper and colours", true));
    /**
     * Whether the theme switches other sky and space effects off while it is on.
     *
     * <p>With this on, every enabled module that draws its own sky or space is turned
     * off when the theme applies, and put back when the theme stops.</p>
     */
    protected final BoolSetting clearSky = add(new BoolSetting("Clear Sky",
            "Turn your other sky and space effects (planets, lanterns, swirls, trails) off while the theme is on; they come back after",
            true));

    /** The theme's own sounds: wind, footsteps, chimes and the like. */
    protected final BoolSetting soundsOn = add(new BoolSetting("Sounds",
            "The theme's own sounds: wind, footsteps, chimes and the like", true));
    protected final NumberSetting soundVolume = (NumberSetting) add(new NumberSetting("Sound Volume",
            "How loud the theme's sounds are", 1.0, 0.0, 2.0, 0.05))
            .visibleWhen(soundsOn::get);

    protected final ThemeSounds sounds = new ThemeSounds();

    /**
     * Hidden record of the values the theme overwrote, as JSON, so they can be put
     * back when the theme stops.
     */
    private final StringSetting saved = (StringSetting) add(new StringSetting("Saved", "", ""))
            .visibleWhen(() -> false);

    private String applied;
    /**
     * Null means "not built yet", so apply() reloads plants whether Plants is on or off.
     */
    private Boolean plantsBuilt;

    /** The theme whose tints are used, while it's on. */
    private static ThemeModule active;

    protected ThemeModule(String name, String description) {
        super(name, description, Category.THEMES);
    }

    /** Fills in the settings this theme wants. */
    protected abstract void build(Preset preset);

    /** This theme's grass, foliage and water colours. */
    protected abstract Tint grass();

    protected abstract Tint foliage();

    protected abstract Tint water();

    /** The block look this theme wants; none by default. */
    protected ThemeBlocks.Look blocks() {
        return ThemeBlocks.Look.NONE;
    }

    /** Play the theme's sounds for this tick. Empty by default. */
    protected void sounds(ThemeSounds sounds) {}

    @Override
    protected void onEnable() {
        // Only one theme is on at a time: the one just enabled switches the others off.
        if (DradaNor.getModules() != null) {
            for (dev.dradanor.module.Module m : DradaNor.getModules().getModules()) {
                if (m != this && m instanceof ThemeModule t && t.isEnabled()) {
                    t.setEnabled(false);
                }
            }
        }
        // Set before apply() so the reload in apply() already sees this theme's tints.
        active = this;
        plantsBuilt = null; // forces a plant reload in apply()
        ThemeBlocks.set(blocks());
        apply();
    }

    @Override
    protected void onDisable() {
        // Loops are ended before settings are put back, so nothing keeps playing after the theme
        // is off.
        sounds.stop();
        restore();
        // A theme switched off by a newer one must not clear the newer one's look.
        if (active == this) {
            active = null;
            ThemeBlocks.set(ThemeBlocks.Look.NONE);
        }
        plantsBuilt = null;
        // Runs after active is cleared, so chunks rebuild with the untinted colours.
        reloadPlants();
    }

    @Override
    public void onTick() {
        // Keep the block look in step with what the theme wants now.
        if (active == this && ThemeBlocks.look != blocks()) {
            ThemeBlocks.set(blocks());
            reloadPlants();
        }


        // Restore must come first: apply() only records originals while Saved is empty, and
        // restore() empties it. The other order would record the theme's own values as the
        // originals.
        if (!signature().equals(applied)) {
            restore();
            apply();
        }

        // Pushed every tick, so moving the slider also changes loops that are
        // already playing.
        sounds.master(soundVolume.getFloat());
        sounds.beginTick();
        if (soundsOn.get() && mc.player != null && mc.level != null && !mc.isPaused()) {
            sounds(sounds);
        }
        sounds.endTick();
    }

    /** Writes the settings the theme's preset calls for. */
    private void apply() {
        Preset preset = new Preset();
        build(preset);

        // With Clear Sky on, every enabled module that clashes with the theme's sky
        // is added to the preset as switched off, so it is recorded and comes back
        // when the theme stops.
        if (clearSky.get() && DradaNor.getModules() != null) {
            for (dev.dradanor.module.Module m : DradaNor.getModules().getModules()) {
                // Only modules that are on are turned off, so restore() never switches on one that
                // was already off. Modules the preset already names keep their preset values.
                if (!m.isEnabled() || preset.entries.containsKey(m)) continue;
                if (clashes(m)) preset.entries.put(m, Preset.OFF);
            }
        }
        // A theme starts many modules in one go; no notification for each one.
        ModuleNotificationsModule.quiet = true;
        try {
            // Record what we are about to touch, only if nothing is recorded yet.
            if (saved.get().isEmpty() && DradaNor.getConfig() != null) {
                JsonObject before = new JsonObject();
                preset.entries.forEach((mod, values) -> before.add(mod.getName(), touched(mod, values)));
                saved.set(before.toString());
            }

            preset.entries.forEach(ThemeModule::set);
        } finally {
            ModuleNotificationsModule.quiet = false;
        }

        applied = signature();
        // Only reloads when Plants changed, because a chunk reload is costly.
        if (plantsBuilt == null || plantsBuilt != plants.get()) {
            plantsBuilt = plants.get();
            reloadPlants();
        }
    }

    /** Re-colours everything that's already on screen. */
    protected static void reloadPlants() {
        if (mc.level == null) return;
        mc.level.clearTintCaches();
        Mc.reloadChunks();
    }

    /** Puts the saved settings back, then forgets. */
    private void restore() {
        // Saved stays as it is when config or modules are missing, so a later call can still
        // restore.
        if (saved.get().isEmpty() || DradaNor.getConfig() == null || DradaNor.getModules() == null) return;
        // Same reason apply() quiets notifications: many modules change at once.
        ModuleNotificationsModule.quiet = true;
        try {
            JsonObject before = JsonParser.parseString(saved.get()).getAsJsonObject();
            for (String id : before.keySet()) {
                dev.dradanor.module.Module m = DradaNor.getModules().get(id);
                if (m != null) putBack(m, before.getAsJsonObject(id));
            }
        } catch (RuntimeException e) {
            DradaNor.LOGGER.warn("Couldn't put back what {} changed", getName(), e);
        } finally {
            ModuleNotificationsModule.quiet = false;
        }
        saved.set("");
        applied = null;
    }

    /** The current values of the settings the theme is about to write, and whether the module is on. */
    private static JsonObject touched(dev.dradanor.module.Module m, Map<String, Object> values) {
        JsonObject json = new JsonObject();
        // Only modules whose on-state persists are recorded as on.
        json.addProperty("enabled", m.persistsEnabled() && m.isEnabled());

        JsonObject settings = new JsonObject();
        m.getSettings().forEach(s -> {
            if (values.containsKey(s.getName())) settings.add(s.getName(), s.toJson());
        });
        json.add("settings", settings);
        return json;
    }

    private static void putBack(dev.dradanor.module.Module m, JsonObject json) {
        if (json.has("settings") && json.get("settings").isJsonObject()) {
            JsonObject settings = json.getAsJsonObject("settings");
            for (Setting<?> s : m.getSettings()) {
                JsonElement e = settings.get(s.getName());
                if (e == null) continue;
                // One value we can't read back must not stop the rest.
                try { s.fromJson(e); } catch (RuntimeException ex) {
                    DradaNor.LOGGER.warn("Couldn't put back {}.{}", m.getName(), s.getName());
                }
            }
        }
        if (json.has("enabled")) {
            boolean was = json.get("enabled").getAsBoolean();
            // Return the module to the on-state it had when it was recorded.
            if (m.persistsEnabled() && was != m.isEnabled()) m.setEnabled(was);
        }
    }

    /** Whether a module draws its own sky or space. */
    private static boolean clashes(dev.dradanor.module.Module m) {
        return m instanceof SkyFxModule
                || m.getCategory() == Category.SKY
                || m instanceof AstralTrailsModule;
    }

    private static void set(dev.dradanor.module.Module mod, Map<String, Object> values) {
        // Compared by identity: an entry made by Preset.on() is a different empty map and enables
        // the module.
        if (values == Preset.OFF) {
            if (mod.isEnabled()) mod.setEnabled(false);
            return;
        }
        for (Setting<?> s : mod.getSettings()) {
            if (!values.containsKey(s.getName())) continue;
            Object v = values.get(s.getName());
            // One value that no longer fits the setting must not stop the rest,
            // which would leave the theme half built.
            try {
                // Goes through Number so a preset may give 2 or 2.0f for a double setting.
                if (s instanceof NumberSetting n) n.set(((Number) v).doubleValue());
                else ((Setting) s).set(v);
            } catch (RuntimeException e) {
                DradaNor.LOGGER.warn("Theme couldn't set {}.{}", mod.getName(), s.getName());
            }
        }
        // Enabled after its settings are written, so it starts with the theme's values.
        if (!mod.isEnabled()) mod.setEnabled(true);
    }

    /**
     * Any other setting of this theme, including subclass settings, changes this string and makes
     * onTick() restore and re-apply.
     */
    private String signature() {
        StringBuilder sb = new StringBuilder();
        for (Setting<?> s : getSettings()) {
            // The saved record and the sound settings don't call for re-applying.
            if (s == saved || s == soundsOn || s == soundVolume) continue;

            sb.append(s.getName()).append('=').append(s.toJson()).append(';');
        }
        return sb.toString();
    }

    /**
     * Scales by the Tint slider and caps at 1. For example, 0.6 at tint 1.5 gives 0.9, and 0.8 at
     * tint 2 gives 1.0.
     */
    protected double tinted(double value) {
        return Math.min(1.0, value * this.tint.get());
    }

    /** Recolours a vanilla grass/leaf/water value. */
    private static int recolour(int original, Tint tint) {
        ThemeModule a = active;
        if (a == null || !a.isEnabled() || !a.plants.get()
                || tint == null || tint.amount() <= 0) return original;
        // The colour is made opaque for the mix, and amounts above 1 count as 1.
        int rgb = FxRender.mix(0xFF000000 | original, tint.color(), Math.min(1f, tint.amount()));
        return rgb & 0xFFFFFF | (original & 0xFF000000); // don't disturb the alpha byte
    }

    /** Grass colour the world asks for. Equal to the original when no theme is on. */
    public static int grassColor(int original) {
        ThemeModule a = active;
        return a == null ? original : recolour(original, a.grass());
    }

    public static int foliageColor(int original) {
        ThemeModule a = active;
        return a == null ? original : recolour(original, a.foliage());
    }

    /** A leaf colour that depends on where the leaf is. Identity off a theme. */
    public static int foliageAt(int color, double x, double z) {
        ThemeModule a = active;
        // Floor, not a cast, so x = -0.5 maps to block -1 rather than 0.
        return a == null || !a.isEnabled() || !a.plants.get() ? color
                : a.foliageAt(color, (int) Math.floor(x), (int) Math.floor(z));
    }

    /** Leaves that need no world position. Identity when there's no theme. */
    public static int fixedLeafColor(int color) {
        ThemeModule a = active;
        return a == null || !a.isEnabled() || !a.plants.get() ? color : a.fixedLeaf(color);
    }

    /** A leaf colour that doesn't depend on position. Unchanged by default. */
    protected int fixedLeaf(int color) {
        return color;
    }

    /** A leaf colour for a block column. Unchanged by default. */
    protected int foliageAt(int color, int x, int z) {
        return color;
    }

    public static int waterColor(int original) {
        ThemeModule a = active;
        return a == null ? original : recolour(original, a.water());
    }

    /** A theme's take on a grass/foliage/water colour. */
    protected record Tint(int color, float amount) {}

    /** Settings to apply, grouped by module and keyed by setting name. */
    protected static final class Preset {
        /** Marks a module to be switched off. */
        static final Map<String, Object> OFF = Map.of();
        /**
         * Insertion order: modules are recorded and set in the order the preset names them.
         */
        private final Map<dev.dradanor.module.Module, Map<String, Object>> entries = new LinkedHashMap<>();
        private dev.dradanor.module.Module current;

        public Preset on(Class<? extends dev.dradanor.module.Module> type) {
            // on() must come before any set(), which writes to the module named last.
            current = DradaNor.getModules().get(type);
            entries.computeIfAbsent(current, m -> new LinkedHashMap<>());
            return this;
        }

        public Preset set(String setting, Object value) {
            entries.get(current).put(setting, value);
            return this;
        }
    }

    /** All themes currently installed, for anything that needs to find one. */
    public static List<ThemeModule> all() {
        List<ThemeModule> out = new ArrayList<>();
        // Empty while the module list isn't loaded.
        if (DradaNor.getModules() == null) return out;
        for (dev.dradanor.module.Module m : DradaNor.getModules().getModules()) {
            if (m instanceof ThemeModule t) out.add(t);
        }
        return out;
    }
}
