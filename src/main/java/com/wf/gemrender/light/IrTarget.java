package com.wf.gemrender.light;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.wf.gemrender.render.Vanilla;

import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

/**
 * An extra colour attachment (attachment 1) on the main target that receives the IR output of
 * programs declaring it. Attached at the sky stage when armed and detached again at frame end.
 */
public final class IrTarget {

    private static final float[] ZERO = new float[4];
    private static final int[] COLOR_ONLY = {GL30C.GL_COLOR_ATTACHMENT0};
    private static final int[] COLOR_AND_IR = {GL30C.GL_COLOR_ATTACHMENT0, GL30C.GL_COLOR_ATTACHMENT1};

    private static int texture;
    private static int fbo;
    private static int width;
    private static int height;
    private static boolean pending;
    private static boolean attached;
    /** Whether the IR texture was attached during the last ended frame. */
    private static boolean filled;

    private IrTarget() {}

    public static int texture() {
        return texture;
    }

    /** True when the last ended frame had the IR texture attached. */
    public static boolean filled() {
        return filled;
    }

    /** Arms attachment for the next sky stage when the split view is in use. */
    static void pass(boolean split) {
        // Never re-arms while attached, so the texture is attached at most once between two frame
        // ends.
        pending = split && !attached;
    }

    /**
     * Attaches the IR texture to the main target, clears it, and picks the draw buffers for the
     * currently bound program.
     */
    public static void afterSky() {
        if (!pending || attached) {
            return;
        }
        // Cleared before any GL work so a second sky stage in the same frame does nothing.
        pending = false;
        RenderSystem.assertOnRenderThread();
        RenderTarget main = Vanilla.mainTarget();
        // Reallocates when the main target is resized; the texture name is kept and reused.
        if (texture == 0 || width != main.width || height != main.height) {
            allocate(main.width, main.height);
        }
        // The caller's draw binding is saved here and restored at the end, so attaching never
        // changes where the caller draws.
        int drawFramebuffer = GL30C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING);
        fbo = Vanilla.fboOf(main);
        GlStateManager._glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, fbo);
        GL30C.glFramebufferTexture2D(GL30C.GL_DRAW_FRAMEBUFFER, GL30C.GL_COLOR_ATTACHMENT1,
                GL30C.GL_TEXTURE_2D, texture, 0);
        // Both buffers must be enabled first: the clear below addresses draw buffer index 1, which
        // only maps to the IR attachment under this list.
        GL20C.glDrawBuffers(COLOR_AND_IR);
        // Clears only draw buffer 1, leaving the main colour untouched.
        GL30C.glClearBufferfv(GL30C.GL_COLOR, 1, ZERO);
        attached = true;
        drawBuffersForProgram(GL30C.glGetInteger(GL20C.GL_CURRENT_PROGRAM));
        GlStateManager._glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
    }

    /** Frame end: detaches the IR texture and goes back to a single draw buffer. */
    static void end() {
        pending = false;
        // Records this frame's state before it is reset, so readers see the frame that just ended.
        filled = attached;
        if (!attached) {
            return;
        }
        attached = false;
        int drawFramebuffer = GL30C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING);
        GlStateManager._glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, fbo);
        // The draw buffers go back to colour only before attachment 1 is emptied, so no enabled
        // draw buffer names a detached attachment.
        GL20C.glDrawBuffers(COLOR_ONLY);
        GL30C.glFramebufferTexture2D(GL30C.GL_DRAW_FRAMEBUFFER, GL30C.GL_COLOR_ATTACHMENT1,
                GL30C.GL_TEXTURE_2D, 0, 0);
        GlStateManager._glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
    }

    /**
     * A program was made current. While attached and drawing into the main target, the draw
     * buffers follow the new program.
     */
    public static void programChanged(int program) {
        // glDrawBuffers acts on the bound draw framebuffer, so it is only changed while that is
        // the main target.
        if (attached && GL30C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING) == fbo) {
            drawBuffersForProgram(program);
        }
    }

    /**
     * A framebuffer was bound. Only a draw binding of the main target while attached matters.
     */
    public static void framebufferBound(int target, int framebuffer) {
        // GL_FRAMEBUFFER binds both read and draw; a read-only binding leaves the draw buffers
        // alone.
        if (attached && framebuffer == fbo
                && (target == GL30C.GL_FRAMEBUFFER || target == GL30C.GL_DRAW_FRAMEBUFFER)) {
            drawBuffersForProgram(GL30C.glGetInteger(GL20C.GL_CURRENT_PROGRAM));
        }
    }

    /**
     * Re-derives the draw buffers from the current program while the main target is bound for
     * drawing.
     */
    public static void refreshDrawBuffers() {
        if (attached && GL30C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING) == fbo) {
            drawBuffersForProgram(GL30C.glGetInteger(GL20C.GL_CURRENT_PROGRAM));
        }
    }

    /**
     * Programs whose {@code _grl_irOut} output sits at location 1 write both attachments; all
     * others write colour only.
     */
    static void drawBuffersForProgram(int program) {
        // Program 0 is excluded before the query; an output that is absent or sits elsewhere gives
        // colour only.
        boolean writesIr = program != 0
                && GL30C.glGetFragDataLocation(program, "_grl_irOut") == 1;
        GL20C.glDrawBuffers(writesIr ? COLOR_AND_IR : COLOR_ONLY);
    }

    private static void allocate(int newWidth, int newHeight) {
        if (texture == 0) {
            texture = GL30C.glGenTextures();
        }
        width = newWidth;
        height = newHeight;
        // Restores the previous 2D binding afterwards, leaving the caller's texture unit as it
        // was.
        int previous = GL30C.glGetInteger(GL30C.GL_TEXTURE_BINDING_2D);
        GL30C.glBindTexture(GL30C.GL_TEXTURE_2D, texture);
        GL30C.glTexImage2D(GL30C.GL_TEXTURE_2D, 0, GL30C.GL_RGBA16F, newWidth, newHeight, 0,
                GL30C.GL_RGBA, GL30C.GL_HALF_FLOAT, 0L);
        GL30C.glTexParameteri(GL30C.GL_TEXTURE_2D, GL30C.GL_TEXTURE_MIN_FILTER, GL30C.GL_LINEAR);
        // One level only, so the texture is complete without mipmaps under LINEAR filtering.
        GL30C.glTexParameteri(GL30C.GL_TEXTURE_2D, GL30C.GL_TEXTURE_MAX_LEVEL, 0);
        GL30C.glTexParameteri(GL30C.GL_TEXTURE_2D, GL30C.GL_TEXTURE_MAG_FILTER, GL30C.GL_LINEAR);
        GL30C.glTexParameteri(GL30C.GL_TEXTURE_2D, GL30C.GL_TEXTURE_WRAP_S, GL30C.GL_CLAMP_TO_EDGE);
        GL30C.glTexParameteri(GL30C.GL_TEXTURE_2D, GL30C.GL_TEXTURE_WRAP_T, GL30C.GL_CLAMP_TO_EDGE);
        GL30C.glBindTexture(GL30C.GL_TEXTURE_2D, previous);
    }
}
