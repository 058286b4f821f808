// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation, written from the mod's callers.
package net.minecraft.resources;

/** A "namespace:path" id; the namespace defaults to "minecraft". */
public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) { this.namespace = namespace; this.path = path; }

    public static boolean isValidNamespace(String s) {
        // Null and empty strings are rejected here, while the game only checks each character, so
        // it accepts an empty namespace.
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public static boolean isValidPath(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    /** Returns null when the namespace or path holds characters other than [a-z0-9_.-] (and '/' in the path). */
    public static ResourceLocation tryBuild(String namespace, String path) {
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation id = tryBuild(namespace, path);
        // The stub throws IllegalArgumentException, where the game throws its own
        // ResourceLocationException.
        if (id == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        return id;
    }

    public static ResourceLocation withDefaultNamespace(String path) { return fromNamespaceAndPath(DEFAULT_NAMESPACE, path); }

    /** Parses "ns:path" or "path" (namespace "minecraft"); null if invalid. */
    public static ResourceLocation tryParse(String s) {
        if (s == null) return null;
        int colon = s.indexOf(':');
        return colon < 0 ? tryBuild(DEFAULT_NAMESPACE, s) : tryBuild(colon == 0 ? DEFAULT_NAMESPACE : s.substring(0, colon), s.substring(colon + 1));
    }

    public static ResourceLocation parse(String s) {
        ResourceLocation id = tryParse(s);
        if (id == null) throw new IllegalArgumentException("Invalid resource location: " + s);
        return id;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
    @Override public String toString() { return namespace + ":" + path; }
}
