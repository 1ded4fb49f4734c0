package com.wf.gemrender.example;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.wf.gemrender.light.IrTarget;
import com.wf.gemrender.light.LightCookie;
import com.wf.gemrender.light.LightEvents;
import com.wf.gemrender.light.Lights;
import com.wf.gemrender.render.GlPrograms;
import com.wf.gemrender.render.Vanilla;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientResourceLoadFinishedEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL33C;

/**
 * Does the host's part: opens the window and main target, subscribes {@link LightEvents} on a real
 * event bus and renders one frame in the host's order, with an opaque wall standing for the level.
 */
public final class Example {

    public static final int WIDTH = 320;
    public static final int HEIGHT = 180;
    /** The wall covers the right half of the view (x from 0) at this depth. */
    public static final float WALL_Z = -40.0f;

    private static final LevelRenderState STATE = new LevelRenderState();
    private static int wallProgram;
    private static int wallArray;

    /** Opens the window, subscribes LightEvents, posts the first resource reload and builds the wall. */
    public static IEventBus start() {
        new Minecraft(WIDTH, HEIGHT);
        STATE.cameraRenderState.projectionMatrix.setPerspective((float) Math.toRadians(70.0),
                (float) WIDTH / HEIGHT, 0.05f, 1000.0f);
        IEventBus bus = BusBuilder.builder().build();
        // What @EventBusSubscriber makes the host do.
        bus.register(LightEvents.class);
        bus.post(new ClientResourceLoadFinishedEvent());
        wallProgram = GlPrograms.link("example_wall", """
                #version 330 core
                layout(location = 0) in vec3 Position;
                uniform mat4 ProjMat;
                void main() { gl_Position = ProjMat * vec4(Position, 1.0); }
                """, """
                #version 330 core
                layout(location = 0) out vec4 fragColor;
                layout(location = 1) out vec4 _grl_irOut;
                void main() { fragColor = vec4(0.2, 0.2, 0.2, 1.0); _grl_irOut = vec4(1.0); }
                """);
        float z = WALL_Z;
        float[] wall = {0, -100, z, 100, -100, z, 100, 100, z, 0, -100, z, 100, 100, z, 0, 100, z};
        wallArray = GL33C.glGenVertexArrays();
        GlStateManager._glBindVertexArray(wallArray);
        GlStateManager._glBindBuffer(GL33C.GL_ARRAY_BUFFER, GL33C.glGenBuffers());
        GL33C.glBufferData(GL33C.GL_ARRAY_BUFFER, wall, GL33C.GL_STATIC_DRAW);
        GL33C.glEnableVertexAttribArray(0);
        GL33C.glVertexAttribPointer(0, 3, GL33C.GL_FLOAT, false, 12, 0L);
        return bus;
    }

    /** Renders one frame with the camera at a world position, looking down -Z. */
    public static void frame(IEventBus bus, Vec3 camera) {
        STATE.cameraRenderState.pos = camera;
        Matrix4f modelView = new Matrix4f();
        int fbo = Vanilla.fboOf(Vanilla.mainTarget());
        GlStateManager._glBindFramebuffer(GL33C.GL_FRAMEBUFFER, fbo);
        GL33C.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GL33C.glClear(GL33C.GL_COLOR_BUFFER_BIT | GL33C.GL_DEPTH_BUFFER_BIT);
        bus.post(new RenderLevelStageEvent.AfterSky(STATE, modelView));

        // The level: one opaque wall drawn by a program that writes IR. In the host the woven
        // mixin calls each IrTarget hook right after the GlStateManager call before it.
        GlStateManager._glBindFramebuffer(GL33C.GL_FRAMEBUFFER, fbo);
        IrTarget.framebufferBound(GL33C.GL_FRAMEBUFFER, fbo);
        GlStateManager._glUseProgram(wallProgram);
        IrTarget.programChanged(wallProgram);
        GL33C.glUniformMatrix4fv(GL33C.glGetUniformLocation(wallProgram, "ProjMat"), false,
                STATE.cameraRenderState.projectionMatrix.get(new float[16]));
        GlStateManager._enableDepthTest();
        GlStateManager._depthMask(true);
        GlStateManager._glBindVertexArray(wallArray);
        GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, 6);

