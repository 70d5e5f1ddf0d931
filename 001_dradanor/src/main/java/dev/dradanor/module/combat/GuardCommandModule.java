package dev.dradanor.module.combat;

import dev.dradanor.DradaNor;
import dev.dradanor.manager.GuardLink;
import dev.dradanor.module.Category;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_239;
import net.minecraft.class_243;

/**
 * Sends .g orders to bodyguards over the guard link instead of chat, and
 * collects the status reports they send back.
 */
public class GuardCommandModule extends dev.dradanor.module.Module {
    private final StringSetting key = add(new StringSetting("Link Key", "Password shared with the guards' Link Key setting. Works between any computers and networks; use something long, since it protects commands run on the guards", ""));

    private final KeySetting rallyKey = add(new KeySetting("Rally Key", "Press to call every guard to you", -1));
    private final KeySetting hereKey = add(new KeySetting("Send Here Key", "Press to send every guard to the block you're looking at", -1));
    private final BoolSetting bringGuards = add(new BoolSetting("Bring Guards", "Guards on the link join whatever server you're on by themselves, and follow you when you switch", true));
    private final BoolSetting mirrorAura = add(new BoolSetting("Mirror Aura", "Guards use your Legit Aura and Aura settings (not keybinds or whether they're on), sent whenever you change them or a guard connects", true));
    private final NumberSetting joinSpacing = (NumberSetting) add(new NumberSetting("Join Spacing", "Seconds between guards joining, one at a time: servers turn away joins from the same IP that come close together (\"Connection throttled\"), and every turned away try restarts their wait", 6.0, 4.0, 30.0, 0.5))
        .visibleWhen(bringGuards::get);

    /** Age (ms) after which a guard's report counts as lost. */
    public static final long STATUS_LOST = 4000;

    /** A guard's last reported status. */
    public record GuardStatus(
        String name, float health, float maxHealth, float absorption,
        int totems, int pots, String state, String target,
        double x, double y, double z, long received
    ) {
        /** Milliseconds since this report arrived. */
        public long age() {
            return System.currentTimeMillis() - received;
        }
    }

    private final Map<String, GuardStatus> statuses = new ConcurrentHashMap<>();
    private final BotArena arena = new BotArena(this);
    private GuardLink.Server server;
    private String running = "";
    private String announced = "";
    private int announceTimer;
    private int joinTurn;
    private final Map<String, String> mirrored = new HashMap<>();
    private final Set<String> mirroredTo = new HashSet<>();
    private int mirrorTimer;

    public GuardCommandModule() {
        super("Guard Command", "Send bodyguards orders privately with .g, without using chat", Category.LEGIT);
    }

    @Override
    protected void onEnable() {
        sync();
    }

    @Override
    protected void onDisable() {
        arena.stop();
        stopServer();
    }

    @Override
    public void onTick() {
        sync();
        statuses.values().removeIf(s -> s.age() > STATUS_GONE);
        arena.tick();
        announceServer();
        mirrorAura();
    }

    /**
     * Pushes your Legit Aura and Aura settings to every guard whenever they
     * change, or a new guard has just connected: the settings themselves, not
     * their keybinds or on/off.
     */
    private void mirrorAura() {
        if (!mirrorAura.get() || server == null) return;
        if (++mirrorTimer < 20) return;
        mirrorTimer = 0;

        // Settings only land on a connected guard's module, so a guard that
        // connects after a change missed everything up to it: re-send the lot.
        Set<String> names = new HashSet<>(server.names());
        boolean newcomer = !mirroredTo.containsAll(names);
        mirroredTo.retainAll(names);
        mirroredTo.addAll(names);
        if (names.isEmpty()) return;

        for (Class<? extends dev.dradanor.module.Module> klass : GuardConfig.MIRRORED) {
            dev.dradanor.module.Module module = DradaNor.getModules().get(klass);
            String packed = GuardConfig.encode(module);
            if (!newcomer && packed.equals(mirrored.get(module.getName()))) continue;
            // Remember only what someone actually received.
            if (server.send("cfg " + packed) > 0) mirrored.put(module.getName(), packed);
        }
    }

