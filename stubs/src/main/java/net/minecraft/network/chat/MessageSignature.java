package net.minecraft.network.chat;

/**
 * Stand-in for the game's MessageSignature, written from this project's calls alone: a chat message's
 * signature bytes.
 */
public record MessageSignature(byte[] bytes) {
}
