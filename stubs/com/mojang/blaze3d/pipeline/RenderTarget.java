// Stand-in for the host's (Blaze3D's) render target: a GL framebuffer with colour and depth.
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL30C;

public final class RenderTarget {

    public final int width;
    public final int height;
    public final int frameBufferId;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        frameBufferId = GL30C.glGenFramebuffers();
        GL30C.glBindFramebuffer(GL30C.GL_FRAMEBUFFER, frameBufferId);
        int colour = GL30C.glGenTextures();
        GL30C.glBindTexture(GL30C.GL_TEXTURE_2D, colour);
        GL30C.glTexImage2D(GL30C.GL_TEXTURE_2D, 0, GL30C.GL_RGBA8, width, height, 0, GL30C.GL_RGBA,
                GL30C.GL_UNSIGNED_BYTE, 0L);
        GL30C.glTexParameteri(GL30C.GL_TEXTURE_2D, GL30C.GL_TEXTURE_MIN_FILTER, GL30C.GL_NEAREST);
        GL30C.glBindTexture(GL30C.GL_TEXTURE_2D, 0);
        GL30C.glFramebufferTexture2D(GL30C.GL_FRAMEBUFFER, GL30C.GL_COLOR_ATTACHMENT0,
                GL30C.GL_TEXTURE_2D, colour, 0);
        int depth = GL30C.glGenRenderbuffers();
        GL30C.glBindRenderbuffer(GL30C.GL_RENDERBUFFER, depth);
        GL30C.glRenderbufferStorage(GL30C.GL_RENDERBUFFER, GL30C.GL_DEPTH_COMPONENT24, width, height);
        GL30C.glFramebufferRenderbuffer(GL30C.GL_FRAMEBUFFER, GL30C.GL_DEPTH_ATTACHMENT,
                GL30C.GL_RENDERBUFFER, depth);
        GL30C.glViewport(0, 0, width, height);
    }
}
