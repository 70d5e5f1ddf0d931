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

    // --- the server's brand, as its brand payload named it (null before one came) ---
    protected String serverBrand;

    public String serverBrand() {
        return serverBrand;
    }

    // --- resource packs pushed by the server: accepted only when the server's policy allows ---
    protected net.minecraft.client.multiplayer.ServerData serverInfo;
    /** The packs accepted, by id. */
    public final java.util.List<java.util.UUID> acceptedPacks = new java.util.ArrayList<>();

    /** The server entry joined (the connect screen hands it over). */
    public void joined(net.minecraft.client.multiplayer.ServerData data) {
        serverInfo = data;
    }

    public void onResourcePackSend(net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket packet) {
        if (serverInfo != null && serverInfo.getResourcePackStatus() == ServerData.ServerPackStatus.ENABLED) acceptedPacks.add(packet.id());
    }
}
