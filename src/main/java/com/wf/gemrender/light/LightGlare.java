/*
 * Draws additive glare discs over distant point lights. Each frame, clear empties the queue and
 * add stores qualifying lights as seven floats each. draw then turns each glare into a 12-triangle
 * fan and uploads the whole batch into a private VAO/VBO. It renders the batch with a lazily
 * linked shader. Global GL state is saved before the draw and restored afterwards.
 */
package com.wf.gemrender.light;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.wf.gemrender.render.GlPrograms;
import com.wf.gemrender.render.GlState;
import com.wf.gemrender.render.PassState;

import java.util.Arrays;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4fc;
import org.lwjgl.opengl.GL33C;

/**
 * Additive, depth-tested, camera-facing glare discs for distant visible point lights.
 */
public final class LightGlare {

    static final float NEAR = 16.0f;
    private static final float FADE = 32.0f;
    private static final float RADIUS_SCALE = 0.5f;
    private static final float MIN_PX = 1.5f;
    /**
     * Read once at class load from the system property gemrender.glareFlux, defaulting to 6000; a
     * non-numeric value makes class initialisation fail.
     */
    private static final float FLUX = Float.parseFloat(System.getProperty("gemrender.glareFlux", "6000"));
    private static final int SEGMENTS = 12;

    private static final PassState STATE = new PassState();
    private static final float[] MATRIX = new float[16];

    /**
     * Capacity for 16 glares: 12 segments × 3 vertices × 7 floats each.
     */
    private static float[] vertices = new float[16 * SEGMENTS * 3 * 7];
    private static int program;
    private static int modelViewLoc;
    private static int projectionLoc;
    private static int vao;
    private static int vbo;

    /** x, y, z, summed intensity, colour normalised to its peak channel. */
    private static float[] glares = new float[16 * 7];
    private static int count;

    /** Number of glares drawn in the last frame. */
    static int lastDrawn;

    private LightGlare() {
    }

    static void clear() {
        count = 0;
    }

    /** Queues a lit, non-spot, non-IR light at least NEAR blocks away as a glare candidate. */
    static void add(LightFrame.Light light) {
        if (light.spot || light.ir) {
            return;
        }
        float lum = light.r + light.g + light.b;
        float peak = Math.max(light.r, Math.max(light.g, light.b));
        // Unlit lights and lights closer than NEAR (squared distance below 256) are skipped.
        if (peak <= 0.0f || light.rx * light.rx + light.ry * light.ry + light.rz * light.rz < NEAR * NEAR) {
            return;
        }
        // Doubles the queue when the next seven floats would not fit.
        if (glares.length < (count + 1) * 7) {
            glares = Arrays.copyOf(glares, glares.length * 2);
        }
        int o = count++ * 7;
        glares[o] = light.rx;
        glares[o + 1] = light.ry;
        glares[o + 2] = light.rz;
        glares[o + 3] = lum;
        // Dividing by the brightest channel puts it at 1; for example r=2, g=1, b=0 stores 1, 0.5,
        // 0 with lum 3.
        glares[o + 4] = light.r / peak;
        glares[o + 5] = light.g / peak;
        glares[o + 6] = light.b / peak;
    }

