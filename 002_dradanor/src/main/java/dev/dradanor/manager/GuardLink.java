package dev.dradanor.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The link between a commander and its bodyguards, on this machine's loopback. Guards connect to the
 * commander's port (made from the link key) and say {@code hello <name> <key>}; after that each line
 * they send is a {@code status <report>} or an event to show.
 * Each line the commander sends them is an order.
 */
public final class GuardLink {
    private GuardLink() {
    }

    static int port(String key) {
        return 30000 + Math.floorMod(key.hashCode(), 10000);
    }

    /** The commander's side: accepts guards and sends them orders. */
    public static final class Server {
        /** How long (ms) an order waits for a guard to connect. */
        private static final long HOLD = 15_000;

        private final String key;
        private final Consumer<String> events;
        private final BiConsumer<String, String> status;
        private final Map<String, PrintWriter> guards = new ConcurrentHashMap<>();
        private final List<String> held = new ArrayList<>();
        private long heldUntil;
        private volatile boolean running = true;
        private ServerSocket socket;

        public Server(String key, Consumer<String> events, BiConsumer<String, String> status) {
            this.key = key;
            this.events = events;
            this.status = status;
            try {
                socket = new ServerSocket(port(key), 8, InetAddress.getLoopbackAddress());
                Thread thread = new Thread(this::accept, "dradanor guard link");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                events.accept("Guard link can't listen: " + e.getMessage());
            }
        }

        private void accept() {
            while (running) {
                try {
                    Socket guard = socket.accept();
                    Thread reader = new Thread(() -> serve(guard), "dradanor guard");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        private void serve(Socket guard) {
            String name = null;
            try (guard; BufferedReader in = new BufferedReader(new InputStreamReader(guard.getInputStream(), StandardCharsets.UTF_8))) {
                String[] hello = String.valueOf(in.readLine()).split(" ", 3);
                if (hello.length < 3 || !hello[0].equals("hello") || !hello[2].equals(key)) return;
                name = hello[1];
                PrintWriter out = new PrintWriter(guard.getOutputStream(), true, StandardCharsets.UTF_8);
                guards.put(name, out);
                events.accept(name + " connected");
                synchronized (held) {
                    if (System.currentTimeMillis() < heldUntil) held.forEach(out::println);
                }
                String line;
                while (running && (line = in.readLine()) != null) {
                    if (line.startsWith("status ")) status.accept(name, line.substring(7));
                    else events.accept(name + ": " + line);
                }
            } catch (IOException ignored) {
                // the guard went away
            } finally {
                if (name != null && guards.remove(name) != null && running) events.accept(name + " disconnected");
            }
        }

        /** The names of the connected guards. */
        public List<String> names() {
            return new ArrayList<>(guards.keySet());
        }

        /** Sends to every connected guard; returns how many got it. */
        public int send(String order) {
            int sent = 0;
            for (PrintWriter out : guards.values()) {
                out.println(order);
                sent++;
            }
            return sent;
        }

        public boolean sendTo(String name, String order) {
            PrintWriter out = guards.get(name);
            if (out != null) out.println(order);
            return out != null;
        }

        /** Keeps the order for guards that connect in the next 15 seconds. */
        public void sendWhenConnected(String order) {
            synchronized (held) {
                if (System.currentTimeMillis() >= heldUntil) held.clear();
                held.add(order);
                heldUntil = System.currentTimeMillis() + HOLD;
            }
        }

        public void stop() {
            running = false;
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            guards.clear();
        }
    }

    /** The guard's side: connects to the commander's link, says hello, hands on each order and sends reports. */
    public static final class Client {
        /** How long (ms) connecting may take. */
        private static final int CONNECT_WAIT = 3000;

        private final Socket socket = new Socket();
        private volatile PrintWriter out;
        private volatile boolean open = true;

        public Client(String name, String key, Consumer<String> orders) {
            Thread thread = new Thread(() -> run(name, key, orders), "dradanor guard link");
            thread.setDaemon(true);
            thread.start();
        }

        private void run(String name, String key, Consumer<String> orders) {
            try (socket) {
                socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port(key)), CONNECT_WAIT);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
                out.println("hello " + name + " " + key);
                for (String order; (order = in.readLine()) != null; ) orders.accept(order);
            } catch (IOException ignored) {
                // no commander listening, or it went away
            } finally {
                // a wrong key ends here too: the commander closes the link after the hello
                open = false;
            }
        }

        /** Whether the link is connecting or connected. */
        public boolean open() {
            return open;
        }

        /** Sends a line to the commander, once connected. */
        public void send(String line) {
            PrintWriter writer = out;
            if (writer != null) writer.println(line);
        }

        public void stop() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
