package net.minecraft.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for the game's Connection, written from this project's calls alone (see stubs/README.md).
 * There is no server: each packet sent is recorded.
 */
public class Connection {
    // Every packet sent, in order (a packet may be sent from another thread).
    private final List<Packet<?>> sent = new CopyOnWriteArrayList<>();

    public void send(Packet<?> packet) {
        send(packet, null, true);
    }

    /** Where every send ends (the mod's packet mixin hooks in here): the packet is recorded and reaches the server. */
    public void send(Packet<?> packet, io.netty.channel.ChannelFutureListener sendListener, boolean flush) {
        sent.add(packet);
        server.accept(packet);
    }

    /** The server's side, which hears each packet sent (the host plays it). */
    public static java.util.function.Consumer<Packet<?>> server = packet -> { };

    // --- packets in (host) ---
    // The listener that handles the packets the server sends.
    private PacketListener listener;

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    public PacketListener getPacketListener() {
        return listener;
    }

    /** Where every received packet arrives (the mod's packet mixin hooks in here): the listener handles it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void channelRead0(io.netty.channel.ChannelHandlerContext context, Packet<?> packet) {
        if (listener != null) ((Packet) packet).handle(listener);
    }

    /** Every packet sent so far, in order. */
    public List<Packet<?>> sent() {
        return sent;
    }

    // --- closing the connection (AutoDisconnectModule, PlayerDetectionModule, PlayerBypassModule) ---
    private net.minecraft.network.chat.Component disconnectedReason;

    /** Closes the connection with the reason shown to the player (the disconnected screen, back to the multiplayer menu). */
    public void disconnect(net.minecraft.network.chat.Component reason) {
        if (disconnectedReason != null) return;
        disconnectedReason = reason;
        if (listener instanceof net.minecraft.client.multiplayer.ClientPacketListener play) {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.invoker()
                .onPlayDisconnect(play, net.minecraft.client.Minecraft.getInstance());
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            mc.execute(() -> mc.setScreen(new net.minecraft.client.gui.screens.DisconnectedScreen(new net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen(
                new net.minecraft.client.gui.screens.TitleScreen()), net.minecraft.network.chat.Component.literal("Disconnected"), reason)));
        }
    }

    public boolean isOpen() {
        return disconnectedReason == null;
    }

    public net.minecraft.network.chat.Component getDisconnectedReason() {
        return disconnectedReason;
    }

    // --- joining again (ConnectScreen, AutoReconnectModule): the join opens the connection again ---
    public void reopen() {
        disconnectedReason = null;
    }

}
