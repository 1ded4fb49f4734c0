/*
 * Runs the light feature end to end on one hidden GL context and event bus, which Example.start
 * opens once before all tests. Each test registers providers and sets the IR view and night-sky
 * functions in Lights, renders with Example.frame, then checks LightEvents.FRAME,
 * LightGlare.lastDrawn, pixels of the main target or the IR texture. Lights keeps these settings
 * statically, so reset clears them after every test.
 */
package com.wf.gemrender.light;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wf.gemrender.example.Example;
import com.wf.gemrender.render.GlPrograms;
import com.wf.gemrender.render.Vanilla;

import java.util.Arrays;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientResourceLoadFinishedEvent;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL33C;

/** The lights through LightEvents on a real bus and real GL, as the example joins them. */
class LightsTest {

    private static final Vec3 ORIGIN = new Vec3(0.0, 0.0, 0.0);
    private static IEventBus bus;

    @BeforeAll
    static void start() {
        bus = Example.start();
    }

    @AfterEach
    void reset() {
        // Cookies are not reset here, so the cookie test's layers 0 and 1 assume no other test
        // asked for a cookie since the last reload.
        Lights.providers().clear();
        Lights.irView(() -> Lights.IrView.OFF);
        Lights.nightSky(view -> 0.0);
    }

    @Test
    void providersGiveCameraRelativeLightsWithNightSkyIntensity() {
        Lights.Provider gone = (sink, intensity) -> sink.add(0, 0, 0, 1, 1, 1, false, false);
        Lights.register(gone);
        Lights.register((sink, intensity) -> {
            sink.add(110, 70, -80, intensity, 0, 0, true, false);
        });
        Lights.unregister(gone);
        Lights.irView(() -> Lights.IrView.MERGED);
        // MERGED gives 0.5 and any other view 2.0, so an r of 0.5 shows the frame passed its own
        // IR view to nightSky.
        Lights.nightSky(view -> view == Lights.IrView.MERGED ? 0.5 : 2.0);
        Example.frame(bus, new Vec3(100, 64, -20));

        LightFrame frame = LightEvents.FRAME;
        assertEquals(1, frame.count);
        LightFrame.Light light = frame.lights[0];
        // Camera (100, 64, -20) and light (110, 70, -80) give 10, 6, -60. r is the provider's
        // intensity, and the unregistered provider adds nothing, hence a count of 1.
        assertArrayEquals(new float[] {10, 6, -60, 0.5f}, new float[] {light.rx, light.ry, light.rz, light.r});
        assertTrue(light.spot);
    }

    @Test
    void lightsBeyondMaxAreDropped() {
        Lights.register((sink, intensity) -> {
            for (int i = 0; i < Lights.MAX + 6; i++) {
                sink.add(i, 0, 0, 1, 1, 1, false, false);
            }
        });
        Example.frame(bus, ORIGIN);
        assertEquals(Lights.MAX, LightEvents.FRAME.count);
        // With the camera at the origin, rx equals x, so MAX - 1 in the last slot shows the first
        // MAX lights are kept and the later ones dropped.
        assertEquals(Lights.MAX - 1, LightEvents.FRAME.lights[Lights.MAX - 1].rx);
    }

    @Test
    void onlyFarLitLightsGlareAndDepthHidesThem() {
        float[][] lights = {
            {-10, 0, -60, 2, 1, 0}, // far and lit: glares
            {10, 0, -60, 2, 1, 0}, // behind the wall: drawn, but hidden by depth
            {-3, 0, -10, 1, 1, 1}, // near
            {-20, 5, -60, 1, 1, 1}, // spot
            {-20, -5, -60, 1, 1, 1}, // IR
            {-20, 10, -60, 0, 0, 0}, // unlit
        };
        Lights.register((sink, intensity) -> {
            for (int i = 0; i < lights.length; i++) {
                float[] l = lights[i];
                sink.add(l[0], l[1], l[2], l[3], l[4], l[5], i == 3, i == 4);
            }
        });
        Example.frame(bus, ORIGIN);

        // Only the first two lights are drawn; the near, spot, IR and unlit ones are not.
        assertEquals(2, LightGlare.lastDrawn);
        assertTrue(pixelAt(lights[0])[0] > 0.3f);
        // The light at x = 10 lies behind the wall, which covers x from 0 at z = -40, so its pixel
        // keeps the wall's grey.
        assertArrayEquals(new float[] {0.2f, 0.2f, 0.2f, 1}, pixelAt(lights[1]), 0.01f);
        for (int i = 2; i < lights.length; i++) {
            // An all-zero pixel is the frame's clear colour, so nothing reached these pixels.
            assertArrayEquals(new float[4], pixelAt(lights[i]), "light " + i);
        }
    }

    private static float[] pixelAt(float[] light) {
        int[] at = Example.screen(light[0], light[1], light[2]);
        return Example.pixel(at[0], at[1]);
    }

