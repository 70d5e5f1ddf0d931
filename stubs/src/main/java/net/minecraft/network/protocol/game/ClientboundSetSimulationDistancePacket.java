package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundSetSimulationDistancePacket, written from this project's calls alone (see
 * stubs/README.md): how many chunks around the player the server ticks.
 */
public record ClientboundSetSimulationDistancePacket(int simulationDistance) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetSimulationDistance(this);
    }
}
