/*
 * Routes client events to the light code: a resource reload rebuilds the cookies, the after-sky
 * stage hands the camera position to the shared frame and then attaches the IR target, the
 * after-level stage draws glares, and frame end detaches the IR target.
 */
package com.wf.gemrender.light;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientResourceLoadFinishedEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "gemrender", value = Dist.CLIENT)
public final class LightEvents {

    /**
     * The one frame instance used by this package's event handlers.
     */
    static final LightFrame FRAME = new LightFrame();

    private LightEvents() {
    }

    @SubscribeEvent
    public static void onEndClientResourceReload(ClientResourceLoadFinishedEvent event) {
        LightCookies.reload();
    }

    /** Attaches the IR target here when it has been armed. */
    @SubscribeEvent
    public static void onAfterSky(RenderLevelStageEvent.AfterSky event) {
        // Runs before IrTarget.afterSky, which does nothing unless IrTarget.pass armed it earlier.
        FRAME.pass(event.getLevelRenderState().cameraRenderState.pos);
        IrTarget.afterSky();
    }

    /** Draws the light glares once the level has rendered. */
    @SubscribeEvent
    public static void onAfterLevel(RenderLevelStageEvent.AfterLevel event) {
        LightGlare.draw(event.getModelViewMatrix(), event.getLevelRenderState().cameraRenderState.projectionMatrix);
    }

    /** Frame end: detaches the IR target. */
    @SubscribeEvent
    public static void onFrameEnd(RenderFrameEvent.Post event) {
        IrTarget.end();
    }
}
