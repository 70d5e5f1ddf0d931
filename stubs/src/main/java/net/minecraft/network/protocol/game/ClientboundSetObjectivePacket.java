package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundSetObjectivePacket, written from this project's calls alone: the server adds
 * a scoreboard objective, with the title it shows.
 */
public record ClientboundSetObjectivePacket(String objectiveName, Component displayName) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAddObjective(this);
    }
}
