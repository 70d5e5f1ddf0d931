package dev.dradanor.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.dradanor.DradaNor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * The players the user calls friends, by name (matched without regard to case). Every change is saved
 * to {@code dradanor/friends.json} in the config dir, and {@link #load()} reads it back at start.
 */
public class FriendManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("dradanor").resolve("friends.json");
    private final List<String> names = new ArrayList<>();

    /** The friends' names, in the order they were added. */
    public List<String> names() {
        return List.copyOf(names);
    }

    public boolean isFriend(String name) {
        return name != null && names.stream().anyMatch(n -> n.equalsIgnoreCase(name));
    }

    /** A player is a friend when their profile name is; other entities never are. */
    public boolean isFriend(Entity entity) {
        return entity instanceof Player player && isFriend(player.getGameProfile().name());
    }

    /** @return false when the name was already a friend */
    public boolean add(String name) {
        if (isFriend(name)) return false;
        names.add(name);
        save();
        return true;
    }

    /** @return false when the name was not a friend */
    public boolean remove(String name) {
        boolean removed = names.removeIf(n -> n.equalsIgnoreCase(name));
        if (removed) save();
        return removed;
    }

    /** Adds the name, or removes it when it is already a friend; @return true when it was added. */
    public boolean toggle(String name) {
        if (remove(name)) return false;
        return add(name);
    }

    public void clear() {
        names.clear();
        save();
    }

    public void load() {
        names.clear();
        if (!Files.exists(file)) return;
        try {
            for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                if (!isFriend(e.getAsString())) names.add(e.getAsString());
            }
        } catch (IOException | RuntimeException e) {
            DradaNor.LOGGER.error("Failed to load friends", e);
        }
    }

    public void save() {
        JsonArray array = new JsonArray();
        names.forEach(array::add);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(array));
        } catch (IOException e) {
            DradaNor.LOGGER.error("Failed to save friends", e);
        }
    }
}
