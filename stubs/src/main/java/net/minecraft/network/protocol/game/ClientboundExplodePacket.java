package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's ClientboundExplodePacket, written from this project's calls alone (see
 * stubs/README.md): an explosion, and the push it gives the player (if any).
 */
public record ClientboundExplodePacket(Vec3 center, float radius, Optional<Vec3> playerKnockback)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleExplosion(this);
    }
}
