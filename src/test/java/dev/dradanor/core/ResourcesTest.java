package dev.dradanor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.dradanor.OnTheHost;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

import org.junit.jupiter.api.Test;

/** Every picture and sound of the mod's namespace that its classes hold ships on the class path. */
class ResourcesTest extends OnTheHost {
    @Test
    void everyNamedResourceShips() throws Exception {
        Set<Object> named = new java.util.HashSet<>();
        Path classes = Path.of("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("dev/dradanor"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                try {
                    Class<?> type = Class.forName(name, true, getClass().getClassLoader());
                    for (Field field : type.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                        field.setAccessible(true);
                        collect(field.get(null), named, 3);
                    }
                } catch (Throwable notLoaded) {
                    // a class that cannot start outside the game names nothing here
                }
            }
        }
        for (String root : new String[] {"001_dradanor", "002_dradanor", "003_util"})
            try (Stream<Path> files = Files.walk(Path.of(root, "src/main/java"))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    if (!file.toString().endsWith(".java")) continue;
                    java.util.regex.Matcher literal = java.util.regex.Pattern.compile("\"dradanor\", \"(textures/[a-z0-9_/]+\\.png)\"|\"(/assets/dradanor/[a-z0-9_/]+\\.png)\"")
                            .matcher(Files.readString(file));
                    while (literal.find()) named.add(literal.group(1) != null ? "/assets/dradanor/" + literal.group(1) : literal.group(2));
                }
            }
        JsonObject sounds = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/assets/dradanor/sounds.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        Set<String> missing = new TreeSet<>();
        for (Object value : named) {
            if (value instanceof SoundEvent event) {
                if (!sounds.has(event.location().getPath())) missing.add(event.location().toString());
            } else {
                String path = value instanceof Identifier id ? "/assets/dradanor/" + id.getPath() : (String) value;
                if (getClass().getResource(path) == null) missing.add(path);
            }
        }
        assertEquals(Set.of(), missing);
    }

    /** Adds the mod's texture ids, sound events and resource paths found in the value (its fields too, to the depth). */
    private static void collect(Object value, Set<Object> named, int depth) throws IllegalAccessException {
        if (value instanceof Identifier id) {
            if (!id.getNamespace().equals("dradanor")) return;
            if (id.getPath().startsWith("textures/")) named.add(id);
            else if (id.getPath().matches("[a-z_]+\\.[a-z_.]+")) named.add(SoundEvent.createVariableRangeEvent(id));
        } else if (value instanceof SoundEvent event) {
            if (event.location().getNamespace().equals("dradanor")) named.add(event);
        } else if (value instanceof String text) {
            if (text.startsWith("/assets/dradanor/")) named.add(text);
        } else if (value instanceof Object[] array) {
            for (Object item : array) collect(item, named, depth);
        } else if (value instanceof Iterable<?> items) {
            for (Object item : items) collect(item, named, depth);
        } else if (value instanceof Map<?, ?> map) {
            for (Object item : map.values()) collect(item, named, depth);
        } else if (value != null && depth > 0 && (value.getClass().getName().startsWith("dev.dradanor.") || value instanceof Record)) {
            for (Class<?> type = value.getClass(); type != null && type != Object.class && type != Enum.class; type = type.getSuperclass())
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                    field.setAccessible(true);
                    collect(field.get(value), named, depth - 1);
                }
        }
    }
}
