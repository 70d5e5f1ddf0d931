package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/**
 * Stand-in for the Fabric API's ClientLifecycleEvents, written from this project's calls alone (see
 * stubs/README.md). The host fires CLIENT_STOPPING when it quits.
 */
public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() {
    }

    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(ls -> client -> ls.forEach(l -> l.onClientStopping(client)));

    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
