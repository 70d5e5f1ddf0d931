package net.minecraft.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's Connection, written from this project's calls alone (see stubs/README.md).
 * There is no server: each packet sent is recorded.
 */
public class Connection {
    // Every packet sent, in order (a packet may be sent from another thread).
    private final List<Packet<?>> sent = new CopyOnWriteArrayList<>();

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Every packet sent so far, in order. */
    public List<Packet<?>> sent() {
        return sent;
    }
}
