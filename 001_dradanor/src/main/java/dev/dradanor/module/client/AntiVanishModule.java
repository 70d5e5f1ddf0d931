package dev.dradanor.module.client;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.module.Category;
import dev.dradanor.module.hud.StaffListModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.DonutStaff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.class_1109;
import net.minecraft.class_1657;
import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2639;
import net.minecraft.class_2703;
import net.minecraft.class_2805;
import net.minecraft.class_329;
import net.minecraft.class_3417;
import net.minecraft.class_640;
import net.minecraft.class_7439;
import net.minecraft.class_7828;

public class AntiVanishModule extends dev.dradanor.module.Module {

    public enum Who {
        STAFF_ON_DONUT, STAFF, EVERYONE
    }

    /** What a usable player name looks like. */
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]{3,16}");

    /** The query id for our own probes, so their responses are recognised and eaten. */
    private static final int PROBE_ID = 2047934464;

    /** Ticks after joining during which nobody counts as having vanished. */
    private static final int SETTLE = 60;

    /** Ticks a sighting of a player still counts as recent. */
    private static final int SEEN_FOR = 12_000;

    private final EnumSetting<Who> who = add(new EnumSetting<>("Watch",
            "Whose vanishing to report: staff only on DonutSMP (everyone elsewhere), staff only everywhere, or everyone",
            Who.STAFF_ON_DONUT));
    private final StringSetting staffNames = add(new StringSetting("Staff Names",
            "More names that count as staff, comma separated; anyone with a staff rank, or on DonutSMP a purple or green star, in the tab list counts already", ""));
    private final BoolSetting spectator = add(new BoolSetting("Spectator Alerts",
            "Say when someone switches into or out of spectator mode", true));
    private final BoolSetting vanish = add(new BoolSetting("Vanish Alerts",
            "Say when someone is hidden from the tab list but still here (vanished)", true));
    private final BoolSetting invisible = add(new BoolSetting("Invisible Alerts",
            "Say when someone you're watching for is invisible near you", true));
    private final NumberSetting watchDistance = add(new NumberSetting("Watch Distance",
            "Within this many blocks of you counts as watching you", 64.0, 16.0, 160.0, 4.0));

    private final BoolSetting probe = add(new BoolSetting("Find Hidden",
            "Quietly ask the server which names /msg can tab-complete; ones not in your tab list are online but hidden (or on another shard)", true));
    private final NumberSetting probeEvery = (NumberSetting) add(new NumberSetting("Find Every",
            "Seconds between those checks", 10.0, 5.0, 120.0, 5.0)).visibleWhen(probe::get);
    private final StringSetting probeCommand = (StringSetting) add(new StringSetting("Find Command",
            "The command whose names are checked; auto uses minecraft:msg on DonutSMP and msg elsewhere", "auto"))
            .visibleWhen(probe::get);

    private final BoolSetting title = add(new BoolSetting("Title",
            "Show it big on screen when someone was watching you", true));
    private final BoolSetting sound = add(new BoolSetting("Sound", "A ping with each alert", true));
    private final ButtonSetting report = add(new ButtonSetting("Who's Watching",
            "Lists who's in spectator, vanished or hidden right now",
            this::report));

    private final Map<UUID, String> names = new HashMap<>();
    private final Map<UUID, class_1934> modes = new HashMap<>();
    private final Map<UUID, Seen> lastSeen = new HashMap<>();
    /** UUID to the tick they were removed from the tab list. */
    private final Map<UUID, Integer> leaving = new HashMap<>();
    private final Set<UUID> vanished = new HashSet<>();
    /** Left the tab list without a server leave message; could be a logout or a hidden /vanish. */
    private final Set<UUID> maybeVanished = new HashSet<>();
    private final Map<UUID, Return> returning = new HashMap<>();
    private final List<Line> recentChat = new ArrayList<>();
    private final Set<String> hidden = new HashSet<>();
    private final Map<UUID, Integer> invisibleSaid = new HashMap<>();
    private boolean leaveMessages;
    private int ticks;
    private int nextProbe = 100;
    private int settledAt;

    private Object connection;
    private Object level;

    private record Seen(class_243 pos, int tick) { }
    private record Return(String how, Seen before, int since) { }
    private record Line(String text, int tick) { }

    public AntiVanishModule() {
        super("Anti Vanish",
                "Tells you when staff go into spectator or vanish, and when they were watching you (built for DonutSMP)",
                Category.MISC);
    }

    @Override
    protected void onEnable() {
        reset(true);
    }

    private void reset(boolean server) {
        names.clear();
        modes.clear();
        lastSeen.clear();
        leaving.clear();
        vanished.clear();
        maybeVanished.clear();
        returning.clear();
        hidden.clear();
        invisibleSaid.clear();
        bodySaid.clear();
        if (server) {
            recentChat.clear();
            leaveMessages = false;
        }
        settledAt = ticks + SETTLE;
        nextProbe = ticks + SETTLE + 40;
        if (mc.method_1562() != null) {
            for (class_640 info : mc.method_1562().method_2880()) {
                names.put(info.method_2966().id(), info.method_2966().name());
                modes.put(info.method_2966().id(), info.method_2958());
            }
        }
    }

    @Override
    public String getInfo() {
        int spec = 0;
        for (Map.Entry<UUID, class_1934> e : modes.entrySet()) {
            if (e.getValue() == class_1934.field_9219 && !isMe(e.getKey()) && watched(e.getKey())) {
                spec++;
            }
        }
        int unseen = vanished.size() + hidden.size();
        if (spec == 0 && unseen == 0) {
            return DonutStaff.onDonut() ? "Donut" : null;
        }
        return (spec > 0 ? spec + " spec" : "")
                + (spec > 0 && unseen > 0 ? ", " : "")
                + (unseen > 0 ? unseen + " hidden" : "");
    }

    private boolean staffOnly() {
        return switch (who.get()) {
            case STAFF_ON_DONUT -> DonutStaff.onDonut();
            case STAFF -> true;
            case EVERYONE -> false;
        };
    }

    /**
     * Staff if on the user's own list, a known rank on DonutSMP, or a staff rank in the tab list.
     */
    private boolean isStaff(String name, UUID id) {
        if (DonutStaff.listed(name, staffNames.get())) {
            return true;
        }
        if (DonutStaff.onDonut() && DonutStaff.knownRank(name) != null) {
            return true;
        }
        class_640 info = id == null || mc.method_1562() == null ? null : mc.method_1562().method_2871(id);
        return StaffListModule.staffRank(info);
    }

    private boolean watched(UUID id) {
        return !staffOnly() || isStaff(names.get(id), id);
    }

    private boolean watchedName(String name) {
        if (!staffOnly()) {
            return true;
        }
        class_640 info = mc.method_1562() == null ? null : mc.method_1562().method_2874(name);
        return isStaff(name, info == null ? null : info.method_2966().id());
    }

    private boolean settled() {
        return ticks >= settledAt;
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        switch (event.getPacket()) {
            case class_2703 p -> {
                boolean added = p.method_46327().contains(class_2703.class_5893.field_29136);
                boolean mode = p.method_46327().contains(class_2703.class_5893.field_29137);
                boolean listing = p.method_46327().contains(class_2703.class_5893.field_40700);
                if (!added && !mode && !listing) {
                    return;
                }
                // A big batch means the server rewrote the list; judging it would make every
                // name look vanished at once.
                boolean batch = p.method_46329().size() > 3;
                List<Object[]> entries = new ArrayList<>();
                for (class_2703.class_2705 e : p.method_46329()) {
                    entries.add(new Object[] {
                            e.comp_1106(),
                            e.comp_1107() == null ? null : e.comp_1107().name(),
                            mode ? e.comp_1110() : null,
                            listing && !added && !batch && !e.comp_1108(),
                            listing && e.comp_1108()
                    });
                }
                mc.execute(() -> {
                    for (Object[] entry : entries) {
                        updated((UUID) entry[0], (String) entry[1], added || (Boolean) entry[4], (class_1934) entry[2], (Boolean) entry[3]);
                    }
                });
            }
            case class_7828 p -> {
                if (p.comp_1105().size() > 3) {
                    return; // A sweeping removal, the same as the additions above.
                }
                List<UUID> ids = List.copyOf(p.comp_1105());
                mc.execute(() -> {
                    for (UUID id : ids) {
                        if (!isMe(id) && names.containsKey(id)) {
                            leaving.put(id, ticks);
                        }
                    }
                });
            }
            case class_7439 p -> {
                if (p.comp_906()) {
                    return; // Action bar messages aren't chat.
                }
                class_2561 content = p.comp_763();
                boolean vanillaLeave = content.method_10851() instanceof class_2588 t
                        && t.method_11022().equals("multiplayer.player.left");
                String text = content.getString();
                mc.execute(() -> {
                    if (vanillaLeave) {
                        // This server announces leaves in chat.
                        leaveMessages = true;
                    }
                    recentChat.add(new Line(text.toLowerCase(Locale.ROOT), ticks));
                });
            }
            case class_2639 p -> {
                if (p.comp_2262() != PROBE_ID) {
                    return;
                }
                event.cancel(); // The probe is ours; the user opened no suggestion box.
                List<String> offered = new ArrayList<>();
                for (class_2639.class_9177 e : p.comp_2265()) {
                    offered.add(e.comp_2266());
                }
                mc.execute(() -> probed(offered));
            }
            default -> { }
        }
    }

    private void updated(UUID id, String name, boolean added, class_1934 mode, boolean unlisted) {
        if (isMe(id)) {
            return;
        }
        if (name != null) {
            names.put(id, name);
        }
        String who = names.getOrDefault(id, "Someone");
        // Someone who had vanished is back in the tab list.
        if (added) {
            leaving.remove(id);
            boolean wasGone = vanished.remove(id) | maybeVanished.remove(id);
            if (wasGone && settled() && watched(id)) {
                if (vanish.get()) {
                    chat(who + " is back in the tab list");
                }
                // Watch for them showing up near you.
                returning.put(id, new Return("came back", seenBefore(id), ticks));
            }
        }
        // Hidden from the tab list without having been removed: the usual sign of a vanish.
        if (unlisted && settled() && watched(id) && vanished.add(id)) {
            if (vanish.get()) {
                alert(who + " was hidden from the tab list (vanished)" + near(id));
            }
        }
        if (mode == null) {
            return;
        }
        class_1934 before = modes.put(id, mode);
        if (before == null || before == mode || !settled() || !watched(id)) {
            return;
        }
        if (mode == class_1934.field_9219) {
            if (spectator.get()) {
                alert(who + " went into spectator" + near(id));
            }
        } else if (before == class_1934.field_9219) {
            if (spectator.get()) {
                chat(who + " left spectator (" + mode.method_8381() + ")");
            }
            // If they turn up near you soon, they were likely watching.
            returning.put(id, new Return("came out of spectator", seenBefore(id), ticks));
        }
    }

    /** How far from you this player was last seen, as a phrase for an alert. */
    private String near(UUID id) {
        Seen seen = seenBefore(id);
        if (seen == null || mc.field_1724 == null || ticks - seen.tick > 60) {
            return "";
        }
        return ", " + Math.round(seen.pos.method_1022(mc.field_1724.method_73189())) + " blocks from you";
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null || mc.field_1687 == null || mc.method_1562() == null) {
            return;
        }
        // Another server must not bring its player list, modes, or pending departures along.
        if (mc.method_1562() != connection) {
            connection = mc.method_1562();
            level = mc.field_1687;
            reset(true);
        } else if (mc.field_1687 != level) { // A new world drops every client entity.
            level = mc.field_1687;
            reset(false);
        }
        ticks++;

        for (class_1657 p : mc.field_1687.method_18456()) {
            if (p != mc.field_1724) {
                lastSeen.put(p.method_5667(), new Seen(p.method_73189(), ticks));
            }
        }
        recentChat.removeIf(line -> ticks - line.tick > 160);

        checkLeaving();
        checkReturning();
        checkInvisible();
        checkBodies();
        if (probe.get() && ticks >= nextProbe) {
            sendProbe();
        }
    }

    private void checkLeaving() {
        for (Iterator<Map.Entry<UUID, Integer>> it = leaving.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Integer> e = it.next();
            if (ticks - e.getValue() < 20) {
                continue; // Give a leave message time to arrive.
            }
            it.remove();
            UUID id = e.getKey();
            String who = names.getOrDefault(id, "Someone");
            // A leave line naming them in chat is a normal quit.
            if (saidLeave(who)) {
                leaveMessages = true; // The server announces leaves, so later silent ones count.
                forget(id);
                continue;
            }
            if (!settled() || !watched(id)) {
                forget(id);
                continue;
            }
            class_1657 body = mc.field_1687.method_18470(id);
            if (body != null) {
                // Removed from the tab list but their body is still in the world.
                vanished.add(id);
                bodySaid.put(id, ticks);
                double far = body.method_73189().method_1022(mc.field_1724.method_73189());
                if (vanish.get()) {
                    alert(who + " vanished but is still here, " + Math.round(far) + " blocks from you");
                }
                if (far <= watchDistance.get()) {
                    watching(who, far, false);
                }
                continue;
            }
            if (leaveMessages) {
                // This server announces leaves in chat and none came for them: they vanished.
                vanished.add(id);
                if (vanish.get()) {
                    alert(who + " left the tab list without leaving (vanished)" + near(id));
                }
                continue;
            }
            // A silent leave could be a logoff or a vanish; only mention it if they were near
            // you recently.
            maybeVanished.add(id);
            Seen seen = lastSeen.get(id);
            if (vanish.get() && seen != null && ticks - seen.tick <= SEEN_FOR) {
                chat(who + " left the tab list (logged off, or vanished; they were near you recently)");
            }
        }
    }

    private void checkReturning() {
        for (Iterator<Map.Entry<UUID, Return>> it = returning.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Return> e = it.next();
            Return r = e.getValue();
            if (ticks - r.since > 100) {
                it.remove(); // They didn't show up nearby in time.
                continue;
            }
            class_1657 p = mc.field_1687.method_18470(e.getKey());
            if (p == null) {
                continue;
            }
            it.remove();
            double far = p.method_73189().method_1022(mc.field_1724.method_73189());
            if (far > watchDistance.get()) {
                continue; // Too far away to be watching.
            }
            String who = names.getOrDefault(e.getKey(), p.method_5477().getString());
            boolean travelled = r.before == null
                    || r.before.pos.method_1022(p.method_73189()) > watchDistance.get();
            chat(who + " " + r.how + " " + Math.round(far) + " blocks from you");
            watching(who, far, travelled);
        }
    }

    private void checkInvisible() {
        if (!invisible.get() || !settled() || ticks % 5 != 0) {
            return;
        }
        for (class_1657 p : mc.field_1687.method_18456()) {
            if (p == mc.field_1724 || !p.method_5767()) {
                continue;
            }
            double far = p.method_73189().method_1022(mc.field_1724.method_73189());
            if (far > watchDistance.get() || !watched(p.method_5667())) {
                continue;
            }
            Integer said = invisibleSaid.get(p.method_5667());
            if (said != null && ticks - said < 1200) {
                continue;
            }
            invisibleSaid.put(p.method_5667(), ticks);
            alert(p.method_5477().getString() + " is invisible " + Math.round(far) + " blocks from you");
        }
    }

    /** Players in the world who are missing from the tab list. */
    private void checkBodies() {
        if (!vanish.get() || !settled() || ticks % 10 != 0 || mc.method_1562() == null) {
            return;
        }
        Set<UUID> here = new HashSet<>();
        for (class_1657 p : mc.field_1687.method_18456()) {
            UUID id = p.method_5667();
            // Skip ourselves, version 2 UUIDs (NPCs), listed players and fake players.
            if (p == mc.field_1724 || id.version() == 2 || mc.method_1562().method_2871(id) != null
                    || DradaNor.getModules().get(FakePlayerModule.class).isFake(p.method_5628())) {
                continue;
            }
            String name = p.method_7334().name();
            if (name == null || !NAME.matcher(name).matches()) {
                continue;
            }
            names.putIfAbsent(id, name);
            if (staffOnly() && !isStaff(name, id)) {
                continue;
            }
            here.add(id);
            Integer said = bodySaid.get(id);
            if (said != null && ticks - said < 1200) {
                continue;
            }
            bodySaid.put(id, ticks);
            vanished.add(id);
            double far = p.method_73189().method_1022(mc.field_1724.method_73189());
            alert(name + " is vanished here (body nearby, " + Math.round(far) + " blocks from you)");
            if (far <= watchDistance.get() && said == null) {
                watching(name, far, false);
            }
        }
        bodySaid.keySet().removeIf(id -> !here.contains(id) && ticks - bodySaid.get(id) > 200);
    }

    /** UUID to the tick their vanished body was last reported, for re-announcing. */
    private final Map<UUID, Integer> bodySaid = new HashMap<>();

    private void forget(UUID id) {
        modes.remove(id);
        lastSeen.remove(id);
    }

    private Seen seenBefore(UUID id) {
        Seen seen = lastSeen.get(id);
        return seen != null && ticks - seen.tick <= SEEN_FOR ? seen : null;
    }

    private boolean saidLeave(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        for (Line line : recentChat) {
            if (ticks - line.tick <= 100 && line.text.contains(n)
                    && (line.text.contains("left") || line.text.contains("quit")
                    || line.text.contains("disconnect") || line.text.contains("logged out"))) {
                return true;
            }
        }
        return false;
    }

    private boolean chattedRecently(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        for (Line line : recentChat) {
            if (line.text.contains(n)) {
                return true;
            }
        }
        return false;
    }

    private void sendProbe() {
        nextProbe = ticks + (int) (probeEvery.get() * 20);
        String command = probeCommand.get().trim().replaceFirst("^/", "");
        if (command.equalsIgnoreCase("auto") || command.isEmpty()) {
            command = DonutStaff.onDonut() ? "minecraft:msg" : "msg";
        }
        if (command.contains(" ")) {
            return; // Not a single command, leave it alone.
        }
        mc.method_1562().method_52787(new class_2805(PROBE_ID, "/" + command + " "));
    }

    private void probed(List<String> offered) {
        if (mc.method_1562() == null || mc.field_1724 == null || !settled()) {
            return;
        }
        Set<String> listed = new HashSet<>();
        for (class_640 info : mc.method_1562().method_2880()) {
            listed.add(info.method_2966().name().toLowerCase(Locale.ROOT));
        }
        String me = mc.field_1724.method_7334().name().toLowerCase(Locale.ROOT);
        Set<String> now = new HashSet<>();
        for (String name : offered) {
            if (!NAME.matcher(name).matches()) {
                continue;
            }
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.equals(me) || listed.contains(lower) || chattedRecently(name)
                    || !watchedName(name)) {
                continue;
            }
            now.add(name);
        }
        if (now.size() > 3) {
            // Too many unlisted names at once isn't a vanish; skip this round.
            return;
        }
        for (String name : now) {
            if (hidden.add(name)) {
                alert(name + " is online but not in your tab list (vanished"
                        + (DonutStaff.onDonut() ? ", or on another shard)" : ")"));
            }
        }
        for (Iterator<String> it = hidden.iterator(); it.hasNext(); ) {
            String shown = it.next();
            if (!now.contains(shown)) {
                it.remove();
                chat(shown + " isn't hidden any more");
            }
        }
    }

    private void watching(String who, double far, boolean teleported) {
        alert(who + " was watching you (" + Math.round(far) + " blocks away"
                + (teleported ? ", teleported to you" : "") + ")");
        if (title.get()) {
            class_329 g = mc.field_1705;
            g.method_34001(5, 70, 15);
            g.method_34002(class_2561.method_43470(who + ", " + Math.round(far) + " blocks away"));
            g.method_34004(class_2561.method_43470("§dStaff watching you"));
        }
    }

    private void report() {
        List<String> spec = new ArrayList<>();
        for (Map.Entry<UUID, class_1934> e : modes.entrySet()) {
            if (e.getValue() == class_1934.field_9219 && !isMe(e.getKey()) && !vanished.contains(e.getKey())) {
                spec.add(names.getOrDefault(e.getKey(), "?"));
            }
        }
        List<String> gone = new ArrayList<>();
        List<String> maybe = new ArrayList<>();
        for (UUID id : vanished) {
            gone.add(names.getOrDefault(id, "?"));
        }
        for (UUID id : maybeVanished) {
            maybe.add(names.getOrDefault(id, "?"));
        }
        chat("In spectator: " + (spec.isEmpty() ? "nobody" : String.join(", ", spec)));
        chat("Vanished: " + (gone.isEmpty() ? "nobody" : String.join(", ", gone))
                + (maybe.isEmpty() ? "" : "  (maybe: " + String.join(", ", maybe) + ")"));
        chat("Online but hidden: " + (hidden.isEmpty()
                ? (probe.get() ? "nobody found" : "Find Hidden is off")
                : String.join(", ", hidden)));
        chat((DonutStaff.onDonut() ? "On DonutSMP, watching staff only"
                : staffOnly() ? "Watching staff only" : "Watching everyone")
                + "; this server " + (leaveMessages ? "sends" : "hasn't sent") + " leave messages");
    }

    private boolean isMe(UUID id) {
        return mc.field_1724 != null && mc.field_1724.method_5667().equals(id);
    }

    private void alert(String text) {
        chat(text);
        if (sound.get()) {
            mc.method_1483()
                    .method_4873(class_1109.method_4757(class_3417.field_14622.comp_349(), 1.6f, 0.7f));
        }
    }

    private void chat(String text) {
        ChatUtil.info("[Anti Vanish] " + text);
    }
}
