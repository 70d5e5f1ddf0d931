package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundDisconnectPacket, written from this project's calls alone (see stubs/README.md): the server ends the connection.
 */
public record ClientboundDisconnectPacket(net.minecraft.network.chat.Component reason) implements Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
    @Override
    public void handle(net.minecraft.network.protocol.game.ClientGamePacketListener listener) {
        listener.handleDisconnect(this);
    }
}
