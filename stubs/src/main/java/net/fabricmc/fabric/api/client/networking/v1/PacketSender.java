package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the Fabric API's PacketSender, written from this project's calls alone: sends packets
 * to the server.
 */
public interface PacketSender {
    void sendPacket(Packet<?> packet);
}
