package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's ClientboundSetEntityMotionPacket, written from this project's calls alone (see
 * stubs/README.md): the server sets an entity's velocity.
 */
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final Vec3 movement;

    public ClientboundSetEntityMotionPacket(int id, Vec3 movement) {
        this.id = id;
        this.movement = movement;
    }

    public int getId() {
        return id;
    }

    public Vec3 getMovement() {
        return movement;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetEntityMotion(this);
    }
}
