package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's ClientboundPlayerPositionPacket, written from this project's calls alone (see
 * stubs/README.md): the server puts the player at a position and rotation.
 */
public record ClientboundPlayerPositionPacket(Vec3 position, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleMovePlayer(this);
    }
}
