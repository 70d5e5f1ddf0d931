package net.minecraft.network.chat;

/**
 * Stand-in for the game's PlayerChatMessage, written from this project's calls alone: a chat line a player
 * signed, with the text as they wrote it.
 */
public record PlayerChatMessage(String signedContent) {
    public String getSignedContent() {
        return signedContent;
    }
}
