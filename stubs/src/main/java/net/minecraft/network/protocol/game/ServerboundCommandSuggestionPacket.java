package net.minecraft.network.protocol.game;

/**
 * Stand-in for the game's ServerboundCommandSuggestionPacket, written from this project's calls alone: asks the
 * server to complete a partly typed command, under a request id.
 */
public final class ServerboundCommandSuggestionPacket implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ServerGamePacketListener> {
    private final int id;
    private final String command;

    public ServerboundCommandSuggestionPacket(int id, String command) {
        this.id = id;
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
