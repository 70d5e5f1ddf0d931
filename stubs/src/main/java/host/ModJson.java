package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts of the mod's {@code fabric.mod.json} that the host uses, read from the class path as the
 * Fabric Loader reads them: id, version, the {@code client} entrypoints and the mixin configs.
 */
public record ModJson(String id, String version, List<String> clientEntrypoints, List<String> mixinConfigs) {
    public static final String FILE = "fabric.mod.json";

    public static ModJson read() {
        try (InputStream in = ModJson.class.getClassLoader().getResourceAsStream(FILE)) {
            if (in == null) throw new IllegalStateException(FILE + " is not on the class path");
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> entrypoints = new ArrayList<>();
            JsonObject points = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
            if (points.has("client")) {
                // An entrypoint is a class name, or an object whose "value" is one.
                for (JsonElement e : points.getAsJsonArray("client")) entrypoints.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
            List<String> mixins = new ArrayList<>();
            if (json.has("mixins")) {
                // A mixin entry is a config name, or an object whose "config" is one.
                for (JsonElement e : json.getAsJsonArray("mixins")) mixins.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
            return new ModJson(json.get("id").getAsString(), json.get("version").getAsString(), entrypoints, mixins);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }
}
