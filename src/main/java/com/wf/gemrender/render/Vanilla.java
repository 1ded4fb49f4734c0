package com.wf.gemrender.render;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;

/**
 * Access to the host's render objects.
 */
public final class Vanilla {

    private Vanilla() {
    }

    /** The client's main render target, which the level draws into. */
    public static RenderTarget mainTarget() {
        return Minecraft.getInstance().getMainRenderTarget();
    }

    /** The GL framebuffer name of a render target. */
    public static int fboOf(RenderTarget target) {
        return target.frameBufferId;
    }
}
