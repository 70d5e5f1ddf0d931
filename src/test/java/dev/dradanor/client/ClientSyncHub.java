package dev.dradanor.client;

import dev.dradanor.DradaNor;
import dev.dradanor.module.client.ClientSyncModule;

import host.Host;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.minecraft.client.player.RemotePlayer;

/** Another client of this machine that got to a Client Sync room first: the hub this client joins on loopback. */
public final class ClientSyncHub {
    private ClientSyncHub() {
    }

    /** Puts the peer at (3, 0, 3), turns Client Sync on and has it join a fresh room; gives the hub's end of the link. */
    public static Socket join(RemotePlayer peer) throws IOException {
        String room = "sync-" + System.nanoTime();
        peer.setPos(3, 0, 3);
        if (Host.client().level.getEntity(peer.getId()) != peer) Host.client().level.addEntity(peer);
        DradaNor.getModules().get(ClientSyncModule.class).setEnabled(true);
        try (ServerSocket hub = new ServerSocket(port(room), 8, InetAddress.getLoopbackAddress())) {
            hub.setSoTimeout(5000);
            System.setProperty("dradanor.syncServer", room);
            Host.tick();
            return hub.accept();
        }
    }

    /** The loopback port of a room, as the link works it out. */
    public static int port(String room) {
        return 40000 + Math.floorMod(room.hashCode(), 20000);
    }

    /** Leaves the room: Client Sync on again (on by default), the peer gone. */
    public static void leave(RemotePlayer peer) {
        System.clearProperty("dradanor.syncServer");
        DradaNor.getModules().get(ClientSyncModule.class).setEnabled(true);
        Host.tick();
        peer.discard();
    }
}
