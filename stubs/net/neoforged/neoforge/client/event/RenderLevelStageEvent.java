// Stand-in for the host's (NeoForge's) level render stage events.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.state.LevelRenderState;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public abstract class RenderLevelStageEvent extends Event {

    private final LevelRenderState levelRenderState;
    private final Matrix4f modelViewMatrix;

    protected RenderLevelStageEvent(LevelRenderState levelRenderState, Matrix4f modelViewMatrix) {
        this.levelRenderState = levelRenderState;
        this.modelViewMatrix = modelViewMatrix;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    /** Posted once the sky has been drawn, before the level's geometry. */
    public static final class AfterSky extends RenderLevelStageEvent {
        public AfterSky(LevelRenderState levelRenderState, Matrix4f modelViewMatrix) {
            super(levelRenderState, modelViewMatrix);
        }
    }

    /** Posted once the whole level has been drawn. */
    public static final class AfterLevel extends RenderLevelStageEvent {
        public AfterLevel(LevelRenderState levelRenderState, Matrix4f modelViewMatrix) {
            super(levelRenderState, modelViewMatrix);
        }
    }
}
