/*
 * Hooks the host's GlStateManager so each program switch and framebuffer bind also reaches
 * IrTarget with the same arguments; Example makes these two IrTarget calls by hand, since no mixin
 * is woven there.
 */
package com.wf.gemrender.mixin;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.wf.gemrender.light.IrTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the IR target's draw buffers follow the programs and framebuffers the host binds.
 */
@Mixin(GlStateManager.class)
public abstract class GlStateManagerMixin {

    /**
     * TAIL runs the hook after the method body, so the GL binding is already in place when
     * IrTarget hears of it.
     */
    @Inject(method = "_glUseProgram", at = @At("TAIL"))
    private static void gemrender$programChanged(int program, CallbackInfo info) {
        IrTarget.programChanged(program);
    }

    @Inject(method = "_glBindFramebuffer", at = @At("TAIL"))
    private static void gemrender$framebufferBound(int target, int framebuffer, CallbackInfo info) {
        IrTarget.framebufferBound(target, framebuffer);
    }
}
