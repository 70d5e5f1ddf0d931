package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundSetEquipmentPacket, written from this project's calls alone (see stubs/README.md).
 */
public class ClientboundSetEquipmentPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;

    public ClientboundSetEquipmentPacket(int entityId) {
        this.entityId = entityId;
    }

    public int getEntityId() {
        return entityId;
    }
}