        bus.post(new RenderLevelStageEvent.AfterLevel(STATE, modelView));
        bus.post(new RenderFrameEvent.Post());
    }

    /** The screen pixel (x, y from the bottom) a camera-relative position projects to. */
    public static int[] screen(float x, float y, float z) {
        Vector4f clip = STATE.cameraRenderState.projectionMatrix.transform(new Vector4f(x, y, z, 1.0f));
        return new int[] {(int) ((clip.x / clip.w * 0.5f + 0.5f) * WIDTH),
                (int) ((clip.y / clip.w * 0.5f + 0.5f) * HEIGHT)};
    }

    /** The main target's pixel as RGBA from 0 to 1. */
    public static float[] pixel(int x, int y) {
        GlStateManager._glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, Vanilla.fboOf(Vanilla.mainTarget()));
        float[] rgba = new float[4];
        GL33C.glReadPixels(x, y, 1, 1, GL33C.GL_RGBA, GL33C.GL_FLOAT, rgba);
        return rgba;
    }

    /** The IR texture's red value at a pixel. */
    public static float irPixel(int x, int y) {
        float[] red = new float[WIDTH * HEIGHT];
        GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, IrTarget.texture());
        GL33C.glGetTexImage(GL33C.GL_TEXTURE_2D, 0, GL33C.GL_RED, GL33C.GL_FLOAT, red);
        return red[y * WIDTH + x];
    }

    public static void main(String[] args) {
        IEventBus bus = start();
        Lights.IrView view = Lights.IrView.valueOf(args[0]);
        float nightSky = Float.parseFloat(args[1]);
        Lights.irView(() -> view);
        Lights.nightSky(source -> nightSky);
        List<String[]> lights = new ArrayList<>();
        List<Identifier> cookies = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            if (args[i].contains(",")) {
                lights.add(args[i].split(","));
            } else {
                cookies.add(Identifier.parse(args[i]));
            }
        }
        Lights.register((sink, intensity) -> {
            for (String[] l : lights) {
                List<String> words = List.of(l).subList(6, l.length);
                sink.add(Double.parseDouble(l[0]), Double.parseDouble(l[1]), Double.parseDouble(l[2]),
                        Float.parseFloat(l[3]) * intensity, Float.parseFloat(l[4]) * intensity,
                        Float.parseFloat(l[5]) * intensity, words.contains("spot"), words.contains("ir"));
            }
        });
        frame(bus, new Vec3(0.0, 0.0, 0.0));

        System.out.printf("view %s, night sky %s, shading %b%n", view, nightSky, Lights.shading());
        for (String[] l : lights) {
            int[] at = screen(Float.parseFloat(l[0]), Float.parseFloat(l[1]), Float.parseFloat(l[2]));
            float[] rgba = pixel(at[0], at[1]);
            System.out.printf("light %s at pixel %d,%d: rgba %.2f %.2f %.2f %.2f%n", String.join(",", l),
                    at[0], at[1], rgba[0], rgba[1], rgba[2], rgba[3]);
        }
        System.out.printf("IR filled %b, IR inside wall %.2f, outside wall %.2f%n", IrTarget.filled(),
                irPixel(WIDTH * 3 / 4, HEIGHT / 2), irPixel(WIDTH / 4, HEIGHT / 2));
        List<LightCookie> before = cookies.stream().map(Lights::cookie).toList();
        bus.post(new ClientResourceLoadFinishedEvent());
        // Asked in reverse after the reload, so the fresh numbering shows.
        for (int i = cookies.size() - 1; i >= 0; i--) {
            System.out.printf("cookie %s layer %d, after reload %d%n", cookies.get(i), before.get(i).layer(),
                    Lights.cookie(cookies.get(i)).layer());
        }
    }
}
