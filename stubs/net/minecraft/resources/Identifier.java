// Stand-in for the host's (Minecraft's) resource identifier, a namespace:path value.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

    /** Reads "namespace:path". */
    public static Identifier parse(String name) {
        int colon = name.indexOf(':');
        return new Identifier(name.substring(0, colon), name.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
