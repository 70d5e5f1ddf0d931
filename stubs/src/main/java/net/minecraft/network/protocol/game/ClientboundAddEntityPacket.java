package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.EntityType;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundAddEntityPacket, written from this project's calls alone (see stubs/README.md).
 */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final EntityType<?> type;
    private final double x;
    private final double y;
    private final double z;

    public ClientboundAddEntityPacket(int id, EntityType<?> type, double x, double y, double z) {
        this.id = id;
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getEntityId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
