package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundSetTimePacket, written from this project's calls alone (see
 * stubs/README.md): the server's game time and time of day, sent every second, and whether the day moves on.
 */
public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean tickDayTime) implements Packet<ClientGamePacketListener> {

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetTime(this);
    }
}
