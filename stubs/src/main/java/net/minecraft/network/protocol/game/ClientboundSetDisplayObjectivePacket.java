package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.DisplaySlot;

/**
 * Stand-in for the game's ClientboundSetDisplayObjectivePacket, written from this project's calls alone: the
 * server shows an objective in a display slot (the sidebar), or none.
 */
public record ClientboundSetDisplayObjectivePacket(DisplaySlot slot, String objectiveName) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetDisplayObjective(this);
    }
}
