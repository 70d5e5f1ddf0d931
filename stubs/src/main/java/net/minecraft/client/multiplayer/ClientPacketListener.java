package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;

/**
 * Stand-in for the game's ClientPacketListener, written from this project's calls alone (see stubs/README.md).
 */
public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    // --- chat out (host) ---
    public ClientPacketListener(Connection connection) {
        super(connection);
    }

    /** Sends a chat line as the player typed it. */
    public void sendChat(String message) {
        send(new ServerboundChatPacket(message));
    }

    /** Sends a command, given without its slash. */
    public void sendCommand(String command) {
        send(new ServerboundChatCommandPacket(command));
    }
}
