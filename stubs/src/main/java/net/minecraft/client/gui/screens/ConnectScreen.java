package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's ConnectScreen, written from this project's calls alone (see stubs/README.md).
 * Shown while connecting to a server.
 */
public class ConnectScreen extends Screen {
    public ConnectScreen() {
        super(Component.literal("Connecting"));
    }

    // --- joining a server (AutoReconnectModule) ---
    /** Where this screen is connecting to, once connect ran. */
    public net.minecraft.client.multiplayer.resolver.ServerAddress address;

    /** Opens the connect screen and starts joining the server (there is no server here: the player's connection opens again). */
    public static void connect(Screen parent, net.minecraft.client.Minecraft minecraft, net.minecraft.client.multiplayer.resolver.ServerAddress address,
                               net.minecraft.client.multiplayer.ServerData data, boolean quickPlay, net.minecraft.client.multiplayer.TransferState transfer) {
        ConnectScreen screen = new ConnectScreen();
        minecraft.gui.setScreen(screen);
        screen.connect(minecraft, address, data, transfer);
    }

    private void connect(net.minecraft.client.Minecraft minecraft, net.minecraft.client.multiplayer.resolver.ServerAddress address,
                         net.minecraft.client.multiplayer.ServerData data, net.minecraft.client.multiplayer.TransferState transfer) {
        this.address = address;
        minecraft.setCurrentServer(data);
        if (minecraft.getConnection() != null) minecraft.getConnection().joined(data);
        // There is no server: the join opens the player's connection again.
        if (minecraft.getConnection() != null) minecraft.getConnection().getConnection().reopen();
        // Play is ready: the Fabric API tells its join listeners (Session Stats, Server Larp's Auto Resume).
        if (minecraft.getConnection() != null) net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.invoker()
            .onPlayReady(minecraft.getConnection(), minecraft.getConnection()::send, minecraft);
    }
}
