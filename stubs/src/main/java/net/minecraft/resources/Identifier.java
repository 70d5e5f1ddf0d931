package net.minecraft.resources;

/**
 * Stand-in for the game's Identifier (namespace:path), written from this project's calls alone (see stubs/README.md).
 */
public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!valid(namespace, "_-.") || !valid(path, "_-./"))
            throw new IllegalArgumentException("Bad identifier: " + namespace + ":" + path);
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    /** Parses "ns:path" or "path" (namespace minecraft); null when not a valid identifier. */
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        String ns = colon >= 0 ? text.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? text.substring(colon + 1) : text;
        if (ns.isEmpty()) ns = "minecraft";
        return valid(ns, "_-.") && valid(path, "_-./") ? new Identifier(ns, path) : null;
    }

    private static boolean valid(String s, String extra) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0)) return false;
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier i && i.namespace.equals(namespace) && i.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
