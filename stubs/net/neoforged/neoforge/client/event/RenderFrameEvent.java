// Stand-in for the host's (NeoForge's) frame events; Post follows a rendered frame.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {

    public static final class Post extends RenderFrameEvent {
    }
}
