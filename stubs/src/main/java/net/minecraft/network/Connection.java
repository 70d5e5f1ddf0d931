package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's Connection, written from this project's calls alone (see stubs/README.md).
 */
public class Connection {
    // Every packet sent, in order.
    private final List<Packet<?>> sentPackets = new ArrayList<>();

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
    }

    public List<Packet<?>> sentPackets() {
        return sentPackets;
    }

    /** The packets sent so far, in order. */
    public List<Packet<?>> sent() {
        return sentPackets;
    }
}
