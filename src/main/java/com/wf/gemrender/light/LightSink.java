package com.wf.gemrender.light;

/**
 * Receives the lights a {@link Lights.Provider} contributes to a frame.
 */
@FunctionalInterface
public interface LightSink {

    /** Adds a light at a world position with a linear colour. */
    void add(double x, double y, double z, float r, float g, float b, boolean spot, boolean ir);
}
