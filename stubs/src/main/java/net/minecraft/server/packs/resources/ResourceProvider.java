package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's ResourceProvider, written from this project's calls alone: opens a resource
 * by its id.
 */
public interface ResourceProvider {
    InputStream open(Identifier id) throws IOException;

    /** Resources read from the class path, under assets/NAMESPACE/PATH. */
    static ResourceProvider classPath() {
        return id -> {
            InputStream in = ResourceProvider.class.getResourceAsStream("/assets/" + id.getNamespace() + "/" + id.getPath());
            if (in == null) throw new java.io.FileNotFoundException(id.toString());
            return in;
        };
    }

    /** The resource, or empty when no pack holds it (CustomGlintModule). */
    default java.util.Optional<Resource> getResource(Identifier id) {
        try (InputStream in = open(id)) {
            return java.util.Optional.of(new Resource(() -> open(id)));
        } catch (IOException missing) {
            return java.util.Optional.empty();
        }
    }

    /**
     * Reports a resource that no pack holds, once, on the host's output, as the game logs it when it is
     * first used (path: its file, or null when it is known to be missing). The stand-in holds none of the game's own files, so only the mod's namespaces are checked.
     */
    static void reportMissing(String kind, Identifier id, String path) {
        if (id.getNamespace().equals("minecraft")
                || path != null && ResourceProvider.class.getResource("/assets/" + id.getNamespace() + "/" + path) != null) return;
        if (REPORTED_MISSING.add(kind + " " + id)) System.out.println("[host] missing " + kind + " " + id);
    }

    /** The missing resources reported so far. */
    java.util.Set<String> REPORTED_MISSING = java.util.concurrent.ConcurrentHashMap.newKeySet();
}
