package dev.dradanor.manager;

import dev.dradanor.DradaNor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The Client Sync link: one room per game server address, shared by the clients of this machine.
 * The first client in a room listens on a loopback port made from the address and passes each line
 * on to the others; the others connect to it. Files go through a folder all of them read. With no
 * other client there the link just has no peers.
 */
public class PeerLink {
    /** The longest message the link carries. */
    private static final int MAX_MESSAGE = 32 * 1024;

    private final String server;
    private final Consumer<String> receiver;
    private final List<PrintWriter> peers = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;
    private volatile ServerSocket hub;
    private volatile Socket socket;
    private volatile PrintWriter out;

    public PeerLink(String server, Consumer<String> receiver) {
        this.server = server;
        this.receiver = receiver;
        Thread thread = new Thread(this::open, "dradanor peer link");
        thread.setDaemon(true);
        thread.start();
    }

    public String server() {
        return server;
    }

    private int port() {
        return 40000 + Math.floorMod(server.hashCode(), 20000);
    }

    /** Joins the room's hub, or becomes it when nobody is there; again whenever the hub goes. */
    private void open() {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        while (running) {
            try {
                Socket s = new Socket(loopback, port());
                socket = s;
                out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
                read(s, null);
            } catch (IOException notThere) {
                try (ServerSocket listening = new ServerSocket(port(), 8, loopback)) {
                    hub = listening;
                    while (running) {
                        Socket peer = listening.accept();
                        Thread reader = new Thread(() -> servePeer(peer), "dradanor peer");
                        reader.setDaemon(true);
                        reader.start();
                    }
                } catch (IOException e) {
                    if (running) DradaNor.LOGGER.debug("Client Sync link closed", e);
                }
            }
        }
    }

    private void servePeer(Socket peer) {
        try {
            PrintWriter writer = new PrintWriter(peer.getOutputStream(), true, StandardCharsets.UTF_8);
            peers.add(writer);
            read(peer, writer);
        } catch (IOException ignored) {
            // the peer went away
        }
    }

    /** Hands each line to the receiver; the hub also passes it to every other peer. */
    private void read(Socket s, PrintWriter from) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while (running && (line = in.readLine()) != null) {
                if (from != null) for (PrintWriter p : peers) if (p != from) p.println(line);
                receiver.accept(line);
            }
        } finally {
            if (from != null) peers.remove(from);
            if (s == socket) out = null;
        }
    }

    /** Connected to a hub, or the hub with someone connected. */
    public boolean connected() {
        return out != null || !peers.isEmpty();
    }

    public boolean fits(String message) {
        return message.length() <= MAX_MESSAGE;
    }

    public void send(String message) {
        if (!fits(message) || message.indexOf('\n') >= 0) return;
        PrintWriter o = out;
        if (o != null) o.println(message);
        for (PrintWriter p : peers) p.println(message);
    }

    /** Lines keep their order on the link, so this is a plain send. */
    public void sendInOrder(String message) {
        send(message);
    }

    private static Path files() {
        return FabricLoader.getInstance().getGameDir().resolve("dradanor").resolve("peer-files");
    }

    public void uploadFile(String sha256, byte[] data) throws IOException {
        Files.createDirectories(files());
        Files.write(files().resolve(sha256), data);
    }

    /** The shared file with that hash, or null when nobody shared it. */
    public byte[] downloadFile(String sha256) throws IOException {
        Path file = files().resolve(sha256);
        return Files.exists(file) ? Files.readAllBytes(file) : null;
    }

    public void stop() {
        running = false;
        try {
            if (hub != null) hub.close();
            if (socket != null) socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        out = null;
        peers.clear();
    }
}
