package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ClientboundMoveEntityPacket, written from this project's calls alone (see stubs/README.md).
 * The server moves or turns an entity, named by its id.
 */
public abstract class ClientboundMoveEntityPacket implements Packet<ClientGamePacketListener> {
    protected final int entityId;
    protected final boolean onGround;
    protected final boolean hasRot;
    protected final boolean hasPos;

    protected ClientboundMoveEntityPacket(int entityId, boolean onGround, boolean hasRot, boolean hasPos) {
        this.entityId = entityId;
        this.onGround = onGround;
        this.hasRot = hasRot;
        this.hasPos = hasPos;
    }

    /** The entity the packet is about, or null when the level has none of that id. */
    public Entity getEntity(Level level) {
        return level.getEntity(entityId);
    }

    public boolean hasPosition() {
        return hasPos;
    }

    public boolean hasRotation() {
        return hasRot;
    }

    public boolean isOnGround() {
        return onGround;
    }

    protected VecDelta positionDelta = VecDelta.ZERO;

    public VecDelta getPositionDelta() {
        return positionDelta;
    }

    // --- the move as the game encodes it: 1/4096 of a block (BacktrackModule) ---
    public short getXa() {
        return (short) Math.round(positionDelta.x() * 4096);
    }

    public short getYa() {
        return (short) Math.round(positionDelta.y() * 4096);
    }

    public short getZa() {
        return (short) Math.round(positionDelta.z() * 4096);
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleMoveEntity(this);
    }

    // --- a move by a change of position, with no turn (the host's :move) ---
    public static class Pos extends ClientboundMoveEntityPacket {
        public Pos(int entityId, VecDelta delta, boolean onGround) {
            super(entityId, onGround, false, true);
            this.positionDelta = delta;
        }
    }
}
