package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundSetScorePacket, written from this project's calls alone: a holder's score
 * under an objective, with the name it shows (empty for its own).
 */
public record ClientboundSetScorePacket(String owner, String objectiveName, int score, Optional<Component> display) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetScore(this);
    }
}
