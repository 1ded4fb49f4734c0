/*
 * Captures the GL state a pass touches with saveDeep and writes it back with restore, so the pass
 * can change that state freely between the two calls. saveDeep queries GL itself, while restore
 * goes through GlStateManager except for the blend equations, which go to GL directly. Each
 * instance holds one snapshot, so a nested pass needs its own instance or must finish restore
 * before the next saveDeep. A restore before any saveDeep would write zero and false.
 */
package com.wf.gemrender.render;

import com.mojang.blaze3d.opengl.GlStateManager;

import org.lwjgl.opengl.GL33C;

/**
 * The GL state a pass changes: current program, vertex array, array buffer, blending (enable,
 * functions, equations), depth test, depth mask and face culling. Saved before the pass and put
 * back after it, through the host's GlStateManager where it has the call.
 */
public final class PassState {

    private int program;
    private int vertexArray;
    private int arrayBuffer;
    private boolean blend;
    private int srcRgb;
    private int dstRgb;
    private int srcAlpha;
    private int dstAlpha;
    private int equationRgb;
    private int equationAlpha;
    private boolean depthTest;
    private boolean depthMask;
    private boolean cull;

    /**
     * Querying GL rather than any recorded state means changes made with raw GL calls are captured
     * too.
     */
    public void saveDeep() {
        program = GL33C.glGetInteger(GL33C.GL_CURRENT_PROGRAM);
        vertexArray = GL33C.glGetInteger(GL33C.GL_VERTEX_ARRAY_BINDING);
        arrayBuffer = GL33C.glGetInteger(GL33C.GL_ARRAY_BUFFER_BINDING);
        blend = GL33C.glIsEnabled(GL33C.GL_BLEND);
        srcRgb = GL33C.glGetInteger(GL33C.GL_BLEND_SRC_RGB);
        dstRgb = GL33C.glGetInteger(GL33C.GL_BLEND_DST_RGB);
        srcAlpha = GL33C.glGetInteger(GL33C.GL_BLEND_SRC_ALPHA);
        dstAlpha = GL33C.glGetInteger(GL33C.GL_BLEND_DST_ALPHA);
        equationRgb = GL33C.glGetInteger(GL33C.GL_BLEND_EQUATION_RGB);
        equationAlpha = GL33C.glGetInteger(GL33C.GL_BLEND_EQUATION_ALPHA);
        depthTest = GL33C.glIsEnabled(GL33C.GL_DEPTH_TEST);
        depthMask = GL33C.glGetBoolean(GL33C.GL_DEPTH_WRITEMASK);
        cull = GL33C.glIsEnabled(GL33C.GL_CULL_FACE);
    }

    public void restore() {
        GlStateManager._glUseProgram(program);
        GlStateManager._glBindVertexArray(vertexArray);
        GlStateManager._glBindBuffer(GL33C.GL_ARRAY_BUFFER, arrayBuffer);
        if (blend) {
            GlStateManager._enableBlend();
        } else {
            GlStateManager._disableBlend();
        }
        // Blend functions and equations are written back even when blending was off, so values set
        // while it was disabled also return.
        GlStateManager._blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
        GL33C.glBlendEquationSeparate(equationRgb, equationAlpha);
        if (depthTest) {
            GlStateManager._enableDepthTest();
        } else {
            GlStateManager._disableDepthTest();
        }
        GlStateManager._depthMask(depthMask);
        if (cull) {
            GlStateManager._enableCull();
        } else {
            GlStateManager._disableCull();
        }
    }
}
