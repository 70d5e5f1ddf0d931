package net.minecraft.network.protocol.common;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundResourcePackPushPacket, written from this project's calls
 * alone: the server asks the client to load a resource pack.
 */
public record ClientboundResourcePackPushPacket(UUID id, String url, String hash, boolean required)
        implements Packet<ClientCommonPacketListenerImpl> {
    @Override
    public void handle(ClientCommonPacketListenerImpl listener) {
        listener.onResourcePackSend(this);
    }
}
