package net.minecraft.client.multiplayer;

/**
 * Stand-in for the game's ClientPacketListener, written from this project's calls alone (see stubs/README.md).
 */
public class ClientPacketListener {

    private final net.minecraft.network.Connection connection = new net.minecraft.network.Connection();

    public net.minecraft.network.Connection getConnection() {
        return connection;
    }

    public void send(net.minecraft.network.protocol.Packet<?> packet) {
        connection.send(packet);
    }
}
