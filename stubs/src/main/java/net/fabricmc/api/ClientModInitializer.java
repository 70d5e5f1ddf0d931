package net.fabricmc.api;

/**
 * Stand-in for the Fabric Loader's ClientModInitializer, written from this project's calls alone
 * (see stubs/README.md): the {@code client} entrypoint the host calls once the client is built.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
