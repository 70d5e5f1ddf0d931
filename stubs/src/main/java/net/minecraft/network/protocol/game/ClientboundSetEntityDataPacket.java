package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundSetEntityDataPacket, written from this project's calls alone (see stubs/README.md):
 * new values of an entity's data.
 */
public record ClientboundSetEntityDataPacket(int id, java.util.List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> packedItems)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetEntityData(this);
    }
}
