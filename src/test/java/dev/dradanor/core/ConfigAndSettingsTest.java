package dev.dradanor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dradanor.DradaNor;
import dev.dradanor.OnTheHost;
import dev.dradanor.gui.ClickGuiScreen;
import dev.dradanor.gui.UiScale;
import dev.dradanor.manager.ConfigManager;
import dev.dradanor.manager.FriendManager;
import dev.dradanor.manager.WaypointManager;
import dev.dradanor.module.Module;
import dev.dradanor.module.client.ClickGuiModule;
import dev.dradanor.module.larp.NotificationsModule;
import dev.dradanor.module.utility.TpsSyncModule;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.util.GLFW;
import dev.dradanor.util.KeyCodes;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.protocol.Packet;

import org.junit.jupiter.api.Test;

/** The core the jobs rest on: the files read at start, chat command errors, setting bounds and key binds. */
class ConfigAndSettingsTest extends OnTheHost {
    /** J (as the host's keyboard numbers it), which nothing else binds. */
    private static final int KEY_J = com.mojang.blaze3d.platform.InputConstants.getKey("key.keyboard.j").getValue();

    // ---------------------------------------------------------------------------------------------------
    // helpers

    /** Runs the work and gives what the program logged meanwhile. */
    private static String logged(IoRun work) throws IOException {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            work.run();
        } finally {
            System.setErr(err);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private interface IoRun {
        void run() throws IOException;
    }

    /** Writes the file (null deletes it) for the work, then puts back what was there. */
    private static void withFile(Path file, String text, IoRun work) throws IOException {
        byte[] was = Files.exists(file) ? Files.readAllBytes(file) : null;
        Files.createDirectories(file.getParent());
        if (text == null) Files.deleteIfExists(file);
        else Files.writeString(file, text);
        try {
            work.run();
        } finally {
            if (was == null) Files.deleteIfExists(file);
            else Files.write(file, was);
        }
    }

    private static Path modDir() {
        return FabricLoader.getInstance().getGameDir().resolve("dradanor");
    }

    /** Types the line as the player would and gives the chat lines it added. */
    static List<String> type(String line) {
        List<String> before = Host.client().gui.hud.getChat().lines();
        Host.line(line);
        List<String> after = Host.client().gui.hud.getChat().lines();
        // The chat keeps 100 lines: the new ones are those past where the old lines now end.
        for (int d = 0; d < after.size(); d++) {
            int kept = after.size() - d;
            if (kept <= before.size() && after.subList(0, kept).equals(before.subList(before.size() - kept, before.size()))) {
                return List.copyOf(after.subList(kept, after.size()));
            }
        }
        return after;
    }

    /** The first module (off, not the click gui) with a visible enum of 3+ values and a number setting. */
    private static Module withEnumAndNumber() {
        for (Module m : DradaNor.getModules().getModules()) {
            if (m.isEnabled() || m instanceof ClickGuiModule) continue;
            if (m.getSettings().stream().anyMatch(s -> s instanceof EnumSetting<?> e && e.isVisible() && e.getValues().length >= 3)
                && m.getSettings().stream().anyMatch(s -> s instanceof NumberSetting n && n.getMax() > n.getMin())) return m;
        }
        throw new AssertionError("no module with an enum and a number setting");
    }

    private static EnumSetting<?> enumOf(Module m) {
        return (EnumSetting<?>) m.getSettings().stream()
            .filter(s -> s instanceof EnumSetting<?> e && e.isVisible() && e.getValues().length >= 3).findFirst().orElseThrow();
    }

    private static NumberSetting numberOf(Module m) {
        return (NumberSetting) m.getSettings().stream()
            .filter(s -> s instanceof NumberSetting n && n.getMax() > n.getMin()).findFirst().orElseThrow();
    }

    // ---------------------------------------------------------------------------------------------------
    // files read at start

    @Test
    void aMissingEmptyOrCorruptConfigLeavesTheModulesAsTheyAreAndIsReported() throws IOException {
        Module tps = DradaNor.getModules().get(TpsSyncModule.class);
        Path config = modDir().resolve("config.json");
        withFile(config, null, () -> assertFalse(logged(() -> new ConfigManager().load()).contains("Failed to load config")));
        for (String bad : new String[] {"", "{\"TPS Sync\": {\"enabled\": tr", "[1, 2]", "\"text\""}) {
            withFile(config, bad, () -> {
                int key = tps.getKey();
                boolean on = tps.isEnabled();
                String log = logged(() -> new ConfigManager().load());
                assertTrue(log.contains("Failed to load config"), "not said for '" + bad + "': " + log);
                assertEquals(on, tps.isEnabled(), bad);
                assertEquals(key, tps.getKey(), bad);
            });
        }
    }

    @Test
    void badValuesInTheConfigAreSkippedTheRestLoadsAndNumbersStayInRange() throws IOException {
        Module m = withEnumAndNumber();
        EnumSetting<?> choice = enumOf(m);
        NumberSetting number = numberOf(m);
        int key = m.getKey();
        Enum<?> last = choice.getValues()[choice.getValues().length - 1];
        String name = m.getName();
        try {
            // A bad key, an unknown enum name, a number above the range: the rest still loads.
            String json = "{\"" + name + "\": {\"enabled\": false, \"key\": \"not a key\", \"settings\": {\""
                + choice.getName() + "\": \"NO_SUCH_VALUE\", \"" + number.getName() + "\": 1e9}}}";
            withFile(modDir().resolve("config.json"), json, () -> {
                String log = logged(() -> new ConfigManager().load());
                assertTrue(log.contains("Ignoring bad key for " + name), log);
            });
            assertEquals(number.getMax(), number.get(), "clamped to the top");
            assertEquals(choice.getDefault(), choice.get(), "an unknown name leaves the value");
            assertEquals(key, m.getKey());

            // Below the range, a name in lower case, and a value that isn't a number at all.
            for (String n : new String[] {"-1e9", "\"NaN\"", "NaN", "\"Infinity\"", "{}"}) {
                String lower = last.name().toLowerCase(java.util.Locale.ROOT);
                withFile(modDir().resolve("config.json"), "{\"" + name + "\": {\"settings\": {\"" + choice.getName()
                    + "\": \"" + lower + "\", \"" + number.getName() + "\": " + n + "}}}", () -> new ConfigManager().load());
                double v = number.get();
                assertTrue(v >= number.getMin() && v <= number.getMax(), n + " gave " + v);
                assertEquals(last, choice.get(), n);
                number.reset();
                choice.reset();
            }
        } finally {
            number.reset();
            choice.reset();
            m.setKey(key);
            m.setEnabled(false);
        }
    }

    @Test
    void keysSavedInTheConfigBindTheModuleAgainAndAnEmptyListUnbindsIt() throws IOException {
        Module tps = DradaNor.getModules().get(TpsSyncModule.class);
        int key = tps.getKey();
        int u = com.mojang.blaze3d.platform.InputConstants.getKey("key.keyboard.u").getValue();
        Path config = modDir().resolve("config.json");
        mc.gui.setScreen(null);
        tps.setEnabled(false);
        try {
            String keys = "[" + KeyCodes.toFile(KEY_J) + ", " + KeyCodes.toFile(u) + "]";
            withFile(config, "{\"" + tps.getName() + "\": {\"key\": 0, \"keys\": " + keys + "}}", () -> new ConfigManager().load());
            assertEquals(List.of(KEY_J, u), tps.getKeys(), "the keys array wins over the single key");
            Host.line(":key J");
            assertTrue(tps.isEnabled());
            Host.line(":key U");
            assertFalse(tps.isEnabled());

            withFile(config, "{\"" + tps.getName() + "\": {\"keys\": []}}", () -> new ConfigManager().load());
            assertTrue(tps.getKeys().isEmpty());
            Host.line(":key J");
            assertFalse(tps.isEnabled());
        } finally {
            tps.setEnabled(false);
            tps.setKey(key);
        }
    }

    @Test
    void aBrokenFriendsOrWaypointsFileIsReportedAndKeepsWhatItCouldRead() throws IOException {
        Path friends = FabricLoader.getInstance().getConfigDir().resolve("dradanor").resolve("friends.json");
        for (String bad : new String[] {"", "[\"Ann\"", "{\"Ann\": 1}", "\"Ann\""}) {
            withFile(friends, bad, () -> {
                FriendManager f = new FriendManager();
                assertTrue(logged(f::load).contains("Failed to load friends"), bad);
                assertTrue(f.names().isEmpty(), bad);
            });
        }
        withFile(friends, "[\"Ann\", \"ANN\", {\"a\": 1}, \"Bob\"]", () -> {
            FriendManager f = new FriendManager();
            assertTrue(logged(f::load).contains("Failed to load friends"));
            assertEquals(List.of("Ann"), f.names(), "a name twice is one friend; the bad entry stops the read");
        });
        withFile(friends, null, () -> {
            FriendManager f = new FriendManager();
            assertEquals("", logged(f::load).trim());
            assertTrue(f.names().isEmpty());
        });

        Path waypoints = modDir().resolve("waypoints.json");
        String world = WaypointManager.currentWorld();
        String good = "{\"name\": \"Kept\", \"x\": 1, \"y\": 2, \"z\": 3, \"world\": \"" + world + "\", \"dimension\": \"d\"}";
        for (String bad : new String[] {"", "[" + good, "{}", "[" + good + ", {\"name\": \"NoPos\"}]", "[" + good + ", {\"name\": \"T\", \"x\": \"far\"}]"}) {
            withFile(waypoints, bad, () -> {
                WaypointManager w = new WaypointManager();
                assertTrue(logged(w::load).contains("Failed to load waypoints"), bad);
                assertTrue(w.onThisWorld().stream().allMatch(p -> p.name().equals("Kept")), bad);
            });
        }
        withFile(waypoints, "[" + good + "]", () -> {
            WaypointManager w = new WaypointManager();
            w.load();
            assertEquals(List.of("Kept"), w.onThisWorld().stream().map(WaypointManager.Waypoint::name).toList());
            assertFalse(w.onThisWorld().getFirst().death(), "death defaults to false");
        });
    }

    // ---------------------------------------------------------------------------------------------------
    // chat commands

    @Test
    void commandsWithUnknownNamesOrMissingArgumentsAnswerWithTheUsageAndSendNothing() {
        String[][] cases = {
            {".nosuchcommand", "Unknown command. Try .help"},
            {".friend add", "Usage: .friend add <name>"},
            {".f remove", "Usage: .friend remove <name>"},
            {".friends hug Ann", "Usage: .friend <add|remove|list|clear> [name]"},
            {".friend remove Ghost", "Ghost wasn't your friend"},
            {".wp remove", "Usage: .waypoint remove <name>"},
            {".waypoint fly", "Usage: .waypoint <add|remove|list|clear> [name]"},
            {".wp remove Lost Place", "No waypoint called \"Lost Place\""},
            // commands routed to modules: a missing or unreadable argument answers with the usage
            {".perf abc", "Usage: .perf [seconds]"},
            {".perf -5", "Measure for more than 0 and at most 60 seconds"},
            {".config load", "Usage: .config load <name>"},
            {".cfg nope", "Usage: .config [list|save <name>|load <name>|delete <name>|import|export|folder]"},
            {".np add", "Usage: .np add <name> <fake name>"},
            {".area", "Usage: .area <pos1|pos2|clear>"},
            {".fbi", "Usage: .fbi <raid|stop|release>"},
            {".hat add", "Usage: .hat add <hat id or catalog link>"},
            {".sb value", "Usage: .sb value <label> <new value>"},
            {".ledger set", "Usage: .ledger set <"},
            {".fakebal lots", "Usage: .fakebal <amount|add <amount>|take <amount>|off>"},
            {".knife nope", "Usage: .swordmodel <"},
            {".pilot", "Usage: .pilot <x> <z> | stop"},
        };
        var sent = mc.getConnection().getConnection().sent();
        // A full chat, as after a long session: replies still show.
        for (int i = 0; i < 100; i++) mc.gui.hud.getChat().addMessage(net.minecraft.network.chat.Component.literal("filler " + i));
        // Replies as chat lines, not notification cards.
        Module cards = DradaNor.getModules().get(NotificationsModule.class);
        boolean cardsOn = cards.isEnabled();
        cards.setEnabled(false);
        try {
            commandErrors(cases, sent);
        } finally {
            cards.setEnabled(cardsOn);
        }
    }

    private static void commandErrors(String[][] cases, List<Packet<?>> sent) {
        for (String[] c : cases) {
            int before = sent.size();
            List<String> reply = type(c[0]);
            assertTrue(reply.stream().anyMatch(l -> l.contains(c[1])), c[0] + " -> " + reply);
            assertEquals(before, sent.size(), c[0] + " went to the server");
        }
        // A friend added twice is said so, and ".friend add a b" adds only the first word.
        type(".friend add ChatPal extra");
        assertTrue(type(".f add chatpal").stream().anyMatch(l -> l.contains("chatpal is already your friend")));
        assertFalse(DradaNor.getFriends().isFriend("extra"));
        type(".friend remove CHATPAL");
        assertFalse(DradaNor.getFriends().isFriend("ChatPal"));

        // A lone prefix is no command: it goes to the server as chat.
        int before = sent.size();
        type(".");
        List<Packet<?>> after = List.copyOf(sent.subList(before, sent.size()));
        assertEquals(1, after.size(), after.toString());
    }

    // ---------------------------------------------------------------------------------------------------
    // the click gui: binds and settings

    private static int[] drawnAt(ClickGuiScreen screen, String regex) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        screen.extractRenderState(g, 0, 0, 0);
        Pattern drawn = Pattern.compile("text '" + regex + "' (-?\\d+),(-?\\d+) .*");
        for (String call : g.calls()) {
            Matcher m = drawn.matcher(call);
            if (m.matches()) return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }
        return null;
    }