    /**
     * Sends each guard to the server you are on, one at a time with Join
     * Spacing between them.
     *
     * <p>The spacing is what lets several guards join at once: servers turn
     * away sockets from one IP that arrive close together ("Connection
     * throttled"), and a turned away try restarts the server's wait, so
     * sending everyone at once gets everyone turned away.
     */
    private void announceServer() {
        if (!bringGuards.get() || server == null) return;
        if (mc.method_1542() || mc.method_1558() == null || mc.method_1562() == null) return;

        String address = mc.method_1558().field_3761.trim();
        if (address.isEmpty()) return;
        int spacing = (int) Math.ceil(joinSpacing.get() * 20);

        // A new server means everyone still has to be brought over.
        if (!address.equals(announced)) {
            announced = address;
            announceTimer = spacing;
            joinTurn = 0;
        }
        // Wait out the spacing before sending the next guard.
        if (--announceTimer > 0) return;

        List<String> pending = new ArrayList<>();
        for (String name : server.names()) {
            if (mc.method_1562().method_2874(name) == null && !pending.contains(name)) pending.add(name);
        }
        if (pending.isEmpty()) {
            announceTimer = 20;
            return;
        }
        pending.sort(String.CASE_INSENSITIVE_ORDER);
        server.sendTo(pending.get(joinTurn++ % pending.size()), "join " + address);
        announceTimer = spacing;
    }

    /** The arena matches this module's guards can run. */
    public BotArena arena() {
        return arena;
    }

    @Override
    public void onKey(int keyCode) {
        if (rallyKey.is(keyCode)) command("rally");
        else if (hereKey.is(keyCode)) command("here");
    }

