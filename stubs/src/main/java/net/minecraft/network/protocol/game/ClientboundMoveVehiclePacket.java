package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's ClientboundMoveVehiclePacket, written from this project's calls alone (see
 * stubs/README.md): the server puts the vehicle the player drives where it says.
 */
public record ClientboundMoveVehiclePacket(Vec3 position, float yRot, float xRot) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleMoveVehicle(this);
    }
}