    private static void click(ClickGuiScreen screen, int[] at, int button) {
        float s = UiScale.scale();
        screen.mouseClicked(new MouseButtonEvent((at[0] + 1) * s, (at[1] + 1) * s, button), false);
    }

    /** Opens the click gui with the module's settings shown; scrolls until the row is drawn. */
    private static ClickGuiScreen openAt(Module m, String rowRegex) {
        DradaNor.getModules().get(ClickGuiModule.class).setEnabled(false);
        DradaNor.getModules().get(ClickGuiModule.class).setEnabled(true);
        ClickGuiScreen screen = assertInstanceOf(ClickGuiScreen.class, mc.gui.screen());
        int[] tab = drawnAt(screen, Pattern.quote(m.getCategory().getGroup().getDisplayName()));
        click(screen, tab, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        for (int i = 0; i < 300 && drawnAt(screen, Pattern.quote(m.getName())) == null; i++) {
            screen.mouseScrolled((tab[0] + 1) * UiScale.scale(), (tab[1] + 1) * UiScale.scale(), 0, -1);
        }
        click(screen, drawnAt(screen, Pattern.quote(m.getName())), GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        for (int i = 0; i < 300 && drawnAt(screen, rowRegex) == null; i++) {
            screen.mouseScrolled((tab[0] + 1) * UiScale.scale(), (tab[1] + 1) * UiScale.scale(), 0, -1);
        }
        assertTrue(drawnAt(screen, rowRegex) != null, rowRegex + " not drawn");
        return screen;
    }

    private static void close(Module m, ClickGuiScreen screen) {
        int[] row = drawnAt(screen, Pattern.quote(m.getName()));
        if (row != null) click(screen, row, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        screen.onClose();
        mc.gui.setScreen(null);
        DradaNor.getModules().get(ClickGuiModule.class).setEnabled(false);
    }

    @Test
    void aKeyBoundInTheClickGuiTogglesTheModuleAndDeleteUnbindsIt() {
        Module tps = DradaNor.getModules().get(TpsSyncModule.class);
        int key = tps.getKey();
        tps.setEnabled(false);
        try {
            ClickGuiScreen screen = openAt(tps, "Bind: [^']*");
            click(screen, drawnAt(screen, "Bind: [^']*"), GLFW.GLFW_MOUSE_BUTTON_LEFT);
            Host.line(":key J");
            assertEquals(List.of(KEY_J), tps.getKeys());
            assertFalse(tps.isEnabled(), "the key that binds doesn't also toggle");
            close(tps, screen);

            Host.line(":key J");
            assertTrue(tps.isEnabled());
            Host.line(":key J");
            assertFalse(tps.isEnabled());

            screen = openAt(tps, "Bind: #" + KEY_J);
            click(screen, drawnAt(screen, "Bind: [^']*"), GLFW.GLFW_MOUSE_BUTTON_LEFT);
            Host.line(":key DELETE");
            assertTrue(tps.getKeys().isEmpty(), tps.getKeys().toString());
            assertTrue(drawnAt(screen, "Bind: None") != null);
            close(tps, screen);
            Host.line(":key J");
            assertFalse(tps.isEnabled(), "unbound: J does nothing");
        } finally {
            DradaNor.getModules().get(ClickGuiModule.class).setEnabled(false);
            mc.gui.setScreen(null);
            tps.setEnabled(false);
            tps.setKey(key);
        }
    }

    @Test
    void anEnumSettingCyclesForwardAndBackAroundItsEnds() {
        Module m = withEnumAndNumber();
        EnumSetting<?> choice = enumOf(m);
        Enum<?>[] values = choice.getValues();
        String row = Pattern.quote(choice.getName() + ": ") + "[^']*";
        try {
            ClickGuiScreen screen = openAt(m, row);
            click(screen, drawnAt(screen, row), GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            assertEquals(values[(choice.getDefault().ordinal() + values.length - 1) % values.length], choice.get(), "back one");
            for (int i = 0; i < values.length; i++) {
                Enum<?> was = choice.get();
                click(screen, drawnAt(screen, row), GLFW.GLFW_MOUSE_BUTTON_LEFT);
                assertEquals(values[(was.ordinal() + 1) % values.length], choice.get());
                assertTrue(drawnAt(screen, Pattern.quote(choice.getName() + ": " + choice.getDisplayName())) != null);
            }
            close(m, screen);
            assertFalse(m.isEnabled());
        } finally {
            DradaNor.getModules().get(ClickGuiModule.class).setEnabled(false);
            mc.gui.setScreen(null);
            choice.reset();
            m.setEnabled(false);
        }
    }
}
