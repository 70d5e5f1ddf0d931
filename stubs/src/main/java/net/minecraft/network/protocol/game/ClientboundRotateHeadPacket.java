package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ClientboundRotateHeadPacket, written from this project's calls alone (see stubs/README.md).
 * The server turns an entity's head, named by its id.
 */
public class ClientboundRotateHeadPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final byte yHeadRot;

    public ClientboundRotateHeadPacket(int entityId, byte yHeadRot) {
        this.entityId = entityId;
        this.yHeadRot = yHeadRot;
    }

    /** The entity the packet is about, or null when the level has none of that id. */
    public Entity getEntity(Level level) {
        return level.getEntity(entityId);
    }

    /** The head's yaw in degrees. */
    public float getYHeadRot() {
        return yHeadRot * 360.0F / 256.0F;
    }
}
