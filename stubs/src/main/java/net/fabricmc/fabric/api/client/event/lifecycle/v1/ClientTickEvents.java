package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/**
 * Stand-in for the Fabric API's ClientTickEvents, written from this project's calls alone (see
 * stubs/README.md). The host fires START_CLIENT_TICK before the level ticks and END_CLIENT_TICK after.
 */
public final class ClientTickEvents {
    private ClientTickEvents() {
    }

    public static final Event<StartTick> START_CLIENT_TICK = new Event<>(ls -> client -> ls.forEach(l -> l.onStartTick(client)));
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(ls -> client -> ls.forEach(l -> l.onEndTick(client)));

    public interface StartTick {
        void onStartTick(Minecraft client);
    }

    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
