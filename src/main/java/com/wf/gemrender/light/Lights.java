package com.wf.gemrender.light;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import net.minecraft.resources.Identifier;

/**
 * Public entry point for dynamic lights: light providers, cookie lookup, and the sources of the
 * IR view and the night-sky factor.
 */
public final class Lights {

    public static final int MAX = 64;

    /** Contributes lights to a {@link LightSink}. */
    @FunctionalInterface
    public interface Provider {
        void collect(LightSink sink, float intensity);
    }

    /** How the IR target is used. */
    public enum IrView {
        OFF,
        SPLIT,
        MERGED
    }

    /**
     * Copy-on-write lets providers register or unregister from any thread while an iteration keeps
     * its snapshot.
     */
    private static final List<Provider> PROVIDERS = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a source set on another thread is seen by the render thread; the defaults are
     * OFF and a factor of 0.
     */
    private static volatile Supplier<IrView> irView = () -> IrView.OFF;
    private static volatile ToDoubleFunction<IrView> nightSky = view -> 0.0;

    private Lights() {
    }

    /** Registers a provider that contributes lights. */
    public static void register(Provider provider) {
        PROVIDERS.add(provider);
    }

    public static void unregister(Provider provider) {
        PROVIDERS.remove(provider);
    }

    /** True unless the light shaders have stood down. */
    public static boolean shading() {
        return !LightShaders.standDown();
    }

    /** Looks up the cookie for a texture. */
    public static LightCookie cookie(Identifier texture) {
        return LightCookies.cookie(texture);
    }

    /** Sets the source of the current {@link IrView}. */
    public static void irView(Supplier<IrView> source) {
        // Not null-checked; a null source makes later irView() calls throw.
        irView = source;
    }

    static IrView irView() {
        return irView.get();
    }

    /** Sets the source of the night-sky factor for a given {@link IrView}. */
    public static void nightSky(ToDoubleFunction<IrView> source) {
        nightSky = source;
    }

    static float nightSky(IrView view) {
        return (float) nightSky.applyAsDouble(view);
    }

    static List<Provider> providers() {
        // Returns the live registry, not a copy.
        return PROVIDERS;
    }
}
