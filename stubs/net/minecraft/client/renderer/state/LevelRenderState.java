// Stand-in for the host's (Minecraft's) state of the level being rendered.
package net.minecraft.client.renderer.state;

public final class LevelRenderState {

    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
