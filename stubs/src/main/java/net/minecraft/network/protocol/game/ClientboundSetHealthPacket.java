package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ClientboundSetHealthPacket, written from this project's calls alone: the player's
 * health and food as the server has them.
 */
public record ClientboundSetHealthPacket(float health, int food, float saturation) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetHealth(this);
    }
}
