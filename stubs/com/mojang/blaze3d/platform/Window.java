// Stand-in for the host's (Blaze3D's) window: a hidden GLFW window with a GL 3.3 core context.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public final class Window {

    private final int height;

    public Window(int width, int height) {
        this.height = height;
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start; is a display set?");
        }
        // The window is hidden here, unlike the host's window, which the player sees.
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        GLFW.glfwMakeContextCurrent(GLFW.glfwCreateWindow(width, height, "gemrender", 0L, 0L));
        GL.createCapabilities();
        RenderSystem.initRenderThread();
    }

    public int getHeight() {
        return height;
    }
}
