/*
 * Persists placed props and cars in one JSON object keyed by world and dimension. When tick() sees
 * that key change, it calls restore(), which hands each module its saved numbers and records the
 * captured result as lastSaved, so an unchanged state is not rewritten. Otherwise, every 20 player
 * ticks and unless FbiRaidModule holds saves, capture() builds the current state and write()
 * stores the whole root, but only when the JSON text differs. root is read from disk once and then
 * kept in memory.
 */
package dev.dradanor.module.larp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradanor.DradaNor;
import dev.dradanor.manager.WaypointManager;
import dev.dradanor.module.ModuleManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * Saves the placed LARP props and cars per world and dimension to larp.json, and restores
 * them when that world and dimension are entered.
 */
public final class LarpSave {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The file lives in dradanor/larp.json under the game directory and holds every world and
     * dimension in one JSON object.
     */
    private static final Path FILE = FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("larp.json");

    /**
     * Whole file contents, loaded lazily by root(); each entry maps a world|dimension key to one
     * captured state.
     */
    private static JsonObject root;
    /**
     * Null while there is no world or player, so the next world entered always triggers restore().
     */
    private static String current;
    /**
     * Compared as text so that unchanged states skip the disk write.
     */
    private static String lastSaved;

    private LarpSave() {}

    /**
     * Ticked from the client loop. Restores on world or dimension change; otherwise captures
     * every 20 player ticks and writes the file when the state changed.
     */
    public static void tick() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            current = null;
            return;
        }

        // Joins world and dimension with '|', so one world in two dimensions gets two separate
        // entries.
        String key = WaypointManager.currentWorld() + "|" + WaypointManager.currentDimension();
        if (!key.equals(current)) {
            current = key;
            restore();
            // Returning here means no capture happens on the same tick as a restore.
            return;
        }

        FbiRaidModule.assetsFrozen();
        // Uses the player's field_6012 count, so saving is checked only on multiples of 20.
        if (mc.field_1724.field_6012 % 20 != 0 || DradaNor.getModules().get(FbiRaidModule.class).holdsSaves()) return;

        JsonObject state = capture();
        String text = state.toString();
        if (text.equals(lastSaved)) return;
        lastSaved = text;
        // Replaces only this key's entry; entries for other worlds and dimensions stay in root.
        root().add(current, state);
        write();
    }

    //region restore

    public static void restore() {
        if (current == null) {
            return;
        }
        JsonElement saved = root().get(current);
        // A missing or non-object entry restores from an empty object, so each module receives
        // null and CarsModule an empty list.
        JsonObject state = saved != null && saved.isJsonObject() ? saved.getAsJsonObject() : new JsonObject();

        ModuleManager modules = DradaNor.getModules();

        // Kept in a variable because restoreCars takes it once all the places are restored.
        HangarModule hangar = modules.get(HangarModule.class);
        modules.get(MansionModule.class).restorePlace(numbers(state, "mansion"));
        modules.get(YachtModule.class).restorePlace(numbers(state, "yacht"));
        hangar.restorePlace(numbers(state, "hangar"));
        modules.get(TvModule.class).restorePlace(numbers(state, "tv"));
        modules.get(JetModule.class).restorePlace(numbers(state, "jet"));
        modules.get(HelicopterModule.class).restorePlace(numbers(state, "heli"));
        List<double[]> cars = new ArrayList<>();
        if (state.has("cars") && state.get("cars").isJsonArray()) {
            for (JsonElement car : state.getAsJsonArray("cars")) {
                // A malformed car entry becomes null in the list rather than being skipped.
                cars.add(numbers(car));
            }
        }
        modules.get(CarsModule.class).restoreCars(cars, hangar);

        lastSaved = capture().toString();
    }

    //endregion
    //region capture

    private static JsonObject capture() {
        ModuleManager modules = DradaNor.getModules();
        JsonObject state = new JsonObject();
        put(state, "mansion", modules.get(MansionModule.class).savePlace());
        put(state, "yacht", modules.get(YachtModule.class).savePlace());
        put(state, "hangar", modules.get(HangarModule.class).savePlace());
        put(state, "tv", modules.get(TvModule.class).savePlace());
        put(state, "jet", modules.get(JetModule.class).savePlace());
        put(state, "heli", modules.get(HelicopterModule.class).savePlace());
        JsonArray cars = new JsonArray();
        for (double[] car : modules.get(CarsModule.class).saveCars(modules.get(HangarModule.class))) {
            cars.add(array(car));
        }
        // The key is left out when there are no cars; restore treats a missing key as an empty
        // list.
        if (!cars.isEmpty()) {
            state.add("cars", cars);
        }
        return state;
    }

    private static void put(JsonObject state, String name, double[] values) {
        // A null value leaves the key out, and numbers() then yields null for it on restore.
        if (values != null) {
            state.add(name, array(values));
        }
    }

    private static JsonArray array(double[] values) {
        JsonArray array = new JsonArray();
        for (double v : values) {
            array.add(v);
        }
        return array;
    }

    private static double[] numbers(JsonObject state, String name) {
        return state.has(name) ? numbers(state.get(name)) : null;
    }

    private static double[] numbers(JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            return null;
        }
        JsonArray array = element.getAsJsonArray();
        double[] values = new double[array.size()];
        // A single non-numeric element makes the whole result null rather than partly filled.
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = array.get(i).getAsDouble();
            }
        } catch (RuntimeException e) {
            return null;
        }
        return values;
    }

    //endregion
    //region files

    private static JsonObject root() {
        if (root != null) {
            return root;
        }
        root = new JsonObject();
        try {
            // A missing file or non-object content leaves root empty. Read or parse errors are
            // logged and also fall back to empty, so the next write replaces the file with only
            // this session's entries.
            if (Files.exists(FILE)) {
                JsonElement read = JsonParser.parseString(Files.readString(FILE));
                if (read.isJsonObject()) {
                    root = read.getAsJsonObject();
                }
            }
        } catch (IOException | RuntimeException e) {
            DradaNor.LOGGER.warn("Couldn't read {}", FILE, e);
        }
        return root;
    }

    private static void write() {
        try {
            // Creates the folder first. A failed write is only logged, and because lastSaved was
            // already updated, the same state is not retried until it changes.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(root()));
        } catch (IOException e) {
            DradaNor.LOGGER.warn("Couldn't save {}", FILE, e);
        }
    }
    //endregion
}
