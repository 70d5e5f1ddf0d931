package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's ClientboundGameEventPacket, written from this project's calls alone (see stubs/README.md):
 * a change in the game the server tells of, with a number; here only the player's game mode changing (the number is the
 * mode's place in {@link net.minecraft.world.level.GameType}).
 */
public record ClientboundGameEventPacket(Type event, float param) implements Packet<ClientGamePacketListener> {
    public enum Type { CHANGE_GAME_MODE }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleGameEvent(this);
    }
}
