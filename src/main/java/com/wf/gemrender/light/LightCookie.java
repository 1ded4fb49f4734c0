package com.wf.gemrender.light;

import net.minecraft.resources.Identifier;

/**
 * A light cookie texture and the layer assigned to it.
 */
public record LightCookie(Identifier texture, int layer) {
}
