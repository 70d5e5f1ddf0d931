package net.minecraft.client.multiplayer;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Stand-in for the game's ProfileKeyPairManager, written from this project's calls alone: the chat
 * signing keys of the profile ({@link #MISSING} has none).
 */
public interface ProfileKeyPairManager {
    ProfileKeyPairManager MISSING = () -> CompletableFuture.completedFuture(Optional.empty());

    CompletableFuture<Optional<Object>> prepareKeyPair();
}
