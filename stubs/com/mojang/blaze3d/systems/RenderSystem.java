// Stand-in for the host's (Blaze3D's) render system, knowing the GL context's thread.
package com.mojang.blaze3d.systems;

public final class RenderSystem {

    private static Thread renderThread;

    private RenderSystem() {
    }

    /** Called by the thread that makes the GL context current. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread " + Thread.currentThread().getName());
        }
    }
}
