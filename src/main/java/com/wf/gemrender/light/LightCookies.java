package com.wf.gemrender.light;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Assigns each cookie texture its layer, counting from 0, until the next client resource reload.
 */
final class LightCookies {

    private static final Map<Identifier, LightCookie> COOKIES = new HashMap<>();

    private LightCookies() {
    }

    /** The same texture keeps its cookie; a new texture takes the next layer. */
    static synchronized LightCookie cookie(Identifier texture) {
        return COOKIES.computeIfAbsent(texture, key -> new LightCookie(key, COOKIES.size()));
    }

    /** Drops every cookie, so layers are assigned afresh. */
    static synchronized void reload() {
        COOKIES.clear();
    }
}
