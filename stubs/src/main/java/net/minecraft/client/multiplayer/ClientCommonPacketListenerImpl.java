package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientCommonPacketListenerImpl, written from this project's calls alone (see
 * stubs/README.md).
 */
public abstract class ClientCommonPacketListenerImpl {
    protected final Connection connection;

    protected ClientCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public Connection getConnection() {
        return connection;
    }
}
