package dev.dradanor.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradanor.DradaNor;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * A connection to the Discord client running on this computer, through its local IPC socket
 * ({@code discord-ipc-0} to {@code -9} in the runtime or temp folder). Frames are an opcode and a
 * length (little-endian ints) followed by JSON. Where no Discord client runs, {@link #connect} says
 * so in the log once and returns null.
 */
public final class DiscordIpc {
    private static final int HANDSHAKE = 0, FRAME = 1, CLOSE = 2, PING = 3, PONG = 4;
    private static volatile boolean toldMissing;

    /** Discord answered a command with an error (a card it won't show). */
    public static final class RefusedException extends Exception {
        public RefusedException(String message) {
            super(message);
        }
    }

    private final SocketChannel channel;

    private DiscordIpc(SocketChannel channel) {
        this.channel = channel;
    }

    /** Connects and says hello as the application; null when no Discord client is running. */
    public static DiscordIpc connect(String applicationId) throws IOException {
        for (int i = 0; i < 10; i++) {
            Path socket = folder().resolve("discord-ipc-" + i);
            if (!Files.exists(socket)) continue;
            SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
            try {
                channel.connect(UnixDomainSocketAddress.of(socket));
            } catch (IOException refused) {
                channel.close();
                continue;
            }
            DiscordIpc ipc = new DiscordIpc(channel);
            JsonObject hello = new JsonObject();
            hello.addProperty("v", 1);
            hello.addProperty("client_id", applicationId);
            try {
                ipc.write(HANDSHAKE, hello);
                JsonObject ready = ipc.read();
                if (!"READY".equals(string(ready, "evt"))) throw new IOException("Discord did not accept the handshake: " + ready);
            } catch (IOException e) {
                ipc.close();
                throw e;
            }
            toldMissing = false;
            return ipc;
        }
        if (!toldMissing) {
            toldMissing = true;
            DradaNor.LOGGER.info("Discord Presence: no Discord client is running; trying again later");
        }
        return null;
    }

    /** Sets the activity card; null clears it. */
    public void setActivity(JsonObject activity) throws IOException, RefusedException {
        JsonObject args = new JsonObject();
        args.addProperty("pid", ProcessHandle.current().pid());
        if (activity != null) args.add("activity", activity);
        JsonObject command = new JsonObject();
        command.addProperty("cmd", "SET_ACTIVITY");
        command.add("args", args);
        command.addProperty("nonce", UUID.randomUUID().toString());
        write(FRAME, command);
        JsonObject answer = read();
        if ("ERROR".equals(string(answer, "evt"))) throw new RefusedException(String.valueOf(answer.get("data")));
    }

    /** Answers pings and reads what Discord sent meanwhile; throws when the connection is gone. */
    public void poll() throws IOException {
        channel.configureBlocking(false);
        try {
            ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            int got = channel.read(header);
            if (got < 0) throw new IOException("Discord closed the connection");
            if (got == 0) return;
            channel.configureBlocking(true);
            readBody(header);
        } finally {
            channel.configureBlocking(true);
        }
    }

    public void close() {
        try {
            if (channel.isOpen()) write(CLOSE, new JsonObject());
        } catch (IOException ignored) {
            // closing anyway
        }
        try {
            channel.close();
        } catch (IOException ignored) {
            // nothing left to do
        }
    }

    private static Path folder() {
        for (String name : new String[]{"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
            String value = System.getenv(name);
            if (value != null && !value.isBlank()) return Path.of(value);
        }
        return Path.of("/tmp");
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : null;
    }

    private void write(int opcode, JsonObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(opcode).putInt(body.length).put(body).flip();
        while (frame.hasRemaining()) channel.write(frame);
    }

    /** Reads frames until one that is not a ping; returns its JSON. */
    private JsonObject read() throws IOException {
        while (true) {
            ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            JsonObject json = readBody(header);
            if (json != null) return json;
        }
    }

    /** Finishes reading a frame whose header is (partly) in the buffer; null for a ping it answered. */
    private JsonObject readBody(ByteBuffer header) throws IOException {
        fill(header);
        header.flip();
        int opcode = header.getInt();
        int length = header.getInt();
        if (length < 0 || length > 1 << 20) throw new IOException("bad frame length " + length);
        ByteBuffer body = ByteBuffer.allocate(length);
        fill(body);
        JsonObject json = JsonParser.parseString(new String(body.array(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (opcode == CLOSE) throw new IOException("Discord closed the connection: " + json);
        if (opcode == PING) {
            write(PONG, json);
            return null;
        }
        return json;
    }

    private void fill(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) throw new IOException("Discord closed the connection");
        }
    }
}
