package com.wf.gemrender.render;

import com.mojang.blaze3d.opengl.GlStateManager;

import org.lwjgl.opengl.GL14C;

/**
 * GL state changes, through the host's GlStateManager where it has the call, else GL.
 */
public final class GlState {

    private GlState() {
    }

    public static void enableBlend() {
        GlStateManager._enableBlend();
    }

    /** The host has no blend equation call, so this goes to GL directly. */
    public static void blendEquation(int mode) {
        GL14C.glBlendEquation(mode);
    }
}
