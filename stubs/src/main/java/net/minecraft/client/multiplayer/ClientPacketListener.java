package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;

/**
 * Stand-in for the game's ClientPacketListener, written from this project's calls alone (see stubs/README.md).
 * Sends through its connection ({@code send}, {@code getConnection} are in {@link ClientCommonPacketListenerImpl}).
 */
public class ClientPacketListener extends ClientCommonPacketListenerImpl implements ClientGamePacketListener {
    public ClientPacketListener(Connection connection) {
        super(connection);
    }

    // --- chat out (host) ---
    /** Sends a chat line as the player typed it. */
    public void sendChat(String message) {
        send(new ServerboundChatPacket(message));
    }

    /** Sends a command, given without its slash. */
    public void sendCommand(String command) {
        send(new ServerboundChatCommandPacket(command));
    }
}
