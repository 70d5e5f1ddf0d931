package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundBundlePacket (packets handled together), written from this project's
 * calls alone.
 */
public class ClientboundBundlePacket implements net.minecraft.network.protocol.BundlePacket<ClientGamePacketListener> {
    private final List<Packet<?>> packets;

    public ClientboundBundlePacket(Iterable<Packet<?>> packets) {
        this.packets = new java.util.ArrayList<>();
        packets.forEach(this.packets::add);
    }

    public Iterable<Packet<?>> subPackets() {
        return packets;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleBundlePacket(this);
    }
}
