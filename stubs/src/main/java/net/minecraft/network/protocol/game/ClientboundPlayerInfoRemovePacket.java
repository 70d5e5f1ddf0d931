package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundPlayerInfoRemovePacket, written from this project's calls alone: the
 * players that left the tab list.
 */
public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handlePlayerInfoRemove(this);
    }
}
