// Stand-in for the host's (Minecraft's) client, holding the window and main render target.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

public final class Minecraft {

    private static Minecraft instance;

    private final Window window;
    private final RenderTarget mainRenderTarget;

    /** Opens the hidden window, makes its context current here and creates the main target. */
    public Minecraft(int width, int height) {
        window = new Window(width, height);
        mainRenderTarget = new RenderTarget(width, height);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }
}