    public static void draw(Matrix4fc modelView, Matrix4fc projection) {
        // Reset first so a frame with nothing drawn reports 0.
        lastDrawn = 0;
        if (count == 0) {
            return;
        }
        // Row 0 and row 1 of the model-view rotation are the camera's right and up axes in world
        // space, used to keep discs facing the camera.
        float rx = modelView.m00(), ry = modelView.m10(), rz = modelView.m20();
        float ux = modelView.m01(), uy = modelView.m11(), uz = modelView.m21();
        // m11 is the projection's vertical focal term, so this gives the focal length in pixels.
        float focalPx = projection.m11() * Minecraft.getInstance().getWindow().getHeight() * 0.5f;

        int required = count * SEGMENTS * 3 * 7;
        if (vertices.length < required) {
            // Reallocated without copying, since every used slot is rewritten below.
            vertices = new float[required];
        }
        int cursor = 0;
        int drawn = 0;
        for (int i = 0; i < count; i++) {
            int o = i * 7;
            float x = glares[o];
            float y = glares[o + 1];
            float z = glares[o + 2];
            float lum = glares[o + 3];
            float d = (float) Math.sqrt(x * x + y * y + z * z);

            // World radius grows with the fourth root of intensity, floored at MIN_PX on screen.
            float radius = Math.max(RADIUS_SCALE * (float) Math.sqrt(Math.sqrt(lum)), MIN_PX * d / focalPx);
            // Received flux spread over the disc's screen area, faded in beyond NEAR.
            float radiusPx = radius * focalPx / d;
            // Example: lum=16, d=48, focalPx=1000 gives radius 1, radiusPx≈20.8 and area≈454.5.
            // Then alpha = min(1, 96000/2305/454.5) ≈ 0.092, and the fade factor is 1.
            float area = (float) Math.PI * radiusPx * radiusPx / 3.0f;
            float alpha = Math.min(1.0f, FLUX * lum / (d * d + 1.0f) / area)
                    * Math.min(1.0f, (d - NEAR) / FADE);
            // A glare below one 8-bit alpha step is skipped.
            if (alpha < 1.0f / 255.0f) {
                continue;
            }
            // Moves the disc toward the camera by its radius.
            float pull = Math.max(0.0f, d - radius) / d;
            x *= pull;
            y *= pull;
            z *= pull;
            // Colour and alpha are quantised to 0–255 here; vertex divides them back by 255.
            int a = (int) (alpha * 255.0f);
            int r = (int) (glares[o + 4] * 255.0f);
            int g = (int) (glares[o + 5] * 255.0f);
            int b = (int) (glares[o + 6] * 255.0f);

            // Each segment is one triangle. Its centre vertex carries the alpha and its two rim
            // vertices carry 0, so the disc fades toward its edge.
            for (int s = 0; s < SEGMENTS; s++) {
                double a0 = Math.PI * 2.0 * s / SEGMENTS;
                double a1 = Math.PI * 2.0 * (s + 1) / SEGMENTS;
                float c0 = (float) Math.cos(a0) * radius;
                float s0 = (float) Math.sin(a0) * radius;
                float c1 = (float) Math.cos(a1) * radius;
                float s1 = (float) Math.sin(a1) * radius;
                cursor = vertex(cursor, x, y, z, r, g, b, a);
                cursor = vertex(cursor, x + rx * c0 + ux * s0, y + ry * c0 + uy * s0, z + rz * c0 + uz * s0, r, g, b, 0);
                cursor = vertex(cursor, x + rx * c1 + ux * s1, y + ry * c1 + uy * s1, z + rz * c1 + uz * s1, r, g, b, 0);
            }
            drawn++;
        }
        if (drawn == 0) {
            return;
        }
        lastDrawn = drawn;

        // Every state change below is undone in finally, even if linking or drawing throws.
        STATE.saveDeep();
        try {
            ensureProgram();
            GlStateManager._glUseProgram(program);
            GL33C.glUniformMatrix4fv(modelViewLoc, false, modelView.get(MATRIX));
            GL33C.glUniformMatrix4fv(projectionLoc, false, projection.get(MATRIX));
            GlState.enableBlend();
            // Additive blending, so overlapping glares brighten and never darken the scene.
            GlStateManager._blendFuncSeparate(GL33C.GL_SRC_ALPHA, GL33C.GL_ONE,
                    GL33C.GL_SRC_ALPHA, GL33C.GL_ONE);
            GlState.blendEquation(GL33C.GL_FUNC_ADD);
            GlStateManager._enableDepthTest();
            // Depth-tested so geometry hides glares, but with no depth writes so glares do not
            // hide each other.
            GlStateManager._depthMask(false);
            GlStateManager._disableCull();

            GlStateManager._glBindVertexArray(vao);
            GlStateManager._glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo);
            // The whole array is uploaded, including stale floats past cursor; only cursor/7
            // vertices are drawn.
            GL33C.glBufferData(GL33C.GL_ARRAY_BUFFER, vertices, GL33C.GL_STREAM_DRAW);
            GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, cursor / 7);
        } finally {
            STATE.restore();
        }
    }

    private static int vertex(int offset, float x, float y, float z, int r, int g, int b, int a) {
        vertices[offset++] = x;
        vertices[offset++] = y;
        vertices[offset++] = z;
        vertices[offset++] = r / 255.0f;
        vertices[offset++] = g / 255.0f;
        vertices[offset++] = b / 255.0f;
        vertices[offset++] = a / 255.0f;
        return offset;
    }

    /**
     * Built once, on the first frame that actually draws a glare.
     */
    private static void ensureProgram() {
        if (program != 0) {
            return;
        }
        String vertex = """
                #version 330 core
                layout(location = 0) in vec3 Position;
                layout(location = 1) in vec4 Color;
                uniform mat4 ModelViewMat;
                uniform mat4 ProjMat;
                out vec4 vertexColor;
                void main() {
                    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
                    vertexColor = Color;
                }
                """;
        String fragment = """
                #version 330 core
                in vec4 vertexColor;
                out vec4 fragColor;
                void main() {
                    fragColor = vertexColor;
                }
                """;
        program = GlPrograms.link("light_glare", vertex, fragment);
        modelViewLoc = GL33C.glGetUniformLocation(program, "ModelViewMat");
        projectionLoc = GL33C.glGetUniformLocation(program, "ProjMat");

        // Private VAO and VBO: position (3 floats) and colour (4 floats) per vertex.
        vao = GL33C.glGenVertexArrays();
        vbo = GL33C.glGenBuffers();
        GlStateManager._glBindVertexArray(vao);
        GlStateManager._glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo);
        GL33C.glEnableVertexAttribArray(0);
        // The stride is 28 bytes, 7 floats per vertex, and colour starts 12 bytes in.
        GL33C.glVertexAttribPointer(0, 3, GL33C.GL_FLOAT, false, 28, 0L);
        GL33C.glEnableVertexAttribArray(1);
        GL33C.glVertexAttribPointer(1, 4, GL33C.GL_FLOAT, false, 28, 12L);
    }
}