    /**
     * Every guard heard from lately, sorted by name.
     *
     * <p>Empty while this module is off or no guard has reported.
     *
     * @return every guard heard from recently, connected or not
     */
    public List<GuardStatus> guards() {
        if (!isEnabled() || statuses.isEmpty()) return List.of();

        List<GuardStatus> out = new ArrayList<>(statuses.values());
        out.sort(Comparator.comparing(GuardStatus::name, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    /**
     * Records a guard's status report: tab-separated health, max health,
     * absorption, totems, pots, state, target and position.
     */
    private void noteStatus(String name, String report) {
        try {
            String[] f = report.split("\t", -1);
            statuses.put(name, new GuardStatus(name,
                Float.parseFloat(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]),
                Integer.parseInt(f[3]), Integer.parseInt(f[4]), f[5], f[6],
                Double.parseDouble(f[7]), Double.parseDouble(f[8]), Double.parseDouble(f[9]),
                System.currentTimeMillis()
            ));
        } catch (RuntimeException e) {
            // A malformed report is skipped.
            DradaNor.LOGGER.debug("Bad status from guard {}", name, e);
        }
    }

    private void sync() {
        String wanted = key.get();
        if (wanted.equals(running)) return;
        stopServer();
        if (key.get().isBlank()) return;
        running = wanted;
        server = new GuardLink.Server(key.get(),
            event -> mc.execute(() -> ChatUtil.info(event)),
            this::noteStatus);
    }

    private void stopServer() {
        if (server != null) server.stop();
        server = null;
        running = "";
        announced = "";
        mirrored.clear();
        mirroredTo.clear();
        statuses.clear();
    }

    /**
     * Turns location orders into absolute coordinates, which is the only kind
     * that means anything on another guard's client.
     *
     * @return the order to send, or null if there is nothing to send ("here"
     *     with no block in sight, or "ffa" with fewer than two guards)
     */
    private String placed(String order) {
        String lowered = order.toLowerCase(Locale.ROOT);
        if (mc.field_1724 == null) return order;

        if (lowered.equals("rally") || lowered.equals("r")) {
            return "rally " + coordinates(mc.field_1724.method_73189());
        }
        if (lowered.equals("ffa")) {
            // Pair up every guard that has reported in.
            List<String> names = new ArrayList<>();
            for (GuardStatus g : guards()) names.add(g.name());
            // A free-for-all needs at least two guards.
            return names.size() < 2 ? null : "ffa " + String.join(",", names);
        }
        if (lowered.equals("crowd")) {
            return "crowd " + coordinates(mc.field_1724.method_73189());
        }
        if (lowered.equals("here")) {
            class_239 hit = mc.field_1724.method_5745(LOOK_RANGE, 1f, false);
            if (hit.method_17783() != class_239.class_240.field_1332) return null;
            return "goto " + coordinates(hit.method_17784());
        }
        return order;
    }

    private static String coordinates(class_243 pos) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", pos.field_1352, pos.field_1351, pos.field_1350);
    }

    /**
     * Sends an order straight to the guards, without the chat output of
     * {@link #command}.
     *
     * @return how many guards got it, or 0 if nothing could
     */
    int sendToGuards(String order) {
        if (!isEnabled()) return 0;
        sync();
        return server == null ? 0 : server.send(order);
    }

    /**
     * Runs the .g arena command: starts a match, or with "stop", "end" or
     * "off" ends the one in progress.
     */
    private void arenaCommand(String[] parts) {
        String usage = "Usage: .g arena [first to] [radius], or .g arena stop";
        if (parts.length > 1 && (parts[1].equalsIgnoreCase("stop")
            || parts[1].equalsIgnoreCase("end") || parts[1].equalsIgnoreCase("off"))) {
            if (arena.phase() == BotArena.Phase.OFF) {
                ChatUtil.info("No arena match is running");
            } else {
                arena.stop();
                ChatUtil.info("Stopped the arena match");
            }
            return;
        }
        if (arena.phase() != BotArena.Phase.OFF) {
            ChatUtil.info("A match is already running. Stop it with .g arena stop");
            return;
        }
        int first = DEFAULT_ROUNDS;
        double radius = DEFAULT_ARENA_RADIUS;
        try {
            if (parts.length > 1) first = Integer.parseInt(parts[1]);
            if (parts.length > 2) radius = Double.parseDouble(parts[2]);
        } catch (NumberFormatException e) {
            ChatUtil.info(usage);
            return;
        }
        if (first < 1 || radius < 2 || radius > 64) {
            ChatUtil.info(usage + " (first to 1 or more, radius 2 to 64)");
            return;
        }
        arena.start(first, radius);
    }

    /**
     * Runs a .g command: sends the order to the guards and says so in chat.
     *
     * <p>Location orders such as "rally" and "here" are turned into
     * coordinates on this client before they are sent.
     */
    public void command(String order) {
        if (!isEnabled()) {
            ChatUtil.info("Turn on the Guard Command module first");
            return;
        }
        sync();
        if (server == null) {
            ChatUtil.info("Set a Link Key in Guard Command first");
            return;
        }
        if (order.isEmpty()) {
            ChatUtil.info("Usage: .g <order>, like .g pause, .g say /leave or .g off legit pot");
            return;
        }

        String[] parts = order.split("\\s+");
        switch (parts[0].toLowerCase(Locale.ROOT)) {
            case "arena" -> {
                arenaCommand(parts);
                return;
            }
            case "bet" -> {
                arena.bet(parts);
                return;
            }
            // Module toggles go out under the module's real name; the guard
            // modules themselves can't be changed over the link.
            case "on", "off", "enable", "disable", "toggle" -> {
                dev.dradanor.module.Module about = GuardConfig.find(
                    order.substring(parts[0].length()).trim());
                if (about == null || about instanceof BodyguardModule || about instanceof GuardCommandModule) {
                    ChatUtil.info(about == null
                        ? "No module called \"" + order.substring(parts[0].length()).trim()
                            + "\". Like: .g off legit pot"
                        : about.getName() + " can't be changed from the link");
                    return;
                }
                order = parts[0].toLowerCase(Locale.ROOT) + " " + about.getName();
            }
        }

        String words = placed(order);
        if (words == null) {
            ChatUtil.info(order.equalsIgnoreCase("ffa") ? "FFA needs at least 2 connected guards" : "Look at a block within " + (int) LOOK_RANGE + " blocks first");
            return;
        }

        int sent = server.send(words);
        if (sent == 0) {
            // Hold the order for guards that connect shortly.
            server.sendWhenConnected(words);
            ChatUtil.info("No guards are connected, relinking: guards that connect in the next 15s get the order");
        }
        else ChatUtil.info("Sent to " + sent + (sent == 1 ? " guard" : " guards"));
    }

    /** How far {@code .g here} reaches to find a block to send the guards to. */
    private static final double LOOK_RANGE = 128;

    /** Rounds to first when {@code .g arena} is given none. */
    private static final int DEFAULT_ROUNDS = 3;

    /** Arena radius when {@code .g arena} is given none. */
    private static final double DEFAULT_ARENA_RADIUS = 6;

    /** How long (ms) a report is kept without being refreshed. */
    private static final long STATUS_GONE = 30_000;
}