    @Test
    void glareDrawPutsBackTheStateItChanges() {
        // Every value is set away from GL's defaults with raw GL calls, so the check fails if the
        // draw resets state instead of restoring it.
        GL33C.glUseProgram(0);
        GL33C.glBindVertexArray(GL33C.glGenVertexArrays());
        GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, GL33C.glGenBuffers());
        GL33C.glDisable(GL33C.GL_BLEND);
        GL33C.glBlendFuncSeparate(GL33C.GL_ONE, GL33C.GL_ZERO, GL33C.GL_DST_COLOR, GL33C.GL_ONE_MINUS_SRC_ALPHA);
        GL33C.glBlendEquationSeparate(GL33C.GL_FUNC_SUBTRACT, GL33C.GL_MAX);
        GL33C.glDisable(GL33C.GL_DEPTH_TEST);
        GL33C.glDepthMask(true);
        GL33C.glEnable(GL33C.GL_CULL_FACE);
        int[] before = passState();
        LightGlare.clear();
        LightFrame.Light light = new LightFrame.Light();
        light.r = 1;
        light.rz = -60;
        LightGlare.add(light);
        LightGlare.draw(new Matrix4f(), new Matrix4f().setPerspective(1.2f, 1.5f, 0.05f, 1000));
        // One light drawn proves the draw ran, so the unchanged state checked next is not the
        // result of an empty pass.
        assertEquals(1, LightGlare.lastDrawn);
        assertArrayEquals(before, passState());
    }

    private static int[] passState() {
        // Flags such as GL_BLEND read through glGetInteger as 0 or 1, so one int array holds every
        // value.
        return Arrays.stream(new int[] {GL33C.GL_CURRENT_PROGRAM, GL33C.GL_VERTEX_ARRAY_BINDING,
            GL33C.GL_ARRAY_BUFFER_BINDING, GL33C.GL_BLEND, GL33C.GL_BLEND_SRC_RGB, GL33C.GL_BLEND_DST_RGB,
            GL33C.GL_BLEND_SRC_ALPHA, GL33C.GL_BLEND_DST_ALPHA, GL33C.GL_BLEND_EQUATION_RGB,
            GL33C.GL_BLEND_EQUATION_ALPHA, GL33C.GL_DEPTH_TEST, GL33C.GL_DEPTH_WRITEMASK, GL33C.GL_CULL_FACE})
                .map(GL33C::glGetInteger).toArray();
    }

    @Test
    void failedProgramsThrowWithNameAndLog() {
        String vertex = "#version 330 core\nvoid main() { gl_Position = vec4(0.0); }\n";
        // The undeclared nothing fails to compile, so the message must carry the compile log.
        String message = assertThrows(IllegalStateException.class, () -> GlPrograms.link("broken", vertex,
                "#version 330 core\nout vec4 c;\nvoid main() { c = nothing; }\n")).getMessage();
        assertTrue(message.contains("broken") && message.contains("nothing"), message);
        // This shader compiles but has no main, so it fails at link and the link log must name
        // main.
        message = assertThrows(IllegalStateException.class, () -> GlPrograms.link("unlinked", vertex,
                "#version 330 core\nout vec4 c;\nvoid paint() { c = vec4(1.0); }\n")).getMessage();
        assertTrue(message.contains("unlinked") && message.contains("main"), message);
    }

    @Test
    void splitViewFillsIrWhileOffLeavesItUnfilled() {
        Lights.register((sink, intensity) -> sink.add(-10, 0, -60, 1, 1, 1, false, false));
        Lights.irView(() -> Lights.IrView.SPLIT);
        Example.frame(bus, ORIGIN);
        // Dirties the whole IR texture, so the next frame's sky stage must clear it.
        GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, IrTarget.texture());
        float[] ones = new float[Example.WIDTH * Example.HEIGHT];
        Arrays.fill(ones, 1.0f);
        GL33C.glTexSubImage2D(GL33C.GL_TEXTURE_2D, 0, 0, 0, Example.WIDTH, Example.HEIGHT, GL33C.GL_RED,
                GL33C.GL_FLOAT, ones);
        Example.frame(bus, ORIGIN);

        assertTrue(IrTarget.filled());
        // At 3/4 width the wall writes 1 to IR; at 1/4 nothing is drawn, so the 0 there shows the
        // second frame's sky stage cleared the ones written above.
        assertEquals(1.0f, Example.irPixel(Example.WIDTH * 3 / 4, Example.HEIGHT / 2));
        assertEquals(0.0f, Example.irPixel(Example.WIDTH / 4, Example.HEIGHT / 2));
        // The glare program has no IR output, so the glare reaches the main colour only.
        int[] glare = Example.screen(-10, 0, -60);
        assertTrue(Example.pixel(glare[0], glare[1])[0] > 0.3f);
        assertEquals(0.0f, Example.irPixel(glare[0], glare[1]));
        GL33C.glBindFramebuffer(GL33C.GL_FRAMEBUFFER, Vanilla.fboOf(Vanilla.mainTarget()));
        // The main framebuffer has nothing at colour attachment 1 once the frame ends, so the IR
        // texture is not left attached to it.
        assertEquals(GL33C.GL_NONE, GL33C.glGetFramebufferAttachmentParameteri(GL33C.GL_FRAMEBUFFER,
                GL33C.GL_COLOR_ATTACHMENT1, GL33C.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE));

        Lights.irView(() -> Lights.IrView.OFF);
        Example.frame(bus, ORIGIN);
        assertFalse(IrTarget.filled());
    }

    @Test
    void cookiesKeepTheirLayerUntilAReload() {
        Identifier a = Identifier.parse("gemrender:a");
        Identifier b = Identifier.parse("gemrender:b");
        assertEquals(0, Lights.cookie(a).layer());
        assertEquals(1, Lights.cookie(b).layer());
        assertEquals(new LightCookie(a, 0), Lights.cookie(a));
        bus.post(new ClientResourceLoadFinishedEvent());
        // The reload posted on the bus drops all cookies, so b is renumbered from 0.
        assertEquals(new LightCookie(b, 0), Lights.cookie(b));
    }

    @Test
    void shadingAnswersFromTheContext() {
        // Expected true because the stubbed window asks for a GL 3.3 core context.
        assertTrue(Lights.shading());
    }
}
