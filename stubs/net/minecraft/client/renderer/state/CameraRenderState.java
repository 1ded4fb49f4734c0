// Stand-in for the host's (Minecraft's) camera state: position and projection.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class CameraRenderState {

    public Vec3 pos = new Vec3(0.0, 0.0, 0.0);
    public final Matrix4f projectionMatrix = new Matrix4f();
}
