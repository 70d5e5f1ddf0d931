package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.buffers.GpuBuffer;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's ShaderManager, written from this project's calls alone: loads post effects
 * from {@code assets/<namespace>/post_effect/<path>.json} on the class path, once each. A pass gets
 * one uniform buffer per named block, 16 bytes per value. No shaders are compiled.
 */
public class ShaderManager {
    private final Map<Identifier, Optional<PostChain>> postChains = new HashMap<>();

    /** The effect, or null when it is missing, unreadable or writes a target it may not. */
    public PostChain loadPostEffect(Identifier id, Set<Identifier> allowedTargets) {
        return postChains.computeIfAbsent(id, key -> Optional.ofNullable(read(key, allowedTargets))).orElse(null);
    }

    private static PostChain read(Identifier id, Set<Identifier> allowedTargets) {
        String path = "/assets/" + id.getNamespace() + "/post_effect/" + id.getPath() + ".json";
        try (InputStream in = ShaderManager.class.getResourceAsStream(path)) {
            if (in == null) {
                System.err.println("Failed to load post effect " + id + ": " + path + " not found");
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject own = json.has("targets") ? json.getAsJsonObject("targets") : new JsonObject();
            List<PostPass> passes = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("passes")) {
                JsonObject pass = element.getAsJsonObject();
                Identifier output = Identifier.tryParse(pass.get("output").getAsString());
                if (!allowedTargets.contains(output) && !own.has(pass.get("output").getAsString())) {
                    System.err.println("Failed to load post effect " + id + ": writes " + output + ", which it may not");
                    return null;
                }
                Map<String, GpuBuffer> buffers = new LinkedHashMap<>();
                if (pass.has("uniforms")) {
                    for (Map.Entry<String, JsonElement> block : pass.getAsJsonObject("uniforms").entrySet()) {
                        buffers.put(block.getKey(), new GpuBuffer(16L * block.getValue().getAsJsonArray().size()));
                    }
                }
                passes.add(new PostPass(id + "/" + passes.size(), buffers));
            }
            return new PostChain(passes);
        } catch (Exception e) {
            System.err.println("Failed to load post effect " + id + ": " + e);
            return null;
        }
    }
}
