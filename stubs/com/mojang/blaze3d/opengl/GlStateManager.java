// Stand-in for the host's (Blaze3D's) GL state manager, forwarding to GL; no mixin is woven here.
package com.mojang.blaze3d.opengl;

import org.lwjgl.opengl.GL33C;

/**
 * Each method calls GL every time, unlike the host's, which asserts the render thread and skips
 * unchanged blend, depth and cull flags.
 */
public final class GlStateManager {

    private GlStateManager() {
    }

    public static void _glUseProgram(int program) {
        GL33C.glUseProgram(program);
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        GL33C.glBindFramebuffer(target, framebuffer);
    }

    public static void _glBindVertexArray(int array) {
        GL33C.glBindVertexArray(array);
    }

    public static void _glBindBuffer(int target, int buffer) {
        GL33C.glBindBuffer(target, buffer);
    }

    public static void _enableBlend() {
        GL33C.glEnable(GL33C.GL_BLEND);
    }

    public static void _disableBlend() {
        GL33C.glDisable(GL33C.GL_BLEND);
    }

    public static void _blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        GL33C.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public static void _enableDepthTest() {
        GL33C.glEnable(GL33C.GL_DEPTH_TEST);
    }

    public static void _disableDepthTest() {
        GL33C.glDisable(GL33C.GL_DEPTH_TEST);
    }

    public static void _depthMask(boolean mask) {
        GL33C.glDepthMask(mask);
    }

    public static void _enableCull() {
        GL33C.glEnable(GL33C.GL_CULL_FACE);
    }

    public static void _disableCull() {
        GL33C.glDisable(GL33C.GL_CULL_FACE);
    }
}
