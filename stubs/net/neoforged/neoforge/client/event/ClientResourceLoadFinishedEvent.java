// Stand-in for the host's (NeoForge's) event after a client resource reload.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public final class ClientResourceLoadFinishedEvent extends Event {
}
