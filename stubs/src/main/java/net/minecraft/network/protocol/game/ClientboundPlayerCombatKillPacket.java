package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundPlayerCombatKillPacket, written from this project's calls alone: the server
 * tells that a player died, and how.
 */
public record ClientboundPlayerCombatKillPacket(int playerId, Component message) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handlePlayerCombatKill(this);
    }
}
