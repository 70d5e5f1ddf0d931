package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the game's ServerboundInteractPacket, written from this project's calls alone (see stubs/README.md).
 * The client attacks an entity, by its id, sneaking or not.
 */
public class ServerboundInteractPacket implements Packet<ServerGamePacketListener> {
    private final int entityId;
    private final boolean usingSecondaryAction;

    public ServerboundInteractPacket(int entityId, boolean usingSecondaryAction) {
        this.entityId = entityId;
        this.usingSecondaryAction = usingSecondaryAction;
    }

    public static ServerboundInteractPacket attack(Entity entity, boolean usingSecondaryAction) {
        return new ServerboundInteractPacket(entity.getId(), usingSecondaryAction);
    }

    public int getEntityId() {
        return entityId;
    }

    public boolean isUsingSecondaryAction() {
        return usingSecondaryAction;
    }
}
