package dev.dradanor.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradanor.DradaNor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_310;

public class WaypointManager {
    public record Waypoint(String name, class_2338 pos, String world, String dimension, boolean death) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file = FabricLoader.getInstance().getGameDir()
        .resolve("dradanor").resolve("waypoints.json");
    private final List<Waypoint> waypoints = new ArrayList<>();

    public List<Waypoint> here() {
        String world = currentWorld();
        String dim = currentDimension();
        List<Waypoint> list = new ArrayList<>();
        for (Waypoint w : waypoints) if (w.world.equals(world) && w.dimension.equals(dim)) list.add(w);
        return list;
    }

    public List<Waypoint> onThisWorld() {
        String world = currentWorld();
        return waypoints.stream().filter(w -> w.world.equals(world)).toList();
    }

    public Waypoint add(String name, class_2338 pos, boolean death) {
        remove(name);
        Waypoint waypoint = new Waypoint(name, pos.method_10062(), currentWorld(), currentDimension(), death);
        waypoints.add(waypoint);
        save();
        return waypoint;
    }

    public boolean remove(String name) {
        String world = currentWorld();
        boolean removed = waypoints.removeIf(w -> w.world.equals(world) && w.name.equalsIgnoreCase(name));
        if (removed) save();
        return removed;
    }

    public int clear() {
        String world = currentWorld();
        int before = waypoints.size();
        waypoints.removeIf(w -> w.world.equals(world));
        save();
        return before - waypoints.size();
    }

    public static String currentWorld() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1542() && mc.method_1576() != null) {
            return "singleplayer:" + mc.method_1576().method_27728().method_150();
        }
        if (mc.method_1558() != null) return mc.method_1558().field_3761.toLowerCase(Locale.ROOT);
        return "unknown";
    }

    public static String currentDimension() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 == null ? "" : mc.field_1687.method_27983().method_29177().toString();
    }

    public void load() {
        if (!Files.exists(file)) return;
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject();
                waypoints.add(new Waypoint(
                    object.get("name").getAsString(),
                    new class_2338(object.get("x").getAsInt(), object.get("y").getAsInt(), object.get("z").getAsInt()),
                    object.get("world").getAsString(),
                    object.get("dimension").getAsString(),
                    object.has("death") && object.get("death").getAsBoolean()
                ));
            }
        } catch (IOException | RuntimeException e) {
            DradaNor.LOGGER.error("Failed to load waypoints", e);
        }
    }

    private void save() {
        JsonArray array = new JsonArray();
        for (Waypoint w : waypoints) {
            JsonObject object = new JsonObject();
            object.addProperty("name", w.name);
            object.addProperty("x", w.pos.method_10263());
            object.addProperty("y", w.pos.method_10264());
            object.addProperty("z", w.pos.method_10260());
            object.addProperty("world", w.world);
            object.addProperty("dimension", w.dimension);
            object.addProperty("death", w.death);
            array.add(object);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(array));
        } catch (IOException e) {
            DradaNor.LOGGER.error("Failed to save waypoints", e);
        }
    }
}
