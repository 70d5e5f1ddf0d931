package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundDamageEventPacket, written from this project's calls alone: an entity took
 * damage, and the entity that caused it (-1: none).
 */
public record ClientboundDamageEventPacket(int entityId, int sourceCauseId) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleDamageEvent(this);
    }
}
