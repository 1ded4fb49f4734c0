package com.wf.gemrender.light;

import net.minecraft.world.phys.Vec3;

/**
 * One frame's lights: collects them from every registered provider, at most {@link Lights#MAX},
 * stored relative to the camera and handed to the glare queue.
 */
final class LightFrame implements LightSink {

    /** A collected light; its position is relative to the camera. */
    static final class Light {
        boolean spot;
        boolean ir;
        float r;
        float g;
        float b;
        float rx;
        float ry;
        float rz;
    }

    final Light[] lights = new Light[Lights.MAX];
    int count;
    private Vec3 camera;

    LightFrame() {
        for (int i = 0; i < lights.length; i++) {
            lights[i] = new Light();
        }
    }

    /** Runs the frame's pass for a camera at the given world position. */
    void pass(Vec3 camera) {
        this.camera = camera;
        // The view is read once, so arming and intensity agree within a frame.
        Lights.IrView view = Lights.irView();
        IrTarget.pass(view == Lights.IrView.SPLIT);
        LightGlare.clear();
        count = 0;
        float intensity = Lights.nightSky(view);
        for (Lights.Provider provider : Lights.providers()) {
            provider.collect(this, intensity);
        }
    }

    @Override
    public void add(double x, double y, double z, float r, float g, float b, boolean spot, boolean ir) {
        // Lights beyond MAX in a frame are dropped.
        if (count == Lights.MAX) {
            return;
        }
        Light light = lights[count++];
        light.spot = spot;
        light.ir = ir;
        light.r = r;
        light.g = g;
        light.b = b;
        light.rx = (float) (x - camera.x);
        light.ry = (float) (y - camera.y);
        light.rz = (float) (z - camera.z);
        LightGlare.add(light);
    }
}
