package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Stand-in for the Fabric API's ClientPlayConnectionEvents, written from this project's calls alone:
 * JOIN fires once the client has joined a world (the connect screen's join).
 */
public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {
    }

    public static final Event<Join> JOIN = new Event<>(ls -> (handler, sender, client) -> ls.forEach(l -> l.onPlayReady(handler, sender, client)));

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    /** Fires when the connection to the server closes. */
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (handler, client) -> ls.forEach(l -> l.onPlayDisconnect(handler, client)));

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
