package net.minecraft.network;

/**
 * Stand-in for the game's Connection, written from this project's calls alone (see stubs/README.md).
 */
public class Connection {

    private final java.util.List<net.minecraft.network.protocol.Packet<?>> sent = new java.util.ArrayList<>();

    /** Keeps the packet as sent. */
    public void send(net.minecraft.network.protocol.Packet<?> packet) {
        sent.add(packet);
    }

    public java.util.List<net.minecraft.network.protocol.Packet<?>> sent() {
        return sent;
    }
}
