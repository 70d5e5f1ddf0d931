package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's TransferState, written from this project's calls alone: the cookies carried
 * over when a server transfers the client to another.
 */
public record TransferState(Map<Identifier, byte[]> cookies, Map<UUID, Object> seenPlayers, boolean seenInsecureChatWarning) {
}
