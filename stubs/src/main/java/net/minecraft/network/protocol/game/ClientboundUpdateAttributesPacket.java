package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundUpdateAttributesPacket, written from this project's calls alone: a packet ServerLarpModule
 * tells apart by its kind.
 */
public record ClientboundUpdateAttributesPacket(int entityId) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
    public int getEntityId() {
        return entityId;
    }
}
