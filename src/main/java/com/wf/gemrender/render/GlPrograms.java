package com.wf.gemrender.render;

import org.lwjgl.opengl.GL20C;

/**
 * Builds GL programs from GLSL sources.
 */
public final class GlPrograms {

    private GlPrograms() {
    }

    /**
     * Compiles both shaders, links them and frees the shaders. Throws naming the program and
     * carrying GL's info log when compiling or linking fails.
     */
    public static int link(String name, String vertexSource, String fragmentSource) {
        int program = GL20C.glCreateProgram();
        int vertex = attach(program, GL20C.GL_VERTEX_SHADER, vertexSource);
        int fragment = attach(program, GL20C.GL_FRAGMENT_SHADER, fragmentSource);
        String log = GL20C.glGetShaderInfoLog(vertex) + GL20C.glGetShaderInfoLog(fragment);
        boolean compiled = GL20C.glGetShaderi(vertex, GL20C.GL_COMPILE_STATUS) == GL20C.GL_TRUE
                && GL20C.glGetShaderi(fragment, GL20C.GL_COMPILE_STATUS) == GL20C.GL_TRUE;
        if (compiled) {
            GL20C.glLinkProgram(program);
            log = GL20C.glGetProgramInfoLog(program);
        }
        GL20C.glDetachShader(program, vertex);
        GL20C.glDetachShader(program, fragment);
        if (!compiled || GL20C.glGetProgrami(program, GL20C.GL_LINK_STATUS) == GL20C.GL_FALSE) {
            GL20C.glDeleteProgram(program);
            throw new IllegalStateException("Program " + name + " failed to build: " + log);
        }
        return program;
    }

    /** Compiles a shader into the program; flagged for deletion, it is freed once detached. */
    private static int attach(int program, int type, String source) {
        int shader = GL20C.glCreateShader(type);
        GL20C.glShaderSource(shader, source);
        GL20C.glCompileShader(shader);
        GL20C.glAttachShader(program, shader);
        GL20C.glDeleteShader(shader);
        return shader;
    }
}
