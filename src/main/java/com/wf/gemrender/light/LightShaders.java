package com.wf.gemrender.light;

import org.lwjgl.opengl.GL;

/**
 * The light programs are GLSL 330 core.
 */
final class LightShaders {

    private LightShaders() {
    }

    /** True when the running GL context has no OpenGL 3.3, so the light shaders stand down. */
    static boolean standDown() {
        return !GL.getCapabilities().OpenGL33;
    }
}
