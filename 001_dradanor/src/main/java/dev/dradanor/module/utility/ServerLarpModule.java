/*
 * Runs a client-only sandbox on top of a live server connection. startLarp copies the player's
 * position, look, game mode, health, inventory, cursor stack and worn armour, then may lay a saved
 * Snapshot for the same world key over them. While larping is true, onPacketSend cancels every
 * outgoing packet except connection upkeep, chat when allowed, and commands that localCommand runs
 * locally; onPacketReceive parks packets about the player in held. The packet hooks hand their
 * work to the client thread through mc.execute, so larping and selfId are volatile and held is a
 * synchronized list. The use, drop, attack and tick hooks simulate containers, dropped items,
 * crystals, rockets, arrows, health, redstone and schematic builds locally. stopLarp captures and
 * writes a new Snapshot, removes local entities, reverts predicted and schematic blocks, puts the
 * copies back and replays held through the connection.
 */
package dev.dradanor.module.utility;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JsonOps;

import dev.dradanor.DradaNor;
import dev.dradanor.event.PacketEvent;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.mixin.BlockStatePredictionHandlerAccessor;
import dev.dradanor.mixin.ClientLevelAccessor;
import dev.dradanor.module.Category;
import dev.dradanor.module.client.ClientSyncModule;
import dev.dradanor.module.client.FakePlayerModule;
import dev.dradanor.module.larp.LarpRedstone;
import dev.dradanor.module.larp.LarpSchematics;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.ColorSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.RenderUtil;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10264;
import net.minecraft.class_10265;
import net.minecraft.class_10387;
import net.minecraft.class_1074;
import net.minecraft.class_1132;
import net.minecraft.class_11411;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1280;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1511;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1671;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1716;
import net.minecraft.class_1733;
import net.minecraft.class_1744;
import net.minecraft.class_1747;
import net.minecraft.class_1753;
import net.minecraft.class_1781;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2287;
import net.minecraft.class_2290;
import net.minecraft.class_2315;
import net.minecraft.class_2325;
import net.minecraft.class_2336;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2404;
import net.minecraft.class_2415;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2480;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2504;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2601;
import net.minecraft.class_2645;
import net.minecraft.class_2649;
import net.minecraft.class_2651;
import net.minecraft.class_2653;
import net.minecraft.class_2661;
import net.minecraft.class_2680;
import net.minecraft.class_2696;
import net.minecraft.class_2708;
import net.minecraft.class_2724;
import net.minecraft.class_2735;
import net.minecraft.class_2739;
import net.minecraft.class_2743;
import net.minecraft.class_2745;
import net.minecraft.class_2748;
import net.minecraft.class_2749;
import net.minecraft.class_2769;
import net.minecraft.class_2777;
import net.minecraft.class_2781;
import net.minecraft.class_2797;
import net.minecraft.class_2803;
import net.minecraft.class_2805;
import net.minecraft.class_2817;
import net.minecraft.class_2818;
import net.minecraft.class_2824;
import net.minecraft.class_2827;
import net.minecraft.class_2856;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3708;
import net.minecraft.class_3944;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_476;
import net.minecraft.class_480;
import net.minecraft.class_495;
import net.minecraft.class_4969;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_6374;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_7157;
import net.minecraft.class_7202;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_7472;
import net.minecraft.class_7640;
import net.minecraft.class_7861;
import net.minecraft.class_7871;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8043;
import net.minecraft.class_8103;
import net.minecraft.class_8143;
import net.minecraft.class_8588;
import net.minecraft.class_8590;
import net.minecraft.class_8591;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import net.minecraft.class_9449;
import net.minecraft.class_9834;
import net.minecraft.class_9835;
import net.minecraft.class_9836;
import net.minecraft.class_9892;

/**
 * Freezes you server-side while you play locally. Starting the larp snapshots your position,
 * inventory and game mode; from then on only connection upkeep (and, if allowed, chat and
 * commands) reaches the server, and packets about your own player are held back. Stopping puts
 * the snapshot back and replays the held packets, so the server only saw you standing still.
 *
 * Stopping also saves the larp to disk: starting again in the same world resumes it (your
 * position too, unless {@link #resumePosition} is off), joining back resumes it by itself if
 * {@link #autoResume} is set, and {@code .larp reset} starts fresh.
 */
public class ServerLarpModule extends dev.dradanor.module.Module {

    /** Container id of the menus the server never sees. */
    static final int FAKE_CONTAINER_ID = 121;
    /** Local-only entities get ids counting down from here, far from the server's ids. */
    private static final int FIRST_ROCKET_ID = -2_000_000;
    /**
     * One shared Gson instance turns the save tree into text in saveToDisk; loadFromDisk parses
     * with JsonParser instead.
     */
    private static final Gson GSON = new Gson();
    /**
     * Resolved once when the class loads. saveToDisk creates the parent folder on every call and
     * deletes this file when nothing is saved. loadFromDisk reads it only from the constructor.
     */
    private static final Path SAVE_FILE = FabricLoader.getInstance().getGameDir()
        .resolve("dradanor").resolve("larp_save.json");

    /**
     * Read in passesThrough for every outgoing packet, so toggling it mid-larp takes effect on the
     * next packet. Commands that localCommand claims are cancelled before this setting is
     * consulted, so they never reach the server even when it is on.
     */
    private final BoolSetting allowChat = add(new BoolSetting("Allow Chat",
        "Chat and commands still reach the server; everything else is held back", true));
    /**
     * Gates only onRender3D; serverBox is still captured and kept while this is off.
     */
    private final BoolSetting render = add(new BoolSetting("Render",
        "Show where the server sees you standing", true));
    /**
     * The stored colour carries its own alpha for the fill, and the outline uses the same colour
     * forced to full alpha through withAlpha. The setting is hidden in the menu unless Render is
     * on.
     */
    private final ColorSetting color = (ColorSetting) add(new ColorSetting("Color",
        "Colour of your server-side spot", 0x40FF77C8)).visibleWhen(render::get);
    /**
     * Read only in resume. When off, a resumed larp brings back blocks, containers, inventory,
     * drops and crystals but leaves the player at the spot startLarp just captured.
     */
    private final BoolSetting resumePosition = add(new BoolSetting("Resume Position",
        "Turning it back on puts you where you were last larping here, instead of where you're standing", true));
    /**
     * Read by the tooltip callback; when false the worth line appears only while larping.
     */
    private final BoolSetting worthAlways = add(new BoolSetting("Worth Always",
        "Show item worth in tooltips even when not larping. Set prices with .larp worth", false));
    /**
     * Read only by the JOIN handler, which also needs the module enabled, a saved snapshot and a
     * matching world key before it calls startLarp.
     */
    private final BoolSetting autoResume = add(new BoolSetting("Auto Resume",
        "Re-enable and restore your larp when joining back after a relog or restart", true));
    /**
     * Read only in teleportedBy, so it blocks teleports that peers send in, not your own /tp.
     */
    private final BoolSetting allowTeleports = add(new BoolSetting("Allow Teleports",
        "Other dradanor users larping here can teleport you in your larp with "
            + "/tp <your name> <where> (only on your screen, like the rest of the larp)", true));

    /** "minecraft:diamond=150,minecraft:dirt=0.5": per item id, dollars each. */
    private final StringSetting prices = (StringSetting) add(new StringSetting("Worth Prices", "", "")).visibleWhen(() -> false);
    /**
     * Parsed form of the prices setting. prices() replaces the whole map when the text changes
     * rather than editing it, and worthCommand works on a copy, so this map is never modified in
     * place.
     */
    private Map<String, Double> priceMap = new HashMap<>();
    /**
     * The text priceMap was built from. It starts null, so the first prices() call always parses.
     */
    private String pricesParsedFrom;

    /**
     * Read by the packet hooks, which hand their work back through mc.execute rather than touching
     * the world directly, so reads from another thread see the latest value.
     */
    private volatile boolean larping;
    /** Your entity id while larping, to spot packets about you. */
    private volatile int selfId = Integer.MIN_VALUE;
    /** Packets that came from the server while you larped, replayed when you turn off. */
    private final List<class_2596<?>> held = Collections.synchronizedList(new ArrayList<>());
    /**
     * Compared by identity in onTick and stopLarp: a new level instance, after a dimension change
     * or a rejoin, ends the larp, and stopLarp then skips restoring onto it.
     */
    private class_638 startLevel;
    /**
     * The position, look and mode below are restored by stopLarp. startPos is also where a void
     * fall or a death inside the larp sends the player.
     */
    private class_243 startPos;
    private float startYaw;
    private float startPitch;
    private class_1934 startMode;
    /**
     * Put back by stopLarp; during the larp, tickHealth and hurt change the local health freely.
     */
    private float startHealth;
    /** Highest y of the current fall (NaN when not falling). */
    private double fallTop = Double.NaN;
    /** Ticks until the next regen heal (every 80th tick). */
    private int regenTicks;
    /** Ticks until another hit can land. */
    private int hurtCooldown;
    /**
     * One copy per inventory slot, taken at start, so changes to stacks during the larp don't
     * reach what stopLarp restores. reset empties the list.
     */
    private final List<class_1799> startInventory = new ArrayList<>();
    private int startSlot;
    /**
     * The stack on the mouse cursor in the player's own menu, copied at start and set back in
     * stopLarp.
     */
    private class_1799 startCursor = class_1799.field_8037;
    /** The server's hitbox, frozen where you were. */
    private class_238 serverBox;
    /** Local contents of containers, keyed by position. */
    private final Map<class_2338, class_1277> containers = new HashMap<>();
    /** Your ender chest, one for the whole larp no matter how many you look inside. */
    private class_1277 enderChest;
    /**
     * Identity-based set, so each rocket entity is tracked by instance rather than by equals.
     * onTick prunes removed ones every tick, even when not larping.
     */
    private final Set<class_1671> rockets = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Items you dropped that would have gone to the server. */
    private final Set<class_1542> drops = Collections.newSetFromMap(new IdentityHashMap<>());
    /** An item nobody picks up despawns on its own: vanilla's 5 minutes. */
    private static final int DESPAWN_TICKS = 6000;
    /**
     * Identity-based like rockets. onAttack removes a crystal from here before blasting it, which
     * makes membership the test for whether it can still go off.
     */
    private final Set<class_1511> crystals = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Shared by every local-only entity: drops, crystals, rockets and arrows each take the current
     * value and then decrement it. The first entity gets -2,000,000, the next -2,000,001, and so
     * on. The counter is never reset, so ids stay distinct across larps within one session.
     */
    private int nextRocketId = FIRST_ROCKET_ID;
    /** Local redstone simulation. */
    private final LarpRedstone redstone = new LarpRedstone();
    /** Projectiles only the client knows about, and how long they've existed. */
    private final Map<class_1297, Integer> localShots = new IdentityHashMap<>();
    /** The larp saved on stop, resumed on the next start in the same world. */
    private ServerLarpModule.Snapshot saved;
    /** Set by {@code .larp reset}: the next stop is supposed to save nothing at all. */
    private boolean discardOnDisable;
    /** The container the player has open inside their larp, if any. */
    private class_2338 openPos;
    /**
     * Set together with openPos by open(). onTick compares the player's open menu with this
     * instance to notice the screen closing and play the close animation.
     */
    private class_1703 openMenu;

    /** Everything a relog needs in order to hand the larp back exactly as it was. */
    private record Snapshot(
        String world,
        class_243 pos,
        float yaw,
        float pitch,
        class_1934 mode,
        List<class_2520> inventory,
        int slot,
        Map<class_2338, class_2680> blocks,
        Map<class_2338, List<class_2520>> containers,
        List<class_2520> ender,
        List<Drop> drops,
        List<class_243> crystals) {
    }

    /**
     * A local dropped item in saved form: where it lay and its encoded stack.
     */
    private record Drop(class_243 pos, class_2520 stack) {
    }

    /**
     * Encodes a stack with the current level's registry access, so it needs mc.field_1687 to be
     * set. When encoding yields no result, an empty compound is stored instead of throwing.
     */
    private class_2520 pack(class_1799 stack) {
        return class_1799.field_49266.encodeStart(mc.field_1687.method_30349().method_57093(class_2509.field_11560), stack)
            .result().orElseGet(class_2487::new);
    }

    /**
     * A tag that fails to parse comes back as the empty stack rather than throwing, so a damaged
     * saved slot simply loads empty.
     */
    private class_1799 unpack(class_2520 tag) {
        return class_1799.field_49266.parse(mc.field_1687.method_30349().method_57093(class_2509.field_11560), tag)
            .result().orElse(class_1799.field_8037);
    }

    /**
     * Adds one entry per slot, empty slots included, so slot indexes line up again after
     * unpackAll.
     */
    private List<class_2520> packAll(class_1263 container) {
        List<class_2520> list = new ArrayList<>();
        for (int i = 0; i < container.method_5439(); i++) {
            list.add(pack(container.method_5438(i)));
        }
        return list;
    }

    /**
     * The container is sized to the list, so a saved 54-slot chest comes back with 54 slots and a
     * saved dispenser with 9.
     */
    private class_1277 unpackAll(List<class_2520> list) {
        class_1277 container = new class_1277(list.size());
        for (int i = 0; i < list.size(); i++) {
            container.method_5447(i, unpack(list.get(i)));
        }
        return container;
    }

    /**
     * The callbacks registered here live as long as the module object. The saved larp is loaded
     * before JOIN is registered, so a join can resume it.
     */
    public ServerLarpModule() {
        super("Server Larp", "Freezes you server-side while you play client-side with any items, blocks and chests; off puts everything back", Category.LARP);
        // Adds a line only while larping or with Worth Always on, and only for stacks whose worth
        // is above zero, so unpriced items show nothing.
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
            if (!larping && !worthAlways.get()) {
                return;
            }
            double worth = worth(stack);
            if (worth > 0) {
                lines.add(worthLine(worth));
            }
        });
        // Fills saved from the previous session's file, if there is one.
        loadFromDisk();
        // client.execute defers the check to the client thread. Resuming happens only when the
        // saved world key equals this connection's key exactly: the server entry or singleplayer
        // name, plus the dimension.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> client.execute(() -> {
            if (isEnabled() && !larping && autoResume.get() && saved != null && client.field_1687 != null) {
                // A runtime failure while starting is caught here, so the join itself carries on.
                try {
                    if (saved.world().equals(worldKey())) {
                        startLarp();
                    }
                } catch (RuntimeException e) {
                    // leave the larp off rather than break the join
                }
            }
        }));
        // stop (and so save) the larp while the world is still there, so joining back resumes it
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(this::stopLarp));
    }

    /** What a stack is worth: the per-item price times how many, plus whatever is inside it. */
    private double worth(class_1799 stack) {
        // Empty stacks are worth nothing and skip the table lookup.
        if (stack.method_7960()) {
            return 0;
        }
        // The current price table, reparsed only if the setting text changed.
        Map<String, Double> table = prices();
        // Unpriced items count as 0. The unit price is multiplied by the stack's count.
        double total = table.getOrDefault(class_7923.field_41178.method_10221(stack.method_7909()).toString(), 0.0)
            * stack.method_7947();
        // When the stack carries a contents component, each contained stack is valued recursively
        // and the sum is multiplied by this stack's count. Example: 2 boxes, each holding 10 items
        // priced at 1.5, with the box item unpriced, gives 0 + (10 × 1.5) × 2 = 30.
        class_9288 contents = stack.method_58694(class_9334.field_49622);
        if (contents != null) {
            total += contents.method_59712().mapToDouble(this::worth).sum() * stack.method_7947();
        }
        return total;
    }

    /** What one unit is worth. */
    double worthEach(class_1799 stack) {
        // Divides the total, contents included, by the count. The empty check comes first, which
        // avoids dividing by zero.
        return stack.method_7960() ? 0 : worth(stack) / stack.method_7947();
    }

    /** {@code ~ $1.5M} in three colours. */
    private static class_2561 worthLine(double worth) {
        // Three coloured pieces joined in order: "~", then "$", then the short amount after a
        // space.
        return class_2561.method_43470("~").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470("$").method_27692(class_124.field_1060))
            .method_10852(class_2561.method_43470(" " + shortMoney(worth)).method_27692(class_124.field_1068));
    }

    /** 1.5M, 42K, 999: what fits in a tooltip. */
    static String shortMoney(double amount) {
        // Divides by 1000 and steps to the next suffix while the value would print as 1000 or more
        // at one decimal; the loop stops at the last suffix, so huge values stay in Q. Example:
        // 1,500,000 → 1500 (K) → 1.5 (M), giving "1.5M".
        String[] units = {"", "K", "M", "B", "T", "Q"};
        int unit = 0;
        // 999.95 is where "%.1f" would round up to 1000.0. So 999.94 stays "999.9", while 999.95
        // becomes 0.99995 with K, prints "1.0" and ends up "1K".
        while (Math.abs(amount) >= 999.95 && unit < units.length - 1) {
            amount /= 1000;
            unit++;
        }
        // Whole numbers below a thousand print with no decimal (42 → "42"). Scaled values and
        // fractions print with one decimal (0.5 → "0.5").
        String number = unit == 0 && amount == Math.rint(amount)
            ? String.valueOf((long) amount)
            : String.format(Locale.ROOT, "%.1f", amount);
        // 1.0M reads better as 1M.
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return number + units[unit];
    }

    /** {@code 1, 1.5k, 2m, 5b, 3t}: plain numbers, no dollar sign needed. */
    static double parseMoney(String text) {
        // Commas and dollar signs are removed and the text lowercased before the suffix is read,
        // so "$1,500" and "1.5K" both give 1500.
        String clean = text.replace(",", "").replace("$", "").trim().toLowerCase(Locale.ROOT);
        double scale = 1;
        if (!clean.isEmpty()) {
            // The last character selects the multiplier: k is 1e3 up to q at 1e15. Any other
            // character leaves the scale at 1 and the text intact.
            scale = switch (clean.charAt(clean.length() - 1)) {
                case 'k' -> 1e3;
                case 'm' -> 1e6;
                case 'b' -> 1e9;
                case 't' -> 1e12;
                case 'q' -> 1e15;
                default -> 1;
            };
            // The suffix is cut off only when it was recognised. Double.parseDouble then throws
            // NumberFormatException for anything else that isn't a number, including an empty
            // string; worthCommand catches it.
            if (scale != 1) {
                clean = clean.substring(0, clean.length() - 1);
            }
        }
        return Double.parseDouble(clean) * scale;
    }

    /** The price table, parsed from the "id=price" list. */
    private Map<String, Double> prices() {
        // Reparses only when the setting text differs from the text last parsed, so tooltips
        // rendered each frame reuse the cached map.
        if (!prices.get().equals(pricesParsedFrom)) {
            pricesParsedFrom = prices.get();
            Map<String, Double> map = new HashMap<>();
            // Each comma-separated "id=price" pair. The eq > 0 check skips pairs with no "=" and
            // pairs that start with "=".
            for (String pair : pricesParsedFrom.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        // Ids and values are trimmed. When the same id appears twice, the later
                        // pair overwrites the earlier one.
                        map.put(pair.substring(0, eq).trim(), Double.parseDouble(pair.substring(eq + 1).trim()));
                    } catch (NumberFormatException ignored) {
                        // a pair that isn't "id=number" shouldn't erase the rest of the list
                    }
                }
            }
            // Assigned only after the whole text is parsed, so the map returned by prices() is
            // always a finished table.
            priceMap = map;
        }
        return priceMap;
    }

    /**
     * Prices are written with Double's string form: 150 is stored as "150.0" and large values in
     * exponent form such as "1.5E9", which prices() reads back with Double.parseDouble. The pair
     * order follows the HashMap, not the order prices were set.
     */
    private void savePrices(Map<String, Double> map) {
        List<String> pairs = new ArrayList<>();
        map.forEach((id, price) -> pairs.add(id + "=" + price));
        prices.set(String.join(",", pairs));
    }

    /** {@code .larp worth <item|hand> <price>}, {@code .larp worth remove <item|hand>}, {@code .larp worth list}. */
    private void worthCommand(String[] args) {
        // args[1] is "worth" when command() routes here, so the subcommand or item starts at
        // args[2].
        String usage = "Usage: .larp worth <item|hand> <price>, .larp worth remove <item|hand>, .larp worth list";
        if (args.length < 3) {
            ChatUtil.info(usage);
            return;
        }
        // Works on a copy, so the cached priceMap is untouched until savePrices writes new text
        // and prices() reparses it.
        Map<String, Double> map = new HashMap<>(prices());
        String what = args[2].toLowerCase(Locale.ROOT);

        if (what.equals("list")) {
            if (map.isEmpty()) {
                ChatUtil.info("No prices set yet");
            }
            // Lists in key order, with the "minecraft:" namespace dropped for display.
            map.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry ->
                Mc.addChat(class_2561.method_43470("[dradanor] " + entry.getKey().replace("minecraft:", "") + " ")
                    .method_10852(worthLine(entry.getValue()))));
            return;
        }
        // "remove" without an item saves the map unchanged and still reports. An unknown item
        // resolves to null in itemId, which matches no entry.
        if (what.equals("remove") || what.equals("clear")) {
            if (what.equals("clear")) {
                map.clear();
            } else if (args.length > 3) {
                map.remove(itemId(args[3]));
            }
            savePrices(map);
            ChatUtil.info(what.equals("clear") ? "Cleared every price" : "Removed that price");
            return;
        }
        // Setting a price needs both the item and the amount.
        if (args.length < 4) {
            ChatUtil.info(usage);
            return;
        }
        // The item is looked up here, after list/remove/clear have been ruled out, so "hand" means
        // the held item.
        String id = itemId(args[2]);
        if (id == null) {
            ChatUtil.info("No item called " + args[2] + (args[2].equalsIgnoreCase("hand") ? " (your hand is empty)" : ""));
            return;
        }
        double price;
        try {
            // Accepts the short forms that parseMoney understands, such as 1.5k or 2m.
            price = parseMoney(args[3]);
        } catch (NumberFormatException e) {
            ChatUtil.info("Not a price: " + args[3] + " (like 150, 1.5k, 5m or 2b)");
            return;
        }
        // Stores the unit price. worth() multiplies it by the count.
        map.put(id, price);
        savePrices(map);
        Mc.addChat(class_2561.method_43470("[dradanor] " + id.replace("minecraft:", "") + " is now worth ")
            .method_10852(worthLine(price)).method_10852(class_2561.method_43470(" each")));
    }

    /** {@code hand}, {@code diamond} or {@code minecraft:diamond}: an item id, or what you're holding. */
    private String itemId(String name) {
        // "hand" gives the registry id of the main-hand item, or null when there is no player or
        // the hand is empty.
        if (name.equalsIgnoreCase("hand")) {
            return mc.field_1724 != null && !mc.field_1724.method_6047().method_7960()
                ? class_7923.field_41178.method_10221(mc.field_1724.method_6047().method_7909()).toString() : null;
        }
        // Lowercases the name and adds the minecraft namespace when none is given. method_12829
        // returns null for text it can't read, and the registry check rejects ids with no item, so
        // "diamond" gives "minecraft:diamond" and a misspelt name gives null.
        class_2960 id = class_2960.method_12829(name.toLowerCase(Locale.ROOT).contains(":") ? name.toLowerCase(Locale.ROOT) : "minecraft:" + name.toLowerCase(Locale.ROOT));
        return id != null && class_7923.field_41178.method_10250(id) ? id.toString() : null;
    }

    @Override
    public String getInfo() {
        // The number of held packets is shown as the module's info while larping; nothing is shown
        // otherwise.
        return larping ? String.valueOf(held.size()) : null;
    }

    public boolean isLarping() {
        return larping;
    }

    @Override
    protected void onEnable() {
        // Enabling only arms the module. The larp itself starts through .larp on or the auto
        // resume on join.
        ChatUtil.info("Server Larp is on: start larping with .larp on");
    }

    @Override
    protected void onDisable() {
        // Disabling the module also ends and saves a running larp.
        stopLarp();
    }

    /**
     * Returns without doing anything when already larping, when the module is off, or when
     * nullCheck() reports true.
     */
    private void startLarp() {
        if (larping || !isEnabled() || nullCheck()) {
            return;
        }
        class_746 player = mc.field_1724;
        // close whatever container is open before taking the snapshot
        if (player.field_7512 != player.field_7498) {
            player.method_7346();
        }
        startLevel = mc.field_1687;
        startPos = player.method_73189();
        startYaw = player.method_36454();
        startPitch = player.method_36455();
        startMode = mc.field_1761.method_2920();
        startHealth = player.method_6032();
        // Forgets any fall in progress, so landing after the larp starts doesn't charge damage for
        // height gained before it.
        fallTop = Double.NaN;
        hurtCooldown = 0;
        class_1661 inventory = player.method_31548();
        startInventory.clear();
        // Copies every slot so the snapshot stays independent of the live inventory.
        for (int i = 0; i < inventory.method_5439(); i++) {
            startInventory.add(inventory.method_5438(i).method_7972());
        }
        startSlot = inventory.method_67532();
        startCursor = player.field_7498.method_34255().method_7972();
        // The hitbox at this moment is what onRender3D draws for the rest of the larp.
        serverBox = player.method_5829();
        // containers start empty; real dispenser contents are copied in below when known
        containers.clear();
        // A fresh 54-slot ender chest; resume swaps in the saved one when there is one.
        enderChest = new class_1277(54);
        held.clear();
        // Set before larping becomes true, so aboutUs already knows the player's id when packets
        // start being held.
        selfId = player.method_5628();
        // Seeds worn with the armour worn now, so syncArmor swaps modifiers only for pieces that
        // change during the larp.
        worn.clear();
        for (class_1304 slot : ARMOR_SLOTS) {
            worn.put(slot, player.method_6118(slot).method_7972());
        }
        // From here on, onPacketSend filters outgoing packets and onPacketReceive holds incoming
        // ones, so everything below happens only on this client.
        larping = true;
        // Resumes only a snapshot taken in this world key. The next stop replaces saved with this
        // larp either way, so only one world's larp is kept at a time.
        boolean resumed = saved != null && saved.world().equals(worldKey());
        if (resumed) {
            resume(saved);
        }
        // For each container at a dispenser-type block (class_2315), known real contents replace
        // what the resumed save held. The key list is copied because containers is written inside
        // the loop.
        for (class_2338 pos : new ArrayList<>(containers.keySet())) {
            if (!(mc.field_1687.method_8320(pos).method_26204() instanceof class_2315)) {
                continue;
            }
            List<class_1799> real = realDispenser(pos);
            if (real != null) {
                containers.put(pos, filled(real));
            }
        }
        // In singleplayer this reads the server's dispensers on the server thread and writes
        // containers again when done; otherwise it returns at once.
        snapshotRealDispensers();
        ChatUtil.info(resumed
            ? "Larping again, right where you left off (.larp reset starts fresh)"
            : "Larping: the server sees you standing still here. Give yourself items with .larp give <item> [count]");
    }

    /** Which server (or singleplayer world) and dimension a saved larp belongs to. */
    private String worldKey() {
        // Builds "<server entry>|<dimension id>" in multiplayer, "singleplayer:<level
        // name>|<dimension id>" in singleplayer and "unknown|<dimension id>" when neither applies.
        // It dereferences mc.field_1687, so it needs a loaded level.
        String where = mc.method_1558() != null
            ? mc.method_1558().field_3761
            : mc.method_1576() != null ? "singleplayer:" + mc.method_1576().method_27728().method_150() : "unknown";
        return where + "|" + mc.field_1687.method_27983().method_29177();
    }

    /** Puts a saved larp back into the freshly snapshotted player. */
    private void resume(ServerLarpModule.Snapshot resume) {
        // Called by startLarp right after the fresh snapshot, so anything the save lacks keeps the
        // player's real state.
        class_746 player = mc.field_1724;
        // placed as predictions, so they are captured again on the next stop
        class_7202 handler = ((ClientLevelAccessor) mc.field_1687).dradanor$getPredictionHandler();
        // Block changes made inside this scope are recorded as predictions, which is how capture
        // later finds them through the handler's verified-state map.
        try (class_7202 ignored = handler.method_41937()) {
            resume.blocks().forEach((pos, state) -> mc.field_1687.method_8652(pos, state, 3));
        }
        // Saved containers are added to the map startLarp just emptied, under their saved
        // positions.
        resume.containers().forEach((pos, items) -> containers.put(pos, unpackAll(items)));
        List<class_2520> ender = resume.ender();
        // At least 54 slots, more when the save had more, so a larger saved ender chest isn't cut
        // short.
        enderChest = new class_1277(Math.max(54, ender.size()));
        for (int i = 0; i < ender.size(); i++) {
            enderChest.method_5447(i, unpack(ender.get(i)));
        }
        class_1661 inventory = player.method_31548();
        // Copies only as many slots as both sides have: extra saved slots are dropped, and slots
        // the save lacks keep the real items just copied.
        for (int i = 0; i < resume.inventory().size() && i < inventory.method_5439(); i++) {
            inventory.method_5447(i, unpack(resume.inventory().get(i)));
        }
        inventory.method_61496(resume.slot());
        // The mode is changed only when it differs from the current one.
        if (mc.field_1761.method_2920() != resume.mode()) {
            mc.field_1761.method_2907(resume.mode());
        }
        // Stacks that failed to decode come back empty and are skipped. Each restored item takes a
        // fresh id from the shared counter and joins drops so it is saved again next stop.
        for (ServerLarpModule.Drop drop : resume.drops()) {
            class_1799 stack = unpack(drop.stack());
            if (stack.method_7960()) {
                continue;
            }
            class_1542 item = new class_1542(mc.field_1687, drop.pos().field_1352, drop.pos().field_1351, drop.pos().field_1350, stack);
            item.method_18799(class_243.field_1353);
            item.method_5838(nextRocketId--);
            drops.add(item);
            mc.field_1687.method_53875(item);
        }
        // Crystals are rebuilt at their saved positions with the same setup as placeCrystal:
        // method_6839(false), a fresh local id, and membership in crystals.
        for (class_243 at : resume.crystals()) {
            class_1511 crystal = new class_1511(mc.field_1687, at.field_1352, at.field_1351, at.field_1350);
            crystal.method_6839(false);
            crystal.method_5838(nextRocketId--);
            crystals.add(crystal);
            mc.field_1687.method_53875(crystal);
        }
        // The position is applied last, after blocks and inventory; without Resume Position the
        // player stays where startLarp captured them.
        if (resumePosition.get()) {
            player.method_5808(resume.pos().field_1352, resume.pos().field_1351, resume.pos().field_1350, resume.yaw(), resume.pitch());
            player.method_22862();
            player.method_18799(class_243.field_1353);
        }
    }

    /** Everything worth keeping about the larp as it stands, while the player still exists. */
    private ServerLarpModule.Snapshot capture(class_746 player) {
        // Every position key in the prediction handler's server-verified-state map is recorded
        // with its current client state: the blocks placed or broken during the larp and those
        // resume put back.
        Map<class_2338, class_2680> blocks = new HashMap<>();
        class_7202 handler = ((ClientLevelAccessor) mc.field_1687).dradanor$getPredictionHandler();
        LongIterator iterator = ((BlockStatePredictionHandlerAccessor) handler).dradanor$getServerVerifiedStates()
            .keySet().iterator();
        while (iterator.hasNext()) {
            // Unpacks the long key into a block position.
            class_2338 pos = class_2338.method_10092(iterator.nextLong());
            blocks.put(pos, mc.field_1687.method_8320(pos));
        }
        class_1661 current = player.method_31548();
        List<class_2520> inventory = packAll(current);
        List<ServerLarpModule.Drop> dropped = new ArrayList<>();
        // Only drops still present are saved. Ones picked up, burned or despawned have been
        // removed and are skipped.
        for (class_1542 drop : drops) {
            if (!drop.method_31481()) {
                dropped.add(new ServerLarpModule.Drop(drop.method_73189(), pack(drop.method_6983())));
            }
        }
        Map<class_2338, List<class_2520>> chests = new HashMap<>();
        // Each local container, dispenser copies included, is saved slot by slot under its
        // position.
        containers.forEach((pos, container) -> chests.put(pos, packAll(container)));
        List<class_243> placed = new ArrayList<>();
        for (class_1511 crystal : crystals) {
            if (!crystal.method_31481()) {
                placed.add(crystal.method_73189());
            }
        }
        // Everything is read from the player as they stand at stop time, before stopLarp restores
        // anything.
        return new ServerLarpModule.Snapshot(worldKey(), player.method_73189(), player.method_36454(), player.method_36455(),
            mc.field_1761.method_2920(), inventory, current.method_67532(), blocks, chests, packAll(enderChest),
            dropped, placed);
    }

    /**
     * Safe to call when not larping. It is reached from the off command, onDisable, disconnect,
     * onTick and the packet hook.
     */
    private void stopLarp() {
        if (!larping) {
            return;
        }
        // cleared first so nothing below starts another stop
        larping = false;
        class_634 connection = mc.method_1562();
        class_746 player = mc.field_1724;
        // Without a player, the original level or a connection there is nothing to restore onto.
        // reset() drops the local state, and saved and the file keep whatever they held before.
        if (player == null || mc.field_1687 != startLevel || connection == null) {
            reset();
            return;
        }
        // drop our open menu without telling the server
        if (player.field_7512 != player.field_7498) {
            player.field_7512 = player.field_7498;
            Mc.setScreen(null);
        }
        // Plays the lid closing for any container opened in the larp while its block is still
        // here.
        closeAnimation();
        // resetLarp sets the flag so that this stop clears saved instead of capturing it. The flag
        // is cleared right after either way.
        if (discardOnDisable) {
            saved = null;
        } else {
            saved = capture(player);
        }
        discardOnDisable = false;
        // Writes the new snapshot, or deletes the file when saved is null. capture has already
        // read the drops and crystals, so they can be removed next.
        saveToDisk();
        // snapshot taken: remove every local-only entity
        for (class_1671 rocket : rockets) {
            rocket.method_31472();
        }
        rockets.clear();
        for (class_1511 crystal : crystals) {
            crystal.method_31472();
        }
        crystals.clear();
        for (class_1542 drop : drops) {
            drop.method_31472();
        }
        drops.clear();
        for (class_1297 shot : localShots.keySet()) {
            shot.method_31472();
        }
        localShots.clear();
        // Drops the local redstone simulation's state before the blocks are reset to the server's.
        redstone.reset();
        // hand every predicted block back to the server's version
        mc.field_1687.method_41927(Integer.MAX_VALUE);
        // Schematic blocks are set without a prediction scope, so the prediction reset above
        // doesn't cover them. They are undone newest build first from each build's recorded
        // originals.
        restoreSchematics();
        if (mc.field_1761.method_2920() != startMode) {
            mc.field_1761.method_2907(startMode);
        }
        // Health goes back to its value at start, whatever happened in the larp.
        player.method_6033(startHealth);
        class_1661 inventory = player.method_31548();
        // Puts back the copies taken at start, slot by slot, up to the smaller of the two sizes.
        for (int i = 0; i < startInventory.size() && i < inventory.method_5439(); i++) {
            inventory.method_5447(i, startInventory.get(i));
        }
        inventory.method_61496(startSlot);
        player.field_7498.method_34254(startCursor);
        // Runs after the real inventory is back and before worn is cleared. It sees the larp
        // armour in worn and the real armour on the player, so it removes the larp pieces'
        // modifiers and applies the real ones.
        syncArmor(player);
        worn.clear();
        player.method_66281();
        player.method_38785();
        player.method_18799(class_243.field_1353);
        // The position goes back after the velocity call, then method_22862 runs on the restored
        // spot, as in the other teleports.
        player.method_5808(startPos.field_1352, startPos.field_1351, startPos.field_1350, startYaw, startPitch);
        player.method_22862();
        // replay what the server said about us while we larped
        List<class_2596<?>> replay;
        // Copying and clearing happen as one step under held's lock, so the replay loop below runs
        // without holding it.
        synchronized (held) {
            replay = new ArrayList<>(held);
            held.clear();
        }
        // Replayed in arrival order through the real connection, so the client applies what the
        // server said about the player while the larp ran, including a packet that ended the larp.
        for (class_2596<?> packet : replay) {
            handle(packet, connection);
        }
        // Clears the per-larp state only after the replay, since handle needs nothing from it.
        reset();
        ChatUtil.info("Back to where you were; the server never saw a thing");
    }

    /** The armour slots whose attribute modifiers are kept in sync. */
    private static final class_1304[] ARMOR_SLOTS = {
        class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
    /** What each worn slot held last tick, so changes can be swapped in the attribute map. */
    private final Map<class_1304, class_1799> worn = new EnumMap<>(class_1304.class);

    /** Swaps armour attribute modifiers when a worn piece changes, since the server won't. */
    private void syncArmor(class_746 player) {
        // For each of the four slots, compares the worn stack with last tick's copy. On a change,
        // the old piece's modifiers are removed by id and the new piece's added, then a copy is
        // stored. Unchanged slots cost one comparison.
        for (class_1304 slot : ARMOR_SLOTS) {
            class_1799 now = player.method_6118(slot);
            class_1799 before = worn.getOrDefault(slot, class_1799.field_8037);
            // method_7973 decides whether the stack changed; equal stacks skip the swap.
            if (class_1799.method_7973(now, before)) {
                continue;
            }
            // The old piece's modifiers come off by their id first, so re-equipping the same piece
            // doesn't leave a second copy on the attribute.
            before.method_57354(slot, (attribute, modifier) -> {
                class_1324 instance = player.method_5996(attribute);
                // The player may have no instance of an attribute a modifier names; such modifiers
                // are skipped.
                if (instance != null) {
                    instance.method_6200(modifier.comp_2447());
                }
            });
            now.method_57354(slot, (attribute, modifier) -> {
                class_1324 instance = player.method_5996(attribute);
                if (instance != null) {
                    instance.method_55696(modifier);
                }
            });
            // A copy, so later in-place edits to the worn stack still count as a change next tick.
            worn.put(slot, now.method_7972());
        }
    }

    /**
     * Dispatches a held packet to the connection's handler as if it had just arrived.
     */
    private static void handle(class_2596<?> packet, class_634 connection) {
        packet.method_65081(connection);
    }

    /**
     * Clears per-larp state. It leaves saved, seenDispensers, realSnapshot, worn, nextRocketId and
     * the open-container fields as they are.
     */
    private void reset() {
        held.clear();
        containers.clear();
        enderChest = null;
        rockets.clear();
        crystals.clear();
        drops.clear();
        localShots.clear();
        arrows.clear();
        arrowPunch.clear();
        arrowDamage.clear();
        redstone.reset();
        clearSchematics();
        startInventory.clear();
        startLevel = null;
        serverBox = null;
        // MIN_VALUE matches no entity id in aboutUs.
        selfId = Integer.MIN_VALUE;
    }

    @Override
    public void onTick() {
        // A world change or a missing player ends the larp before anything below runs, so no local
        // systems tick against the new world.
        if (larping && (mc.field_1687 != startLevel || mc.field_1724 == null)) {
            stopLarp();
        }
        if (larping) {
            FakeEconomy.tick();
        }
        // Pruning runs whether or not a larp is on, so entities removed after a stop are dropped
        // from the sets too.
        rockets.removeIf(class_1297::method_31481);
        crystals.removeIf(class_1297::method_31481);
        // The local systems tick in a fixed order: gliding check, armour, drops, health, arrows,
        // redstone, schematics.
        if (larping && mc.field_1724 != null) {
            stopGlidingIfNeeded(mc.field_1724);
            syncArmor(mc.field_1724);
            tickDrops(mc.field_1724);
            tickHealth(mc.field_1724);
            tickArrows(mc.field_1724);
            redstone.tick();
            tickSchematics();
            // local projectiles are removed after a minute
            localShots.entrySet().removeIf(shot -> {
                if (shot.getKey().method_31481()) {
                    return true;
                }
                // setValue returns the age before this tick, so a shot goes on the tick after its
                // age reached 1200. Shots already removed elsewhere are only dropped from the map.
                if (shot.setValue(shot.getValue() + 1) >= 1200) {
                    shot.getKey().method_31472();
                    return true;
                }
                return false;
            });
        }
        // play the close animation once our menu is no longer open
        if (openPos != null && (mc.field_1724 == null || mc.field_1724.field_7512 != openMenu)) {
            closeAnimation();
        }
        // Only outside a larp, so the remembered contents are the server's, not the larp's copy.
        if (!larping) {
            seeDispenser();
        }
    }

    @Override
    public void onPacketSend(PacketEvent event) {
        // Nothing is filtered outside a larp.
        if (!larping) {
            return;
        }
        // commands that change your own state (inventory, mode, position) run locally instead
        String command = event.getPacket() instanceof class_7472 plain
            ? plain.comp_808()
            : event.getPacket() instanceof class_9449 signed
            ? signed.comp_2532() : null;
        // Checked before passesThrough, so a command run locally is cancelled even with Allow Chat
        // on.
        if (command != null && localCommand(command)) {
            event.cancel();
            return;
        }
        if (passesThrough(event.getPacket())) {
            return;
        }
        // Everything not let through is dropped, not queued: unlike incoming packets, outgoing
        // ones are never replayed.
        event.cancel();
        // an attack on one of our own crystals is handled here
        if (event.getPacket() instanceof class_2824 interact) {
            // The target id is decoded here but looked up on the client thread, where only
            // crystals from this module react in onAttack; any other target is ignored.
            int[] target = attackTarget(interact);
            if (target != null) {
                mc.execute(() -> {
                    class_1297 entity = mc.field_1687 == null ? null : mc.field_1687.method_8469(target[0]);
                    if (entity != null) {
                        onAttack(entity);
                    }
                });
            }
        }
    }

    /** The entity an attack packet punches, if it is an attack. */
    private static int[] attackTarget(class_2824 packet) {
        // Re-encodes the packet into a scratch buffer and reads the first two var-ints: the entity
        // id, then the action, where 1 counts as an attack. Example: a packet for entity 42 with
        // action 1 returns {42}; any other action returns null.
        class_2540 buf = new class_2540(Unpooled.buffer());
        try {
            class_2824.field_48195.encode(buf, packet);
            int id = buf.method_10816();
            return buf.method_10816() == 1 ? new int[]{id} : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            buf.release();
        }
    }

    /** Punching your own crystal breaks it. True means the punch stops here. */
    public boolean onAttack(class_1297 target) {
        // crystals.remove is the membership test and the claim in one step, so a crystal goes off
        // at most once even when blasts chain.
        if (!larping || !(target instanceof class_1511 crystal) || !crystals.remove(crystal) || crystal.method_31481()) {
            return false;
        }
        class_243 center = crystal.method_73189();
        crystal.method_31472();
        // Swings the main hand before the blast.
        mc.field_1724.method_6104(class_1268.field_5808);
        // A crystal's blast has power 6, an anchor's 5.
        blast(center, 6);
        return true;
    }

    /** A local explosion: sound, particle, fake players, your dropped items and other crystals. */
    private void blast(class_243 center, float power) {
        // The sound's pitch is randomised between 0.7 and 0.9.
        mc.field_1687.method_8486(center.field_1352, center.field_1351, center.field_1350, class_3417.field_15152.comp_349(),
            class_3419.field_15245, 4.0F, 0.7F + ThreadLocalRandom.current().nextFloat() * 0.2F, false);
        mc.field_1687.method_8406(class_2398.field_11221, center.field_1352, center.field_1351, center.field_1350, 1, 0, 0);
        // Fake players take their share of the blast through FakePlayerModule.onExplosion.
        DradaNor.getModules().get(FakePlayerModule.class).onExplosion(center, power);
        // dropped items in reach that the blast can see are destroyed
        class_1282 source = mc.field_1687.method_48963().method_48819(null, null);
        // Items within power × 2 blocks (12 for a crystal) that have nonzero exposure from
        // method_61731 are destroyed when their stack's method_58407 accepts the source built
        // above.
        double reach = power * 2;
        for (class_1542 drop : drops) {
            if (drop.method_5707(center) < reach * reach && class_9892.method_61731(center, drop) > 0) {
                if (drop.method_6983().method_58407(source)) {
                    drop.method_31472();
                }
            }
        }
        // one crystal's blast sets off the rest
        for (class_1511 other : new ArrayList<>(crystals)) {
            if (other.method_5707(center) < 36) {
                onAttack(other);
            }
        }
    }

    /**
     * Respawn anchors, locally: glowstone charges them, and a charged one sets your spawn in the
     * dimension it works in and explodes anywhere else.
     */
    private boolean useAnchor(class_746 player, class_1268 hand, class_2338 pos, class_2680 state) {
        // The anchor's charge read from its block state.
        int charge = state.method_11654(class_4969.field_23153);
        class_1799 held = player.method_5998(hand);
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 0.5;
        double z = pos.method_10260() + 0.5;
        class_7202 handler = ((ClientLevelAccessor) mc.field_1687).dradanor$getPredictionHandler();
        // Glowstone in this hand below full charge adds one charge as a prediction and uses up one
        // item unless the player is in creative.
        if (held.method_31574(class_1802.field_8801) && charge < 4) {
            try (class_7202 ignored = handler.method_41937()) {
                mc.field_1687.method_8652(pos, state.method_11657(class_4969.field_23153, charge + 1), 3);
            }
            if (!player.method_31549().field_7477) {
                held.method_7934(1);
            }
            mc.field_1687.method_8486(x, y, z, class_3417.field_23116, class_3419.field_15245, 1, 1, false);
            player.method_6104(hand);
            return true;
        }
        if (charge < 4 && hand == class_1268.field_5808 && player.method_6079().method_31574(class_1802.field_8801)) {
            return false; // let the offhand glowstone charge it instead
        }
        // Uncharged anchors and offhand clicks return false and are left alone.
        if (charge == 0 || hand != class_1268.field_5808) {
            return false;
        }
        // In the dimension compared against here, a charged anchor only plays a sound and shows
        // the set-spawn message; no spawn is stored anywhere.
        if (mc.field_1687.method_27983() == class_1937.field_25180) {
            mc.field_1687.method_8486(x, y, z, class_3417.field_23118, class_3419.field_15245, 1, 1, false);
            Mc.actionBar(class_1074.method_4662("block.minecraft.set_spawn"));
            player.method_6104(hand);
            return true;
        }
        // Anywhere else the anchor becomes field_10124's default state, as a prediction, and a
        // power-5 blast goes off at its centre.
        try (class_7202 ignored = handler.method_41937()) {
            mc.field_1687.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
        player.method_6104(hand);
        blast(new class_243(x, y, z), 5);
        return true;
    }

    /** What still reaches the server while larping. */
    private boolean passesThrough(class_2596<?> packet) {
        // connection upkeep always goes through
        if (packet instanceof class_2827
            || packet instanceof class_6374
            || packet instanceof class_2817
            || packet instanceof class_2803
            || packet instanceof class_2856
            || packet instanceof class_11411
            || packet instanceof class_8590
            || packet instanceof class_9836
            || packet instanceof class_8591
            || packet instanceof class_10387
            || packet instanceof class_7640
            || packet instanceof class_7861) {
            // These pass even when Allow Chat is off.
            return true;
        }
        // With Allow Chat on, chat and command packets and class_2805 pass as well; the caller
        // cancels everything else.
        return allowChat.get() && (packet instanceof class_2797 || packet instanceof class_7472
            || packet instanceof class_9449 || packet instanceof class_2805);
    }

    @Override
    public void onPacketReceive(PacketEvent event) {
        if (!larping) {
            return;
        }
        class_2596<?> packet = event.getPacket();
        // class_2661 is never held and is processed normally mid-larp.
        if (packet instanceof class_2661) {
            return;
        }
        if (packet instanceof class_2724 || packet instanceof class_8588) {
            // these end the larp: hold them and stop on the client thread
            event.cancel();
            // Held so that stopLarp's replay applies it after the player is restored.
            held.add(packet);
            // stopLarp runs later on the client thread. Until then larping is still true, so
            // further packets about the player keep being held.
            mc.execute(this::stopLarp);
            return;
        }
        // Anything not about the player passes untouched, so the rest of the world keeps updating
        // during the larp.
        if (aboutUs(packet)) {
            event.cancel();
            held.add(packet);
        }
    }

    /** Packets about your own player, held until the larp ends. */
    private boolean aboutUs(class_2596<?> packet) {
        // selfId is read once into a local. Thirteen packet types are held whoever they concern;
        // seven are held only when their entity id equals that local.
        int self = selfId;
        return packet instanceof class_2708
            || packet instanceof class_10265
            || packet instanceof class_2649
            || packet instanceof class_2653
            || packet instanceof class_2651
            || packet instanceof class_2645
            || packet instanceof class_3944
            || packet instanceof class_9834
            || packet instanceof class_9835
            || packet instanceof class_2735
            || packet instanceof class_2749
            || packet instanceof class_2781 attributes && attributes.method_11937() == self
            || (packet instanceof class_2748 || packet instanceof class_2696)
            || packet instanceof class_2739 data && data.comp_1127() == self
            || packet instanceof class_2743 motion && motion.method_11818() == self
            || packet instanceof class_2777 teleport && teleport.comp_3237() == self
            || packet instanceof class_10264 sync && sync.comp_3223() == self
            || packet instanceof class_8043 hurt && hurt.comp_1202() == self
            || packet instanceof class_8143 damage && damage.comp_1267() == self;
    }

    /**
     * Right-clicks on blocks while larping: crystals, anchors, your own wiring and containers.
     * True when handled here. Not larping, it only notes which dispenser you opened.
     */
    public boolean onUseItemOn(class_746 player, class_1268 hand, class_3965 hit) {
        // Outside a larp, clicking a dispenser-type block records its position for seeDispenser.
        // The click still returns false and proceeds normally.
        if (!larping) {
            if (mc.field_1687.method_8320(hit.method_17777()).method_26204() instanceof class_2315) {
                openedDispenser = hit.method_17777().method_10062();
            }
            return false;
        }
        // The crystal item used on either of the two allowed base blocks places a local crystal.
        // placeCrystal returns true even without room, so the click goes no further.
        if (player.method_5998(hand).method_31574(class_1802.field_8301)) {
            class_2680 base = mc.field_1687.method_8320(hit.method_17777());
            if (base.method_27852(class_2246.field_10540) || base.method_27852(class_2246.field_9987)) {
                return placeCrystal(player, hand, hit.method_17777());
            }
        }
        // Anchors are skipped when method_21823 is true and the hand holds something, so the held
        // item gets its normal use.
        if (mc.field_1687.method_8320(hit.method_17777()).method_26204() instanceof class_4969
            && (!player.method_21823() || player.method_5998(hand).method_7960())
            && useAnchor(player, hand, hit.method_17777(), mc.field_1687.method_8320(hit.method_17777()))) {
            return true;
        }
        // only the main hand works your wiring and opens containers
        if (hand != class_1268.field_5808) {
            return false;
        }
        // The same check for wiring and containers: with method_21823 true and something in the
        // main hand, the click is left to normal handling.
        if (player.method_21823() && !player.method_6047().method_7960()) {
            return false;
        }
        // The local redstone simulation gets first refusal on the clicked block.
        if (redstone.use(hit)) {
            player.method_6104(hand);
            return true;
        }
        class_2338 pos = hit.method_17777();
        class_2680 state = mc.field_1687.method_8320(pos);
        class_1661 inventory = player.method_31548();
        // Chests: a double chest is shared by both halves. Example: halves whose packed positions
        // are 100 and 150 both use the key at 100, so either half shows the same 54 slots.
        if (state.method_26204() instanceof class_2281) {
            boolean doubled = state.method_11654(class_2281.field_10770) != class_2745.field_12569;
            class_2338 key = pos;
            if (doubled) {
                // both halves share the contents, keyed by the lower packed position
                class_2338 other = pos.method_10093(class_2281.method_9758(state));
                key = other.method_10063() < pos.method_10063() ? other : pos;
            }
            // Created on first open with 54 or 27 slots and kept under the key for the rest of the
            // larp.
            class_1277 container = containers.computeIfAbsent(key.method_10062(),
                p -> new class_1277(doubled ? 54 : 27));
            // The menu factory is chosen to match the container's size.
            class_1707 menu = doubled
                ? class_1707.method_19247(FAKE_CONTAINER_ID, inventory, container)
                : class_1707.method_19245(FAKE_CONTAINER_ID, inventory, container);
            open(menu, new class_476(menu, inventory, class_2561.method_43471(doubled ? "container.chestDouble" : "container.chest")), pos);
            return true;
        }
        // Barrels always get 27 slots under their own position.
        if (state.method_26204() instanceof class_3708) {
            class_1707 menu = class_1707.method_19245(FAKE_CONTAINER_ID, inventory,
                containers.computeIfAbsent(pos.method_10062(), p -> new class_1277(27)));
            open(menu, new class_476(menu, inventory, class_2561.method_43471("container.barrel")), pos);
            return true;
        }
        // The ender chest's position only drives the animation; its contents are the one shared
        // container.
        if (state.method_26204() instanceof class_2336) {
            // one shared ender chest for the whole larp
            class_1707 menu = class_1707.method_19247(FAKE_CONTAINER_ID, inventory, enderChest);
            open(menu, new class_476(menu, inventory, class_2561.method_43471("container.enderchest")), pos);
            return true;
        }
        // dispenser(pos, true) fills the copy from real contents when known, otherwise creates 9
        // empty slots.
        if (state.method_26204() instanceof class_2315) {
            class_1277 container = dispenser(pos, true);
            class_1716 menu = new class_1716(FAKE_CONTAINER_ID, inventory, container);
            // Droppers are a subtype of class_2315 here and differ only in the title.
            boolean dropper = state.method_26204() instanceof class_2325;
            open(menu, new class_480(menu, inventory,
                class_2561.method_43471(dropper ? "container.dropper" : "container.dispenser")), pos);
            return true;
        }
        // A shulker box placed by placeShulker already has its contents registered here; any other
        // starts with 27 empty slots.
        if (state.method_26204() instanceof class_2480) {
            class_1263 container = containers.computeIfAbsent(pos.method_10062(), p -> new class_1277(27));
            class_1733 menu = new class_1733(FAKE_CONTAINER_ID, inventory, container);
            open(menu, new class_495(menu, inventory, class_2561.method_43471("container.shulkerBox")), pos);
            return true;
        }
        // Any other block falls through to normal handling.
        return false;
    }

    /** Places a local-only end crystal on top of {@code base}, if there is room. */
    private boolean placeCrystal(class_746 player, class_1268 hand, class_2338 base) {
        // Returns true even when nothing is placed, so the click is consumed and not handed on.
        class_2338 above = base.method_10084();
        if (!mc.field_1687.method_22347(above)) {
            return true;
        }
        // The cell above the base, stretched one more block upwards; any entity in that space
        // stops the placement.
        class_238 space = new class_238(above).method_1012(0, 1, 0);
        if (!mc.field_1687.method_8335((class_1297) null, space).isEmpty()) {
            return true;
        }
        // Centred on the cell in x and z and sitting on its floor.
        class_1511 crystal = new class_1511(mc.field_1687, above.method_10263() + 0.5, above.method_10264(), above.method_10260() + 0.5);
        crystal.method_6839(false);
        crystal.method_5838(nextRocketId--);
        crystals.add(crystal);
        mc.field_1687.method_53875(crystal);
        class_1799 stack = player.method_5998(hand);
        // Creative keeps the item; otherwise one is used up.
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }
        player.method_6104(hand);
        return true;
    }

    /** Opens a local-only menu and plays the block's open animation. */
    private void open(class_1703 menu, class_437 screen, class_2338 pos) {
        // Closes any previous container's animation first, then sets the player's open menu
        // directly, so no request goes upstream. openPos and openMenu let onTick notice the close.
        closeAnimation();
        mc.field_1724.field_7512 = menu;
        mc.field_1724.method_6104(class_1268.field_5808);
        openPos = pos.method_10062();
        openMenu = menu;
        animate(openPos, true);
        Mc.setScreen(screen);
    }

    /** Plays the close animation of the open container, if any. */
    private void closeAnimation() {
        if (openPos == null) {
            return;
        }
        if (mc.field_1687 != null) {
            animate(openPos, false);
        }
        openPos = null;
        openMenu = null;
    }

    /** Lid animation and sound of a container, client-side only. */
    private void animate(class_2338 pos, boolean open) {
        // Everything here is local: block events and sounds on the client level only.
        class_2680 state = mc.field_1687.method_8320(pos);
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 0.5;
        double z = pos.method_10260() + 0.5;
        // Random pitch between 0.9 and 1.0 for the open and close sounds.
        float pitch = ThreadLocalRandom.current().nextFloat() * 0.1F + 0.9F;
        // Barrels have no lid event. Their open look is a block state property, set only when the
        // state has it.
        if (state.method_26204() instanceof class_3708) {
            // barrels show being open through a block state property
            if (state.method_28498(class_3708.field_18006)) {
                mc.field_1687.method_8652(pos, state.method_11657(class_3708.field_18006, open), 3);
            }
            mc.field_1687.method_8486(x, y, z, open ? class_3417.field_17604 : class_3417.field_17603,
                class_3419.field_15245, 0.5F, pitch, false);
            return;
        }
        // block event 1 carries the viewer count that drives the lid
        int viewers = open ? 1 : 0;
        mc.field_1687.method_8427(pos, state.method_26204(), 1, viewers);
        if (state.method_26204() instanceof class_2281) {
            if (state.method_11654(class_2281.field_10770) != class_2745.field_12569) {
                // For a double chest the other half gets the same event, and the sound is centred
                // between them. Example: halves at x = 10 and x = 11 put the sound at x = 11.0.
                class_2338 other = pos.method_10093(class_2281.method_9758(state));
                mc.field_1687.method_8427(other, mc.field_1687.method_8320(other).method_26204(), 1, viewers);
                x = (pos.method_10263() + other.method_10263()) / 2.0 + 0.5;
                z = (pos.method_10260() + other.method_10260()) / 2.0 + 0.5;
            }
            mc.field_1687.method_8486(x, y, z, open ? class_3417.field_14982 : class_3417.field_14823,
                class_3419.field_15245, 0.5F, pitch, false);
        } else if (state.method_26204() instanceof class_2336) {
            mc.field_1687.method_8486(x, y, z, open ? class_3417.field_14952 : class_3417.field_15206,
                class_3419.field_15245, 0.5F, pitch, false);
        } else if (state.method_26204() instanceof class_2480) {
            mc.field_1687.method_8486(x, y, z, open ? class_3417.field_14825 : class_3417.field_14751,
                class_3419.field_15245, 0.5F, pitch, false);
        }
    }

    /** Firework boosts while gliding, with a local-only rocket. True when handled here. */
    public boolean onUseItem(class_1268 hand) {
        // Only a firework used while method_6128 is true is handled; anything else returns false
        // and follows the normal path.
        if (!larping || mc.field_1724 == null) {
            return false;
        }
        class_1799 stack = mc.field_1724.method_5998(hand);
        if (stack.method_7909() instanceof class_1781 && mc.field_1724.method_6128()) {
            // The rocket is built from a one-item copy of the stack and attached to the player.
            class_1671 rocket = new class_1671(mc.field_1687,
                stack.method_46651(1), mc.field_1724);
            rocket.method_5838(nextRocketId--);
            rockets.add(rocket);
            mc.field_1687.method_53875(rocket);
            mc.field_1687.method_8486(mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321(),
                class_3417.field_14702, class_3419.field_15256, 3.0F, 1.0F, false);
            // Creative keeps the firework.
            if (!mc.field_1724.method_31549().field_7477) {
                stack.method_7934(1);
            }
            mc.field_1724.method_6104(hand);
            return true;
        }
        return false;
    }

    /**
     * Nothing to do unless the player is gliding.
     */
    private void stopGlidingIfNeeded(class_746 player) {
        if (!player.method_6128()) {
            return;
        }
        boolean wearing = false;
        // Checks every equipment slot for something method_63624 accepts. With none, or when the
        // player is on the ground or one of two other states holds, gliding stops through
        // method_66281.
        for (class_1304 slot : class_1304.values()) {
            if (class_1309.method_63624(player.method_6118(slot), slot)) {
                wearing = true;
            }
        }
        if (!wearing || player.method_24828() || player.method_5799() || player.method_5765()) {
            player.method_66281();
        }
    }

    /**
     * Items you throw stay on your client instead of being sent upstream; the server simply
     * never learns they exist.
     */
    public boolean dropLocally(class_1799 stack, boolean randomly) {
        // Returns false, leaving the drop to the caller, when not larping, when world objects are
        // missing or when the stack is empty.
        if (!larping || mc.field_1724 == null || mc.field_1687 == null || stack.method_7960()) {
            return false;
        }
        class_746 player = mc.field_1724;
        // Spawned from a copy just below eye height, so the caller may change its own stack
        // afterwards.
        class_1542 item = new class_1542(mc.field_1687, player.method_23317(),
            player.method_23320() - 0.3, player.method_23321(), stack.method_7972());
        item.method_6982(40); // two seconds before your own hand can grab what you threw
        item.method_6981(player);
        Random random = new Random();
        // Random scatter: horizontal speed up to 0.5 in a random direction, and 0.2 upwards.
        if (randomly) {
            float speed = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * 6.2831855F;
            item.method_18800(
                -class_3532.method_15374(angle) * speed,
                0.2,
                class_3532.method_15362(angle) * speed
            );
        } else {
            // An aimed throw: 0.3 along the look direction plus a random spread of up to 0.02
            // sideways and ±0.1 vertically, with 0.1 extra lift. Example: looking level with yaw 0
            // gives roughly (0, 0.1, 0.3) before the spread.
            float pitchSin = class_3532.method_15374(player.method_36455() * 0.017453292F);
            float pitchCos = class_3532.method_15362(player.method_36455() * 0.017453292F);
            float yawSin = class_3532.method_15374(player.method_36454() * 0.017453292F);
            float yawCos = class_3532.method_15362(player.method_36454() * 0.017453292F);
            float angle = random.nextFloat() * 6.2831855F;
            float spread = 0.02F * random.nextFloat();
            item.method_18800(
                -yawSin * pitchCos * 0.3 + class_3532.method_15362(angle) * spread,
                -pitchSin * 0.3 + 0.1 + (random.nextFloat() - random.nextFloat()) * 0.1,
                yawCos * pitchCos * 0.3 + class_3532.method_15374(angle) * spread
            );
        }
        // Takes the next local id and joins drops, so tickDrops handles pickup and despawning.
        item.method_5838(nextRocketId--);
        drops.add(item);
        mc.field_1687.method_53875(item);
        return true;
    }

    /** One schematic being built: where it came from, its blueprint, and the blocks it replaced. */
    private static final class Build {
        /**
         * Blocks to place, with origin, rotation and mirror fixed when it was read.
         */
        final LarpSchematics.Schematic schematic;
        /**
         * The display name used in chat messages.
         */
        final String name;
        /** The .litematic on disk (null for a placement relayed by a peer). */
        final Path file;
        /** SHA-256 of the .litematic (null for a peer's placement or when unavailable). */
        final String sha256;
        /** The peer that placed this (Client Sync relay key); null when it's ours. */
        final String peerKey;
        /** Per chunk: packed position and original state id of every cell overwritten, in order. */
        final Map<Long, IntArrayList> originals = new HashMap<>();

        Build(LarpSchematics.Schematic schematic, String name, Path file, String sha256, String peerKey) {
            this.schematic = schematic;
            this.name = name;
            this.file = file;
            this.sha256 = sha256;
            this.peerKey = peerKey;
        }
    }

    /** Schematics built in this larp, oldest first. */
    private final List<Build> builds = new ArrayList<>();
    /** Builds still waiting to be placed, per chunk key. */
    private final Map<Long, List<Build>> placing = new LinkedHashMap<>();
    /** Time budget for placing schematic blocks each tick. */
    private static final long BUILD_NANOS_PER_TICK = 25_000_000L;
    /**
     * Counts blocks our own builds changed in this larp, for the progress messages; peer builds
     * don't add to it.
     */
    private long placedBlocks;
    /**
     * True once our latest build has been announced. queue sets it false for our builds so one
     * message follows; it starts true, so nothing is announced before a build.
     */
    private boolean saidInView = true;
    /**
     * Last dispenser-type block clicked outside a larp, the key for seeDispenser.
     */
    private class_2338 openedDispenser;

    /**
     * Places queued schematic chunks that are in view, nearest first, within a per-tick time
     * budget. Built chunks that unload go back in the queue.
     */
    private void tickSchematics() {
        // Nothing happens without a level, a player or any builds.
        if (mc.field_1687 == null || mc.field_1724 == null || builds.isEmpty()) {
            return;
        }
        // First pass: a built chunk that is no longer loaded loses its recorded originals and goes
        // back into placing, to be built again once it loads.
        for (Build build : builds) {
            Iterator<Long> it = build.originals.keySet().iterator();
            while (it.hasNext()) {
                long key = it.next();
                if (mc.field_1687.method_8393(chunkX(key), chunkZ(key))) {
                    continue;
                }
                it.remove();
                placing.computeIfAbsent(key, id -> new ArrayList<>()).add(build);
            }
        }
        if (placing.isEmpty()) {
            return;
        }
        // The player's chunk coordinates, found by shifting block coordinates right by 4.
        int px = mc.field_1724.method_31477() >> 4;
        int pz = mc.field_1724.method_31479() >> 4;
        // A chunk qualifies when it lies within this range on both axes around the player's chunk
        // and is loaded.
        int range = mc.field_1690.method_38521();
        List<Long> inView = new ArrayList<>();
        boolean yoursWaiting = false;
        for (Map.Entry<Long, List<Build>> entry : placing.entrySet()) {
            long key = entry.getKey();
            int cx = chunkX(key);
            int cz = chunkZ(key);
            if (Math.max(Math.abs(cx - px), Math.abs(cz - pz)) <= range
                && mc.field_1687.method_8393(cx, cz)) {
                inView.add(key);
            } else if (!yoursWaiting) {
                for (Build build : entry.getValue()) {
                    yoursWaiting |= build.peerKey == null;
                }
            }
        }
        if (inView.isEmpty()) {
            // Said once per build: what's in view is done, and the rest fills in as you get near.
            if (!saidInView && yoursWaiting) {
                saidInView = true;
                ChatUtil.info("Built what's in view (" + String.format(Locale.ROOT, "%,d", placedBlocks)
                    + " blocks); the rest of the schematic fills in as you get near it");
            }
            return;
        }
        // Sorted by squared chunk distance. Example: from chunk (0, 0), chunk (1, 1) scores 2 and
        // (3, 0) scores 9, so (1, 1) is built first.
        inView.sort(Comparator.comparingInt(key -> {
            int dx = chunkX(key) - px;
            int dz = chunkZ(key) - pz;
            return dx * dx + dz * dz;
        }));
        // The 25 ms budget is checked before each chunk, and a chunk once started is finished;
        // chunks left over stay in placing for later ticks.
        long until = System.nanoTime() + BUILD_NANOS_PER_TICK;
        for (long key : inView) {
            if (System.nanoTime() > until) {
                break;
            }
            // placing.remove hands over the whole list for the chunk and drops it, so every build
            // waiting there is placed in this pass.
            for (Build build : placing.remove(key)) {
                IntArrayList before = build.originals.computeIfAbsent(key, k -> new IntArrayList());
                build.schematic.forEachInChunk(chunkX(key), chunkZ(key), (pos, state) -> {
                    class_2680 was = mc.field_1687.method_8320(pos);
                    // Cells already holding the wanted state are skipped and not recorded, so
                    // restore touches only what changed.
                    if (was == state) {
                        return;
                    }
                    // Recorded as two ints in order: the packed cell, then the old state's id.
                    before.add(packLocal(pos));
                    before.add(class_2248.method_9507(was));
                    // Set directly on the client level, outside the prediction scope used for the
                    // larp's own blocks.
                    mc.field_1687.method_8652(pos, state, 18);
                    if (build.peerKey == null) {
                        placedBlocks++;
                    }
                });
            }
        }
        // When none of our builds is still waiting, the finish is announced once with the total
        // count.
        boolean yoursLeft = false;
        for (List<Build> waiting : placing.values()) {
            for (Build build : waiting) {
                yoursLeft |= build.peerKey == null;
            }
        }
        if (!yoursLeft && !saidInView) {
            saidInView = true;
            ChatUtil.info("Schematic built: " + String.format(Locale.ROOT, "%,d", placedBlocks)
                + " blocks. Break and build on it like anything else while larping");
        }
    }

    /** Chunk-local cell id plus the absolute height: restore needs no block position to put it there. */
    private static int packLocal(class_2338 pos) {
        // Layout: y + 2048 from bit 8 up, local x in bits 4–7, local z in bits 0–3. Example: x =
        // 17, y = -64, z = -1 gives (1984 << 8) | (1 << 4) | 15 = 507935; restore turns that back
        // into 17, -64, -1 using chunk (1, -1).
        return ((pos.method_10264() + 2048) << 8) | ((pos.method_10263() & 15) << 4) | (pos.method_10260() & 15);
    }

    /** Puts back what a build overwrote and erases that build from the queue (it may never have built). */
    private void restore(ServerLarpModule.Build build) {
        // The build leaves every waiting list first, so nothing of it is placed after the undo.
        for (List<ServerLarpModule.Build> waiting : placing.values()) {
            waiting.remove(build);
        }
        placing.values().removeIf(List::isEmpty);
        // Without a level only the queue is cleared; the recorded originals stay.
        if (mc.field_1687 == null) {
            return;
        }
        class_2338.class_2339 at = new class_2338.class_2339();
        for (Map.Entry<Long, IntArrayList> entry : build.originals.entrySet()) {
            int cx = chunkX(entry.getKey());
            int cz = chunkZ(entry.getKey());
            // Chunks not loaded are skipped; their records are still dropped by the clear at the
            // end.
            if (!mc.field_1687.method_8393(cx, cz)) {
                continue;
            }
            IntArrayList pairs = entry.getValue();
            // Walks the pairs from last to first, so the latest write is undone first.
            for (int i = pairs.size() - 2; i >= 0; i -= 2) {
                int packed = pairs.getInt(i);
                // Decodes what packLocal packed: the chunk supplies the upper x and z bits, and y
                // loses its 2048 offset.
                at.method_10103((cx << 4) | ((packed >> 4) & 15), (packed >>> 8) - 2048, (cz << 4) | (packed & 15));
                // method_9531 turns the stored id back into a state.
                mc.field_1687.method_8652(at, class_2248.method_9531(pairs.getInt(i + 1)), 18);
            }
        }
        build.originals.clear();
    }

    /** Newest first, so overlapping builds undo back to what each one found. */
    private void restoreSchematics() {
        // Undone from the newest build back, so a cell two builds overlapped ends at what the
        // first one found.
        for (int i = builds.size() - 1; i >= 0; i--) {
            restore(builds.get(i));
        }
        builds.clear();
        placing.clear();
    }

    /**
     * Adds the build under every chunk it covers; several builds can share a chunk's list, in the
     * order they were queued.
     */
    private void queue(ServerLarpModule.Build build) {
        builds.add(build);
        for (int[] chunk : build.schematic.chunks()) {
            placing.computeIfAbsent(chunkKey(chunk[0], chunk[1]), k -> new ArrayList<>()).add(build);
        }
        // Only our own builds reset the announcement; a peer's build is placed without messages.
        if (build.peerKey == null) {
            saidInView = false;
        }
    }

    /**
     * x goes in the high 32 bits and z in the low 32, with z's sign bits masked off so a negative
     * z doesn't overwrite x. Example: (1, -1) becomes 0x00000001_FFFFFFFF, and chunkZ casts the
     * low half back to -1.
     */
    private static long chunkKey(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    private static int chunkX(long key) {
        return (int) (key >> 32);
    }

    private static int chunkZ(long key) {
        return (int) key;
    }

    /**
     * Forgets builds without putting any block back, and resets the counter and the announcement
     * flag.
     */
    private void clearSchematics() {
        placing.clear();
        builds.clear();
        placedBlocks = 0;
        saidInView = true;
    }

    /** A schematic placement of ours as shared with other larping users: the file plus how it was placed. */
    public record SharedSchematic(String sha256, String name, Path file,
                                  class_2338 origin, int rotation, int mirror) {
    }

    /** The .litematic placements you brought into this larp, ready to relay to your peers (empty if not larping). */
    public List<SharedSchematic> shareSchematics() {
        // Outside a larp there is nothing to share.
        if (!larping) {
            return List.of();
        }
        List<SharedSchematic> out = new ArrayList<>();
        for (Build build : builds) {
            // Peer builds and builds without a digest are not shared.
            if (build.peerKey != null || build.sha256 == null) {
                continue;
            }
            LarpSchematics.Schematic s = build.schematic;
            // Rotation and mirror travel as enum ordinals.
            out.add(new SharedSchematic(build.sha256, build.name, build.file,
                s.origin(), s.rotation().ordinal(), s.mirror().ordinal()));
        }
        return out;
    }

    /** The peer-placement keys currently building. */
    public Set<String> peerSchematics() {
        // Collects the keys of peer builds currently in builds.
        Set<String> keys = new HashSet<>();
        for (Build build : builds) {
            if (build.peerKey != null) {
                keys.add(build.peerKey);
            }
        }
        return keys;
    }

    /** Queues a peer's schematic under {@code key}, unless it is already building. */
    public void addPeerSchematic(String key, String name, LarpSchematics.Schematic schematic) {
        // Ignored when not larping, for an empty schematic, or when that key already builds, so
        // repeated relays don't queue duplicates.
        if (!larping || schematic.isEmpty() || peerSchematics().contains(key)) {
            return;
        }
        queue(new ServerLarpModule.Build(schematic, name, null, null, key));
    }

    /** Undoes and drops a peer's schematic. */
    public void removePeerSchematic(String key) {
        // Each matching build is undone, then removed through the iterator, so builds can shrink
        // during the loop.
        Iterator<ServerLarpModule.Build> it = builds.iterator();
        while (it.hasNext()) {
            ServerLarpModule.Build build = it.next();
            if (!key.equals(build.peerKey)) {
                continue;
            }
            restore(build);
            it.remove();
        }
    }

    /** Reads a .litematic on its own thread, then queues it back on the client thread. */
    private void load(Path file, String name, class_2338 origin, class_2470 rotation,
                      class_2415 mirror, class_2338 centreOn) {
        // The block lookup and the level are taken on the calling thread. The reader uses only the
        // lookup, and the level is compared when the result comes back.
        class_7871<class_2248> blocks = LarpSchematics.blockLookup();
        class_638 level = mc.field_1687;
        // Reading and hashing happen off the client thread; results return through mc.execute.
        Thread reader = new Thread(() -> {
            try {
                LarpSchematics.Schematic schematic = LarpSchematics.read(file, origin, rotation, mirror, blocks);
                String sha256 = null;
                // The digest is taken over the file's bytes, read a second time after parsing.
                try {
                    sha256 = HexFormat.of().formatHex(
                        MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
                } catch (NoSuchAlgorithmException ignored) {
                    // without a digest the schematic just isn't shared
                }
                String hash = sha256;
                // Back on the client thread, the larp and the level are checked again before
                // queueing.
                mc.execute(() -> {
                    if (!larping || mc.field_1687 != level) {
                        return; // the larp or the world ended while it read
                    }
                    if (schematic.isEmpty()) {
                        ChatUtil.info(name + " has nothing in it");
                        return;
                    }
                    // centreOn is set only for files built by name, which are centred on the
                    // player.
                    if (centreOn != null) {
                        schematic.centreOn(centreOn);
                    }
                    queue(new ServerLarpModule.Build(schematic, name, file, hash, null));
                    // The sizes are inclusive bounds, so minX = 0 and maxX = 9 report 10.
                    ChatUtil.info("Building " + name + (centreOn != null ? " centred on you" : "") + " ("
                        + (schematic.maxX - schematic.minX + 1)
                        + "x" + (schematic.maxY - schematic.minY + 1)
                        + "x" + (schematic.maxZ - schematic.minZ + 1) + "), nearest first");
                });
            } catch (IOException | RuntimeException | OutOfMemoryError e) {
                // IO errors, runtime errors and running out of memory while reading are all
                // reported in chat.
                mc.execute(() -> ChatUtil.info("Couldn't read " + name + ": " + e.getMessage()));
            }
        }, "dradanor schematic reader");
        // A daemon thread, so a long read doesn't keep the JVM running on exit.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * {@code .larp schem} builds what Litematica has placed; a name builds that file from the
     * schematics folder centred on you and turned to your facing; {@code stop} drops what hasn't
     * been built yet (what's built stays until the larp ends); {@code list} shows the files.
     */
    private void schematicCommand(String[] args) {
        // Everything after the subcommand is joined with spaces, so file names containing spaces
        // work.
        String what = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "";
        if (what.equalsIgnoreCase("list")) {
            List<Path> files = LarpSchematics.files();
            if (files.isEmpty()) {
                ChatUtil.info("No schematics in " + LarpSchematics.folder());
            }
            for (Path f : files) {
                ChatUtil.info(f.getFileName().toString().replace(".litematic", ""));
            }
            return;
        }
        // Our builds leave placing but stay in builds, so what they placed is still undone when
        // the larp ends.
        if (what.equalsIgnoreCase("stop") || what.equalsIgnoreCase("clear")) {
            // lift your own builds only; a peer's schematic stays
            for (List<Build> waiting : placing.values()) {
                waiting.removeIf(build -> build.peerKey == null);
            }
            placing.values().removeIf(List::isEmpty);
            ChatUtil.info("Stopped building the schematic (what's built stays until larp ends; .larp reset clears it)");
            return;
        }
        // With no name, each Litematica placement is read with its own origin, rotation and
        // mirror, and not centred.
        if (what.isEmpty()) {
            List<LarpSchematics.Placement> placements = LarpSchematics.litematicaPlacements();
            if (placements.isEmpty()) {
                ChatUtil.info("Nothing placed in Litematica. Use .larp schem <name> to build one centred on you, or .larp schem list");
                return;
            }
            ChatUtil.info("Loading " + placements.size() + " Litematica placement"
                + (placements.size() == 1 ? "" : "s") + "...");
            for (LarpSchematics.Placement p : placements) {
                load(p.file(), p.name(), p.origin(), p.rotation(), p.mirror(), null);
            }
            return;
        }
        // Looks up the name in the schematics folder; null means no such file.
        Path file = LarpSchematics.find(what);
        if (file == null) {
            ChatUtil.info("No schematic called " + what + " in " + LarpSchematics.folder() + " (.larp schem list)");
            return;
        }
        // turn the schematic to the way you face
        float yaw = mc.field_1724.method_36454();
        // Yaw is turned into quarter turns and wrapped into 0–3 with floorMod. Example: yaw 100
        // rounds 1.11 to 1; yaw -90 gives -1, which wraps to 3; yaw 180 gives 2.
        class_2470 rotation = switch (Math.floorMod(Math.round(yaw / 90), 4)) {
            case 1 -> class_2470.field_11463;
            case 2 -> class_2470.field_11464;
            case 3 -> class_2470.field_11465;
            default -> class_2470.field_11467;
        };
        String name = file.getFileName().toString().replace(".litematic", "");
        ChatUtil.info("Loading " + name + "...");
        // The player's feet serve as both the origin and the centre.
        class_2338 feet = mc.field_1724.method_24515();
        load(file, name, feet, rotation, class_2415.field_11302, feet);
    }

    @Override
    public void onBlockUpdate(class_2338 pos, class_2680 state) {
        // Block updates go to the redstone simulation only while larping.
        if (larping) {
            redstone.changed(pos, state);
        }
    }

    /** Contents of real dispensers you last opened, per world and position. */
    private final Map<String, List<class_1799>> seenDispensers = new HashMap<>();

    /** While not larping, remembers what the last dispenser you opened holds. */
    private void seeDispenser() {
        // Runs each tick outside a larp and needs a clicked dispenser on record.
        if (mc.field_1724 == null || mc.field_1687 == null || openedDispenser == null) {
            return;
        }
        // Only a dispenser menu (class_1716) being open counts.
        if (!(mc.field_1724.field_7512 instanceof class_1716 menu)) {
            return;
        }
        List<class_1799> copy = new ArrayList<>();
        // Copies the first nine slots of the open menu under "<world key>|<packed position>" of
        // the last clicked dispenser, replacing any earlier record.
        for (int i = 0; i < 9; i++) {
            copy.add(menu.method_7611(i).method_7677().method_7972());
        }
        seenDispensers.put(worldKey() + "|" + openedDispenser.method_10063(), copy);
    }

    /** What the server's dispenser holds: from its world in singleplayer, from what you've seen otherwise. */
    private List<class_1799> realDispenser(class_2338 pos) {
        // In singleplayer the result comes from realSnapshot; otherwise from what seeDispenser
        // last recorded for this world and position. Null means the contents are unknown.
        if (mc.field_1687 == null) {
            return null;
        }
        if (mc.method_1576() != null) {
            return realSnapshot.get(pos);
        }
        return seenDispensers.get(worldKey() + "|" + pos.method_10063());
    }

    /** Real dispenser contents read from the integrated server when the larp began. */
    private final Map<class_2338, List<class_1799>> realSnapshot = new ConcurrentHashMap<>();

    /** In singleplayer, copies the real dispensers around you into the larp. */
    private void snapshotRealDispensers() {
        // Cleared first, so only dispensers read in this pass are known in singleplayer.
        realSnapshot.clear();
        class_1132 server = mc.method_1576();
        if (server == null || mc.field_1687 == null || mc.field_1724 == null) {
            return;
        }
        class_5321<class_1937> dimension = mc.field_1687.method_27983();
        int cx = mc.field_1724.method_31477() >> 4;
        int cz = mc.field_1724.method_31479() >> 4;
        // The square around the player's chunk spans the option's value plus one chunk in each
        // direction.
        int radius = mc.field_1690.method_42503().method_41753() + 1;
        // block entities are read on the server thread
        server.execute(() -> {
            class_3218 level = server.method_3847(dimension);
            if (level == null) {
                return;
            }
            Map<class_2338, List<class_1799>> found = new HashMap<>();
            for (int x = cx - radius; x <= cx + radius; x++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    // Chunks the server returns null for are skipped.
                    class_2818 chunk = level.method_14178().method_21730(x, z);
                    if (chunk == null) {
                        continue;
                    }
                    for (class_2586 entity : chunk.method_12214().values()) {
                        // Only class_2601 block entities are copied, slot by slot.
                        if (!(entity instanceof class_2601 real)) {
                            continue;
                        }
                        List<class_1799> items = new ArrayList<>();
                        for (int i = 0; i < real.method_5439(); i++) {
                            items.add(real.method_5438(i).method_7972());
                        }
                        found.put(real.method_11016().method_10062(), items);
                    }
                }
            }
            // Results are applied on the client thread, and only if a larp is still running. They
            // overwrite containers at those positions, including any changes already made in the
            // larp.
            mc.execute(() -> {
                if (!larping) {
                    return;
                }
                realSnapshot.putAll(found);
                found.forEach((pos, items) -> containers.put(pos, filled(items)));
            });
        });
    }

    /**
     * Always 9 slots: items past the ninth are ignored and fewer leave slots empty. Each stack is
     * copied, so the source list stays as it was.
     */
    private static class_1277 filled(List<class_1799> items) {
        class_1277 container = new class_1277(9);
        for (int i = 0; i < 9 && i < items.size(); i++) {
            container.method_5447(i, items.get(i).method_7972());
        }
        return container;
    }

    /**
     * Our copy of a dispenser, made from the real contents when they are known; with
     * {@code create} an empty one is made otherwise, without it null is returned.
     */
    private class_1277 dispenser(class_2338 pos, boolean create) {
        // Creates a copy only while larping. Outside a larp, the result is whatever containers
        // holds, which is empty after reset.
        class_1277 container = containers.get(pos);
        if (container == null && larping) {
            List<class_1799> real = realDispenser(pos);
            // Without create, an unknown dispenser gives null rather than an empty copy.
            if (real == null && !create) {
                return null;
            }
            container = real != null ? filled(real) : new class_1277(9);
            containers.put(pos.method_10062(), container);
        }
        return container;
    }

    /**
     * Stores the stack into the local copy, creating it if needed.
     */
    public void returnToDispenser(class_2338 pos, class_1799 stack) {
        class_1277 container = dispenser(pos, true);
        if (container != null) {
            container.method_5491(stack);
        }
    }

    /** A dispenser placing a shulker box, locally: the box keeps the item's contents. */
    public boolean placeShulker(class_2338 pos, class_2350 facing, class_1799 stack) {
        // Only a stack whose item is a block item for a class_2480 block is placed; anything else
        // returns false.
        if (!larping || mc.field_1687 == null || !(stack.method_7909() instanceof class_1747 item)
            || !(item.method_7711() instanceof class_2480)) {
            return false;
        }
        class_2338 target = pos.method_10093(facing);
        // The cell in front of the dispenser must pass method_45474, or nothing is placed.
        if (!mc.field_1687.method_8320(target).method_45474()) {
            return false;
        }
        // The box faces the dispense direction when the cell below the target is empty, otherwise
        // field_11036.
        class_2350 face = mc.field_1687.method_22347(target.method_10074()) ? facing : class_2350.field_11036;
        class_2680 state = item.method_7711().method_9564().method_11657(class_2480.field_11496, face);
        class_7202 handler = ((ClientLevelAccessor) mc.field_1687).dradanor$getPredictionHandler();
        // Placed as a prediction, like the larp's other blocks, so capture saves it.
        try (class_7202 ignored = handler.method_41937()) {
            mc.field_1687.method_8652(target, state, 3);
        }
        // The item's contents are copied into a fresh 27-slot container, registered under the
        // box's position so opening it shows them.
        class_1277 box = new class_1277(27);
        class_9288 contents = stack.method_58694(class_9334.field_49622);
        if (contents != null) {
            contents.method_57492(box.method_54454());
        }
        containers.put(target.method_10062(), box);
        class_2498 sound = state.method_26231();
        // Volume (v + 1) / 2 and pitch × 0.8 of the block's sound type.
        mc.field_1687.method_8486(target.method_10263() + 0.5, target.method_10264() + 0.5, target.method_10260() + 0.5,
            sound.method_10598(), class_3419.field_15245, (sound.method_10597() + 1.0F) / 2.0F,
            sound.method_10599() * 0.8F, false);
        return true;
    }

    /**
     * Slot indexes that hold something; an empty list when no copy exists and the real contents
     * are unknown.
     */
    public List<Integer> filledDispenserSlots(class_2338 pos) {
        class_1277 container = dispenser(pos, false);
        List<Integer> filled = new ArrayList<>();
        if (container == null) {
            return filled;
        }
        for (int i = 0; i < container.method_5439(); i++) {
            if (!container.method_5438(i).method_7960()) {
                filled.add(i);
            }
        }
        return filled;
    }

    /**
     * Returns the stack in the copy itself, or the empty stack for an unknown dispenser or a slot
     * out of range.
     */
    public class_1799 dispenserItem(class_2338 pos, int slot) {
        class_1277 container = dispenser(pos, false);
        return container != null && slot >= 0 && slot < container.method_5439()
            ? container.method_5438(slot) : class_1799.field_8037;
    }

    /**
     * Splits one item off the slot and marks the container changed; an unknown dispenser or a bad
     * slot gives the empty stack.
     */
    public class_1799 takeFromDispenserSlot(class_2338 pos, int slot) {
        class_1277 container = dispenser(pos, false);
        if (container == null || slot < 0 || slot >= container.method_5439()) {
            return class_1799.field_8037;
        }
        class_1799 one = container.method_5438(slot).method_7971(1);
        container.method_5431();
        return one;
    }

    /** One item from a random filled slot, the way a dispenser picks what to fire. */
    public class_1799 takeForDispenser(class_2338 pos) {
        class_1277 container = dispenser(pos, false);
        if (container == null) {
            return class_1799.field_8037;
        }
        List<Integer> filled = new ArrayList<>();
        for (int i = 0; i < container.method_5439(); i++) {
            if (!container.method_5438(i).method_7960()) {
                filled.add(i);
            }
        }
        if (filled.isEmpty()) {
            return class_1799.field_8037;
        }
        int slot = filled.get(ThreadLocalRandom.current().nextInt(filled.size()));
        class_1799 one = container.method_5438(slot).method_7971(1);
        container.method_5431();
        return one;
    }

    /** A block broken in survival while larping drops its item locally. */
    public void onLarpBroken(class_2338 pos, class_2680 state) {
        // Drops only in survival (field_9215, the mode /gamemode survival selects), while larping
        // and with a world loaded.
        if (!larping || mc.field_1724 == null || mc.field_1687 == null
            || mc.field_1761.method_2920() != class_1934.field_9215) {
            return;
        }
        // Empty states and class_2404 blocks drop nothing.
        if (state.method_26215() || state.method_26204() instanceof class_2404) {
            return;
        }
        class_1799 tool = mc.field_1724.method_6047();
        // A block that method_29291 flags needs a tool that method_7951 accepts; otherwise nothing
        // drops.
        if (state.method_29291() && !tool.method_7951(state)) {
            return;
        }
        boolean silk = false;
        // Looks the enchantment up in the level's registries; any failure leaves silk false.
        try {
            Optional<class_6880.class_6883<class_1887>> silkTouch = mc.field_1687.method_30349()
                .method_30530(class_7924.field_41265).method_46746(class_1893.field_9099);
            silk = silkTouch.isPresent() && class_1890.method_8225(silkTouch.get(), tool) > 0;
        } catch (RuntimeException ignored) {
            // no enchantment registry: break without silk touch
        }
        // With silk the block's own item drops, even where larpDrop would give something else or
        // nothing.
        class_1799 drop = silk ? new class_1799(state.method_26204().method_8389()) : larpDrop(state);
        if (drop.method_7960()) {
            return;
        }
        ThreadLocalRandom r = ThreadLocalRandom.current();
        class_243 at = class_243.method_24953(pos);
        // Spawned at the block with up to ±0.05 sideways and 0.2 upwards.
        spawnLocalItem(drop, at, new class_243((r.nextDouble() - 0.5) * 0.1, 0.2, (r.nextDouble() - 0.5) * 0.1));
    }

    /** What a broken block drops, roughly as in survival. */
    private static class_1799 larpDrop(class_2680 state) {
        // Special cases checked in order; blocks not listed drop their own item, and blocks whose
        // item is field_8162 drop nothing.
        ThreadLocalRandom r = ThreadLocalRandom.current();
        class_2248 b = state.method_26204();
        // A tagged block drops one item with a 1 in 20 chance, otherwise nothing.
        if (state.method_26164(class_3481.field_15503)) {
            return r.nextInt(20) == 0 ? new class_1799(class_1802.field_8600) : class_1799.field_8037;
        }
        if (b == class_2246.field_10340) {
            return new class_1799(class_1802.field_20412);
        }
        if (b == class_2246.field_28888) {
            return new class_1799(class_1802.field_29025);
        }
        if (b == class_2246.field_10219 || b == class_2246.field_10402 || b == class_2246.field_10520
            || b == class_2246.field_10194 || b == class_2246.field_10362) {
            return new class_1799(class_1802.field_8831);
        }
        if (b == class_2246.field_10418 || b == class_2246.field_29219) {
            return new class_1799(class_1802.field_8713);
        }
        if (b == class_2246.field_10212 || b == class_2246.field_29027) {
            return new class_1799(class_1802.field_33400);
        }
        if (b == class_2246.field_10571 || b == class_2246.field_29026) {
            return new class_1799(class_1802.field_33402);
        }
        if (b == class_2246.field_27120 || b == class_2246.field_29221) {
            // Random counts: 2 + nextInt(4) gives 2 to 5.
            return new class_1799(class_1802.field_33401, 2 + r.nextInt(4));
        }
        if (b == class_2246.field_10442 || b == class_2246.field_29029) {
            return new class_1799(class_1802.field_8477);
        }
        if (b == class_2246.field_10013 || b == class_2246.field_29220) {
            return new class_1799(class_1802.field_8687);
        }
        if (b == class_2246.field_10090 || b == class_2246.field_29028) {
            // 4 + nextInt(6) gives 4 to 9.
            return new class_1799(class_1802.field_8759, 4 + r.nextInt(6));
        }
        if (b == class_2246.field_10080 || b == class_2246.field_29030) {
            // 4 + nextInt(2) gives 4 or 5.
            return new class_1799(class_1802.field_8725, 4 + r.nextInt(2));
        }
        if (b == class_2246.field_10213) {
            return new class_1799(class_1802.field_8155);
        }
        if (b == class_2246.field_23077) {
            // 2 + nextInt(5) gives 2 to 6.
            return new class_1799(class_1802.field_8397, 2 + r.nextInt(5));
        }
        if (b == class_2246.field_23880) {
            // A 1 in 10 chance of 2 to 5 of one item, otherwise a single other item.
            return r.nextInt(10) == 0
                ? new class_1799(class_1802.field_8397, 2 + r.nextInt(4))
                : new class_1799(class_1802.field_23847);
        }
        if (b == class_2246.field_10171) {
            // 2 to 4 items.
            return new class_1799(class_1802.field_8601, 2 + r.nextInt(3));
        }
        if (b == class_2246.field_10460) {
            return new class_1799(class_1802.field_8696, 4);
        }
        if (b == class_2246.field_10255) {
            // A 1 in 10 chance swaps which item drops.
            return new class_1799(r.nextInt(10) == 0 ? class_1802.field_8145 : class_1802.field_8110);
        }
        if (b == class_2246.field_10504) {
            return new class_1799(class_1802.field_8529, 3);
        }
        if (b == class_2246.field_46283) {
            // 3 to 7 items.
            return new class_1799(class_1802.field_8497, 3 + r.nextInt(5));
        }
        if (b == class_2246.field_10491) {
            return new class_1799(class_1802.field_8543, 4);
        }
        if (b == class_2246.field_10479 || b == class_2246.field_10214
            || b == class_2246.field_10112 || b == class_2246.field_10313) {
            // A 1 in 8 chance of one item, otherwise nothing.
            return r.nextInt(8) == 0 ? new class_1799(class_1802.field_8317) : class_1799.field_8037;
        }
        // These blocks drop nothing at all.
        if (state.method_26164(class_3481.field_15490) || b == class_2246.field_10295
            || b == class_2246.field_10285 || b instanceof class_2504) {
            return class_1799.field_8037;
        }
        class_1792 item = b.method_8389();
        return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
    }

    /**
     * Uses a 10-tick pickup delay, shorter than the 40 ticks for a thrown item.
     */
    public void spawnLocalItem(class_1799 stack, class_243 at, class_243 velocity) {
        if (!larping || mc.field_1687 == null || stack.method_7960()) {
            return;
        }
        class_1542 item = new class_1542(mc.field_1687, at.field_1352, at.field_1351, at.field_1350, stack);
        item.method_18799(velocity);
        item.method_6982(10);
        item.method_5838(nextRocketId--);
        drops.add(item);
        mc.field_1687.method_53875(item);
    }

    /**
     * Launched along direction, tracked in rockets, and given the firework sound.
     */
    public void spawnLocalRocket(class_1799 stack, class_243 at, class_243 direction) {
        if (!larping || mc.field_1687 == null) {
            return;
        }
        class_1671 rocket = new class_1671(mc.field_1687, at.field_1352, at.field_1351, at.field_1350, stack);
        rocket.method_7485(direction.field_1352, direction.field_1351, direction.field_1350, 0.5F, 1.0F);
        rocket.method_5838(nextRocketId--);
        rockets.add(rocket);
        mc.field_1687.method_53875(rocket);
        mc.field_1687.method_8486(at.field_1352, at.field_1351, at.field_1350, class_3417.field_14702,
            class_3419.field_15256, 3.0F, 1.0F, false);
    }

    /**
     * Tracked only in localShots, not arrows, so tickArrows neither lets it hit fake players nor
     * lets it be picked up; it expires with the age limit.
     */
    public void spawnLocalArrow(class_1799 stack, class_243 at, class_243 direction, float power) {
        if (!larping || mc.field_1687 == null) {
            return;
        }
        class_1667 arrow = new class_1667(mc.field_1687, at.field_1352, at.field_1351, at.field_1350, stack, null);
        arrow.method_7485(direction.field_1352, direction.field_1351 + 0.1, direction.field_1350, power, 6.0F);
        arrow.method_5838(nextRocketId--);
        localShots.put(arrow, 0);
        mc.field_1687.method_53875(arrow);
    }

    /** Local items: despawning, burning, and being picked up by you. */
    private void tickDrops(class_746 player) {
        // The iterator allows removal during the walk; removed drops leave the set right away.
        Iterator<class_1542> iterator = drops.iterator();
        while (iterator.hasNext()) {
            class_1542 drop = iterator.next();
            if (drop.method_31481()) {
                iterator.remove();
                continue;
            }
            class_1799 stack = drop.method_6983();
            // Despawns at 6000 ticks of age, or once it falls 64 blocks below the world's bottom.
            if (drop.method_6985() >= DESPAWN_TICKS || drop.method_23318() < mc.field_1687.method_31607() - 64) {
                drop.method_31472();
                continue;
            }
            class_1282 burn = touching(drop);
            // The stack decides, through method_58407, whether that source destroys it, as in
            // blast.
            if (burn != null && stack.method_58407(burn)) {
                mc.field_1687.method_8486(drop.method_23317(), drop.method_23318(), drop.method_23321(),
                    class_3417.field_14821, class_3419.field_15254, 0.4F,
                    2.0F + ThreadLocalRandom.current().nextFloat() * 0.4F, false);
                for (int i = 0; i < 4; i++) {
                    mc.field_1687.method_8406(class_2398.field_11237, drop.method_23317(),
                        drop.method_23318() + 0.2, drop.method_23321(), 0.0, 0.05, 0.0);
                }
                drop.method_31472();
                continue;
            }
            // Pickup needs method_6977 to be false, a living player, and the item inside the
            // player's box grown 1 sideways and 0.5 up and down.
            if (!drop.method_6977() && player.method_5805()
                && drop.method_5829().method_994(player.method_5829().method_1009(1.0, 0.5, 1.0))) {
                int before = stack.method_7947();
                class_1799 left = stack.method_7972();
                // Inserts a copy. The insert shrinks the copy by what fit, so comparing counts
                // shows whether anything was taken. Example: 64 items with room for 40 leave the
                // copy at 24.
                player.method_31548().method_7394(left);
                if (left.method_7947() == before) {
                    continue;
                }
                mc.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15197, class_3419.field_15248, 0.2F,
                    (ThreadLocalRandom.current().nextFloat() - ThreadLocalRandom.current().nextFloat()) * 1.4F + 2.0F, false);
                if (left.method_7960()) {
                    drop.method_31472();
                    continue;
                }
                // A partial pickup keeps the item with what didn't fit.
                drop.method_6979(left);
            }
        }
    }

    /** The damage a dropped item takes from lava, fire or cactus it touches, or null. */
    private class_1282 touching(class_1542 drop) {
        // Lava is checked first; otherwise every cell the box grown by 0.001 touches is checked.
        if (drop.method_5771()) {
            return mc.field_1687.method_48963().method_48817();
        }
        class_238 box = drop.method_5829().method_1014(0.001);
        for (class_2338 pos : class_2338.method_10097(
            class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321),
            class_2338.method_49637(box.field_1320, box.field_1325, box.field_1324))) {
            class_2680 state = mc.field_1687.method_8320(pos);
            if (state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089)) {
                return mc.field_1687.method_48963().method_48794();
            }
            if (state.method_27852(class_2246.field_10029)) {
                return mc.field_1687.method_48963().method_48826();
            }
        }
        return null;
    }

    /**
     * The pick stack comes from the block state; withData is used only when method_56992 is true.
     */
    public boolean pickBlock(class_2338 pos, boolean withData) {
        if (!larping || mc.field_1724 == null) {
            return false;
        }
        pick(mc.field_1687.method_8320(pos)
            .method_65171(mc.field_1687, pos, withData && mc.field_1724.method_56992()));
        return true;
    }

    /**
     * Returns true even when the entity gives no pick stack, so normal picking doesn't run while
     * larping.
     */
    public boolean pickEntity(class_1297 entity) {
        if (!larping || mc.field_1724 == null) {
            return false;
        }
        class_1799 stack = entity.method_31480();
        if (stack != null) {
            pick(stack);
        }
        return true;
    }

    /** Selects the picked stack in your inventory, or adds it in creative. */
    private void pick(class_1799 stack) {
        // A slot that method_7380 accepts is selected directly, and any other found slot goes
        // through method_7365. A stack not found is added only when method_56992 is true.
        if (stack.method_7960()) {
            return;
        }
        class_1661 inventory = mc.field_1724.method_31548();
        int slot = inventory.method_7395(stack);
        if (slot != -1) {
            if (class_1661.method_7380(slot)) {
                inventory.method_61496(slot);
            } else {
                inventory.method_7365(slot);
            }
        } else if (mc.field_1724.method_56992()) {
            inventory.method_65126(stack);
        }
    }

    /**
     * Lets callers tell this module's rockets from others by identity.
     */
    public boolean isOurRocket(class_1671 rocket) {
        return rockets.contains(rocket);
    }

    /** {@code .larp ...}. */
    public void command(String[] args) {
        // worth works at any time, and reset works outside a larp even with the module off. Every
        // other subcommand needs the module on, and outside a larp only "on" is accepted.
        if (args.length > 1 && args[1].equalsIgnoreCase("worth")) {
            worthCommand(args);
            return;
        }
        if (args.length > 1 && args[1].equalsIgnoreCase("reset") && !larping) {
            resetLarp();
            return;
        }
        if (!isEnabled()) {
            ChatUtil.info("Turn on the Server Larp module first, then .larp on");
            return;
        }
        if (!larping && (args.length < 2 || !args[1].equalsIgnoreCase("on"))) {
            ChatUtil.info("Start larping first (.larp on)");
            return;
        }
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        switch (action) {
            case "on" -> {
                if (larping) {
                    ChatUtil.info("Already larping");
                } else {
                    startLarp();
                }
            }
            case "off" -> stopLarp();
            case "give", "i" -> give(args);
            case "schem", "schematic", "schematics", "litematica", "litematic" -> schematicCommand(args);
            case "reset" -> resetLarp();
            // The tp arguments start after "tp".
            case "tp", "teleport" -> teleportCommand(Arrays.copyOfRange(args, 2, args.length));
            case "paste" -> {
                // Clipboard text with line breaks and tabs collapsed to spaces and a leading slash
                // dropped; localCommand then runs it later on the client thread.
                String command = mc.field_1774.method_1460().replaceAll("[\r\n\t]+", " ").trim();
                if (command.startsWith("/")) {
                    command = command.substring(1);
                }
                if (command.isEmpty()) {
                    ChatUtil.info("Your clipboard is empty: copy a command like /give @s diamond_sword first");
                } else if (!localCommand(command)) {
                    ChatUtil.info("Only /give, /enchant, /gamemode, /clear and /tp run while larping");
                }
            }
            case "clear" -> {
                // Empties the local inventory; stopLarp restores the real one.
                mc.field_1724.method_31548().method_5448();
                ChatUtil.info("Emptied your inventory (client-side)");
            }
            case "creative", "c" -> {
                mc.field_1761.method_2907(class_1934.field_9220);
                ChatUtil.info("Creative mode, client-side: pick anything from the creative menu");
            }
            case "survival", "s" -> {
                mc.field_1761.method_2907(class_1934.field_9215);
                ChatUtil.info("Survival mode, client-side");
            }
            default -> ChatUtil.info("Usage: .larp <on|off|give <item> [count]|schem [name|list|stop]|tp <x y z|player> [x y z|player]|paste|creative|survival|clear|reset|worth>");
        }
    }

    /** Arrows you shot, and the stack you get back when you walk over them (empty if infinite). */
    private final Map<class_1297, class_1799> arrows = new IdentityHashMap<>();
    /**
     * Punch level of each arrow, passed on to hitByArrow.
     */
    private final Map<class_1297, Integer> arrowPunch = new IdentityHashMap<>();
    /**
     * Base damage of each arrow, scaled by speed when it hits.
     */
    private final Map<class_1297, Double> arrowDamage = new IdentityHashMap<>();
    private static final String TP_USAGE =
        "Usage: /tp <x y z | player>, or /tp <player | @a> <x y z | player>"
        + " to move other dradanor users larping here";

    /**
     * Scans the stack's enchantment entries for the key and returns its level, or 0 when absent.
     */
    private static int enchantLevel(class_1799 stack, class_5321<class_1887> which) {
        for (Object2IntMap.Entry<class_6880<class_1887>> e : stack.method_58657().method_57539()) {
            if (e.getKey().method_40225(which)) {
                return e.getIntValue();
            }
        }
        return 0;
    }

    /**
     * Letting go of a bow while larping fires a local arrow: charge sets the speed, Power, Punch
     * and Flame apply, and Infinity (or creative) keeps the arrow.
     */
    public void onReleaseUsing(class_1657 player) {
        // Only the local player's own release counts.
        if (!larping || player != mc.field_1724 || mc.field_1687 == null) {
            return;
        }
        class_1799 bow = player.method_6030();
        if (!(bow.method_7909() instanceof class_1753)) {
            return;
        }
        // Charge from the use time; below 0.1 no arrow is fired.
        float power = class_1753.method_7722(player.method_6048());
        if (power < 0.1F) {
            return;
        }
        boolean creative = player.method_31549().field_7477;
        // Creative with no ammo fires a plain arrow.
        class_1799 ammo = player.method_18808(bow);
        if (ammo.method_7960() && !creative) {
            return;
        }
        if (ammo.method_7960()) {
            ammo = new class_1799(class_1802.field_8107);
        }
        // Creative, or a plain arrow from a bow with the enchantment read here, keeps the ammo.
        boolean infinite = creative || (ammo.method_31574(class_1802.field_8107) && enchantLevel(bow, class_1893.field_9125) > 0);
        class_1799 one = ammo.method_46651(1);
        // Ammo that isn't a class_1744 falls back to the plain arrow item to create the entity.
        class_1744 kind = ammo.method_7909() instanceof class_1744 arrowItem ? arrowItem : (class_1744) class_1802.field_8107;
        class_1665 arrow = kind.method_7702(mc.field_1687, one, player, bow);
        // speed is three times the charge
        arrow.method_24919(player, player.method_36455(), player.method_36454(), 0, power * 3, 1);
        // A full charge sets the flag that tickArrows reads to add random bonus damage.
        if (power >= 1) {
            arrow.method_7439(true);
        }
        int powerLevel = enchantLevel(bow, class_1893.field_9103);
        // 2, plus 0.5 per level plus 0.5 when powerLevel is above 0. Example: level 3 gives 2 +
        // 1.5 + 0.5 = 4.0.
        double baseDamage = 2 + (powerLevel > 0 ? powerLevel * 0.5 + 0.5 : 0);
        arrow.method_7438(baseDamage);
        if (enchantLevel(bow, class_1893.field_9126) > 0) {
            arrow.method_5639(100.0F);
        }
        arrow.method_5838(nextRocketId--);
        localShots.put(arrow, 0);
        // An infinite arrow maps to the empty stack, so walking over it gives nothing back.
        arrows.put(arrow, infinite ? class_1799.field_8037 : one);
        arrowPunch.put(arrow, enchantLevel(bow, class_1893.field_9116));
        arrowDamage.put(arrow, baseDamage);
        mc.field_1687.method_53875(arrow);
        mc.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_14600, class_3419.field_15248,
            1.0F, 1.0F / (ThreadLocalRandom.current().nextFloat() * 0.4F + 1.2F) + power * 0.5F, false);
        // Uses up the ammo from the inventory unless it's infinite.
        if (!infinite) {
            ammo.method_7934(1);
        }
        // Outside creative, a bow that can take damage gains one point of damage per shot and
        // breaks, with a sound, at its maximum.
        if (!creative && bow.method_7963()) {
            bow.method_7974(bow.method_7919() + 1);
            if (bow.method_7919() >= bow.method_7936()) {
                bow.method_7934(1);
                mc.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15075.comp_349(), class_3419.field_15248, 0.8F, 0.8F, false);
            }
        }
    }

    /** Your arrows hitting fake players, and landed arrows you walk over going back in your inventory. */
    private void tickArrows(class_746 player) {
        // Walks every arrow this module fired, dropping removed ones from all three maps together.
        FakePlayerModule fakes = DradaNor.getModules().get(FakePlayerModule.class);
        Iterator<Map.Entry<class_1297, class_1799>> it = arrows.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<class_1297, class_1799> entry = it.next();
            class_1665 arrow = (class_1665) entry.getKey();
            if (arrow.method_31481()) {
                arrowPunch.remove(arrow);
                arrowDamage.remove(arrow);
                it.remove();
                continue;
            }
            class_243 velocity = arrow.method_18798();
            // Squared speed above 0.01, that is a speed over 0.1, counts as flying. The path this
            // tick, from the position to position plus velocity, is swept against each living
            // fake's box grown by 0.3, and the first hit wins.
            if (velocity.method_1027() > 0.01) {
                class_243 from = arrow.method_73189();
                class_243 to = from.method_1019(velocity);
                for (class_745 target : fakes.fakeEntities()) {
                    if (target.method_29504()
                        || target.method_5829().method_1014(0.3).method_992(from, to).isEmpty()) {
                        continue;
                    }
                    // damage scales with speed
                    int damage = class_3532.method_15384(class_3532.method_15350(velocity.method_1033()
                        * arrowDamage.getOrDefault(arrow, 2.0), 0, Integer.MAX_VALUE));
                    if (arrow.method_7443()) {
                        damage = (int) Math.min((long) ThreadLocalRandom.current().nextInt(damage / 2 + 2) + damage,
                            Integer.MAX_VALUE);
                    }
                    fakes.hitByArrow(target, damage, player, arrow, velocity,
                        arrowPunch.getOrDefault(arrow, 0));
                    mc.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_15224, class_3419.field_15248, 0.18F, 0.45F, false);
                    arrow.method_31472();
                    break;
                }
                // A flying arrow is never picked up, hit or not.
                continue;
            }
            // landed: walk over it to get the arrow back
            class_1799 back = entry.getValue();
            // A landed arrow with a stack to give back returns it when the player's grown box
            // touches it and the insert succeeds.
            if (!back.method_7960()
                && player.method_5829().method_1009(1, 0.5, 1).method_994(arrow.method_5829())
                && player.method_31548().method_7394(back.method_7972())) {
                mc.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15197, class_3419.field_15248,
                    0.2F, ((ThreadLocalRandom.current().nextFloat() - ThreadLocalRandom.current().nextFloat()) * 1.4F + 2.0F), false);
                arrow.method_31472();
            }
        }
    }

    /** Whether the larp can hurt you: not when invulnerable, in spectator or in creative. */
    private boolean hurtable(class_746 player) {
        // larping is part of the check, so nothing hurts the player outside a larp.
        return larping && !player.method_31549().field_7480
            && !player.method_7325() && !player.method_68878();
    }

    /** Falling into the void, fall damage and natural regeneration, all in the larp. */
    private void tickHealth(class_746 player) {
        // The hit cooldown counts down every larp tick.
        if (hurtCooldown > 0) {
            hurtCooldown--;
        }
        // falling into the void sends you back to where the larp started
        if (player.method_23318() < mc.field_1687.method_31607() - 64) {
            player.method_5808(startPos.field_1352, startPos.field_1351, startPos.field_1350, startYaw, startPitch);
            player.method_22862();
            player.method_18799(class_243.field_1353);
            player.method_38785();
            fallTop = Double.NaN;
            ChatUtil.info("You fell out of the world: back where the larp started");
            return;
        }
        if (!hurtable(player)) {
            fallTop = Double.NaN;
            return;
        }
        // Any of these states cancels the fall in progress, so no damage builds up.
        boolean breaksFall = player.method_5799() || player.method_5771() || player.method_6101()
            || player.method_6128() || player.method_31549().field_7479
            || player.method_6059(class_1294.field_5906) || player.method_6059(class_1294.field_5902)
            || player.method_5765() || player.method_5740();
        if (breaksFall) {
            fallTop = Double.NaN;
        } else if (!player.method_24828()) {
            // While airborne, fallTop keeps the highest y reached.
            fallTop = Double.isNaN(fallTop) ? player.method_23318() : Math.max(fallTop, player.method_23318());
        } else {
            if (!Double.isNaN(fallTop)) {
                // On landing the height fallen is passed on. Example: top 80, landing at 70, gives
                // 10.
                land(player, fallTop - player.method_23318());
            }
            fallTop = Double.NaN;
        }
        // natural regen: one health point every four seconds with a food level of 18 or more
        if (player.method_6032() < player.method_6063() && player.method_7344().method_7586() >= 18
            && ++regenTicks >= 80) {
            regenTicks = 0;
            player.method_6033(Math.min(player.method_6063(), player.method_6032() + 1));
        }
    }

    /** Protection levels on your armour (feather falling counts triple on falls), capped at 20. */
    private static int protectionOf(class_746 player, boolean falling) {
        // Example: Protection IV on two pieces and Feather Falling IV boots on a fall give 4 + 4 +
        // 12 = 20, the cap.
        int protection = 0;
        for (class_1304 slot : new class_1304[]{
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            for (Object2IntMap.Entry<class_6880<class_1887>> e
                : player.method_6118(slot).method_58657().method_57539()) {
                if (e.getKey().method_40225(class_1893.field_9111)) {
                    protection += e.getIntValue();
                } else if (falling && e.getKey().method_40225(class_1893.field_9129)) {
                    protection += 3 * e.getIntValue();
                }
            }
        }
        return Math.min(20, protection);
    }

    /** Fall damage on landing: from your fall attributes, softened by the block below and by protection. */
    private void land(class_746 player, double fell) {
        // Damage is ceil((fell - safe) × multiplier) from two player attributes. Example: safe 3,
        // multiplier 1, a fall of 10 gives 7.
        double safe = player.method_45325(class_5134.field_49079);
        double damage = Math.ceil((fell - safe) * player.method_45325(class_5134.field_49077));
        if (damage <= 0) {
            return;
        }
        class_2680 on = mc.field_1687.method_8320(class_2338.method_49637(
            player.method_23317(), player.method_23318() - 0.2, player.method_23321()));
        // The block below absorbs the whole fall unless method_21750 is true.
        if (on.method_27852(class_2246.field_10030) && !player.method_21750()) {
            return; // the bounce swallowed the whole fall
        }
        if (on.method_27852(class_2246.field_27879) || on.method_27852(class_2246.field_10343)) {
            return;
        }
        // These blocks cut the damage to 20%; blocks in the tag checked next cut it to 50%.
        if (on.method_27852(class_2246.field_10359) || on.method_27852(class_2246.field_21211)) {
            damage *= 0.2;
        } else if (on.method_26164(class_3481.field_16443)) {
            damage *= 0.5;
        }
        // Protection, feather falling included, reduces the damage through method_5497.
        float amount = class_1280.method_5497((float) damage, protectionOf(player, true));
        hurt(player, amount, mc.field_1687.method_48963().method_48827(), null);
    }

    /** A fake player hit you: armour, protection and resistance apply, then knockback. */
    public void hitByFake(class_1297 attacker, float damage) {
        class_746 player = mc.field_1724;
        // Ignored while the 10-tick cooldown from the last hit runs.
        if (player == null || !hurtable(player) || hurtCooldown > 0) {
            return;
        }
        // The damage source depends on whether the attacker is a class_1657.
        class_1282 source = attacker instanceof class_1657 p
            ? mc.field_1687.method_48963().method_48802(p)
            : mc.field_1687.method_48963().method_48830();
        // Armour and toughness are applied first, then protection; hurt then applies resistance.
        damage = class_1280.method_5496(player, damage, source,
            player.method_6096(), (float) player.method_45325(class_5134.field_23725));
        damage = class_1280.method_5497(damage, protectionOf(player, false));
        hurt(player, damage, source, attacker);
        // Knockback applies only if the player survived and is within 8 blocks (squared 64).
        if (larping && player.method_6032() > 0 && player.method_5858(attacker) <= 64) {
            // knockback away from the attacker
            double awayX = attacker.method_23317() - player.method_23317();
            double awayZ = attacker.method_23321() - player.method_23321();
            double length = Math.hypot(awayX, awayZ);
            if (length < 1.0E-5) {
                return;
            }
            class_243 was = player.method_18798();
            // Halves the current sideways speed and pushes 0.4 away from the attacker. On the
            // ground it also gives lift, min(0.4, vy / 2 + 0.4).
            player.method_18800(
                was.field_1352 / 2 - awayX / length * 0.4,
                player.method_24828() ? Math.min(0.4, was.field_1351 / 2 + 0.4) : was.field_1351,
                was.field_1350 / 2 - awayZ / length * 0.4);
        }
    }

    private void hurt(class_746 player, float amount, class_1282 source, class_1297 attacker) {
        // Zero or negative damage and an unhurtable player are ignored.
        if (amount <= 0 || !hurtable(player)) {
            return;
        }
        class_1293 resistance = player.method_6112(class_1294.field_5907);
        if (resistance != null) {
            // Each resistance level takes 20%: amplifier 0 leaves 80%, and amplifier 4 or more
            // blocks the hit entirely.
            amount *= Math.max(0, 1 - (resistance.method_5578() + 1) * 0.2F);
            if (amount <= 0) {
                return;
            }
        }
        // Every hit that lands starts the 10-tick cooldown.
        hurtCooldown = 10;
        // Absorption takes damage first. Example: 6 damage with 4 absorption empties absorption
        // and takes 2 from health.
        float absorbed = Math.min(player.method_6067(), amount);
        player.method_6073(player.method_6067() - absorbed);
        float health = player.method_6032() - (amount - absorbed);
        player.method_48922(source);
        if (health > 0) {
            player.method_6033(health);
            return;
        }
        // a totem in either hand saves you
        for (class_1268 hand : class_1268.values()) {
            class_1799 held = player.method_5998(hand);
            if (held.method_31574(class_1802.field_8288)) {
                held.method_7934(1);
                player.method_6033(1);
                player.method_6012();
                // The three effects are given in fixed ticks and amplifiers, alongside the
                // particles, sound and item animation.
                player.method_6092(new class_1293(class_1294.field_5924, 900, 1));
                player.method_6092(new class_1293(class_1294.field_5898, 100, 1));
                player.method_6092(new class_1293(class_1294.field_5918, 800, 0));
                mc.field_1713.method_3051(player, class_2398.field_11220, 30);
                mc.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14931, player.method_5634(), 1.0F, 1.0F, false);
                mc.field_1773.method_3189(new class_1799(class_1802.field_8288));
                return;
            }
        }
        // death in the larp: back to where the larp started, healed
        mc.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_14904, player.method_5634(), 1.0F, 1.0F, false);
        // The death message names the attacker, a fall-tagged source, or just "died".
        String how = attacker != null ? "were slain by " + attacker.method_5477().getString()
            : source.method_48789(class_8103.field_42250) ? "fell from a high place" : "died";
        ChatUtil.info("You " + how + " (in the larp): back where you started, healed");
        player.method_6033(player.method_6063());
        player.method_5808(startPos.field_1352, startPos.field_1351, startPos.field_1350, startYaw, startPitch);
        player.method_22862();
        player.method_18799(class_243.field_1353);
        player.method_38785();
        fallTop = Double.NaN;
    }

    /**
     * {@code .larp reset}: forgets the saved larp. While larping it also restarts the larp fresh
     * from your real spot and inventory.
     */
    private void resetLarp() {
        // Cleared and deleted before the stop, so the following start finds no save to resume.
        saved = null;
        saveToDisk();
        if (larping) {
            // Makes that stop skip capturing, so the current larp isn't saved again.
            discardOnDisable = true;
            stopLarp();
            startLarp();
        }
        ChatUtil.info("Larp reset: next time starts fresh from your real spot and inventory");
    }

    /**
     * Outgoing commands that would change your own state (inventory, game mode, position) run
     * locally instead of going upstream. Returns true if it handled the command (so the caller
     * cancels the packet), false otherwise.
     */
    private boolean localCommand(String command) {
        // Splits on runs of whitespace after trimming.
        String[] words = command.trim().split("\\s+");
        if (words.length == 0) {
            return false;
        }
        String name = words[0].toLowerCase(Locale.ROOT);
        if (name.contains(":")) {
            // strip a namespace prefix (e.g. "minecraft:give" -> "give")
            name = name.substring(name.indexOf(':') + 1);
        }
        switch (name) {
            case "give", "i", "item", "enchant", "gamemode", "gm", "gmc", "gms", "gma", "gmsp",
                "clear", "ci", "tp", "teleport" -> {
                // run it on the client thread
                String n = name;
                // Runs later on the client thread, since this can be reached from the packet hook.
                mc.execute(() -> runLocal(n, words));
                return true;
            }
            default -> { /* anything else passes through normally */ }
        }
        return false;
    }

    /** The index after a target selector or your own name at {@code at}, so it can be skipped. */
    private int afterTarget(String[] words, int at) {
        // Only an "@" selector or the player's own name counts as a target. Example: "/give @s
        // diamond 5" starts the item at index 2.
        if (at < words.length && (words[at].startsWith("@")
            || mc.field_1724 != null && words[at].equalsIgnoreCase(mc.field_1724.method_7334().name()))) {
            return at + 1;
        }
        return at;
    }

    /** Runs an intercepted command against your own larp only. */
    private void runLocal(String name, String[] words) {
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null) {
            return;
        }
        class_2561 you = player.method_5476();
        switch (name) {
            case "give", "i", "item" -> {
                // Only "give" skips a target; "i" and "item" take the item straight after the
                // command.
                int from = name.equals("give") ? afterTarget(words, 1) : 1;
                if (from >= words.length) {
                    reply(class_2561.method_43470("Usage: /give <item> [count]"));
                    return;
                }
                // reuse .larp give by handing it "larp give <rest of args>"
                String[] args = new String[2 + (words.length - from)];
                args[0] = "larp";
                args[1] = "give";
                System.arraycopy(words, from, args, 2, words.length - from);
                give(args, true);
            }
            case "enchant" -> {
                int from = afterTarget(words, 1);
                if (from >= words.length) {
                    reply(class_2561.method_43470("Usage: /enchant <enchantment> [level]"));
                    return;
                }
                String id = words[from].toLowerCase(Locale.ROOT);
                int level = 1;
                // A level below 1 becomes 1, and text that isn't a number keeps level 1.
                if (from + 1 < words.length) {
                    try {
                        level = Math.max(1, Integer.parseInt(words[from + 1]));
                    } catch (NumberFormatException ignored) {
                    }
                }
                class_2960 key = class_2960.method_12829(id.contains(":") ? id : "minecraft:" + id);
                Optional<class_6880.class_6883<class_1887>> holder = key == null
                    ? Optional.empty()
                    : mc.field_1687.method_30349().method_30530(class_7924.field_41265)
                        .method_46746(class_5321.method_29179(class_7924.field_41265, key));
                if (holder.isEmpty()) {
                    reply(class_2561.method_43470("Unknown enchantment: " + id));
                    return;
                }
                class_1799 held = player.method_6047();
                if (held.method_7960()) {
                    reply(class_2561.method_43469("commands.enchant.failed.itemless", you));
                    return;
                }
                // Enchants the main-hand stack directly, with no compatibility checks here.
                held.method_7978(holder.get(), level);
                reply(class_2561.method_43469("commands.enchant.success.single",
                    class_1887.method_8179(holder.get(), level), you));
            }
            case "gamemode", "gm", "gmc", "gms", "gma", "gmsp" -> {
                // Short forms pick a mode directly; "gamemode" and "gm" read it from the next
                // word.
                String wanted = switch (name) {
                    case "gmc" -> "creative";
                    case "gms" -> "survival";
                    case "gma" -> "adventure";
                    case "gmsp" -> "spectator";
                    default -> words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : "";
                };
                class_1934 mode = switch (wanted) {
                    case "survival", "s", "0" -> class_1934.field_9215;
                    case "creative", "c", "1" -> class_1934.field_9220;
                    case "adventure", "a", "2" -> class_1934.field_9216;
                    case "spectator", "sp", "3" -> class_1934.field_9219;
                    default -> null;
                };
                if (mode == null) {
                    reply(class_2561.method_43470(
                        "Usage: /gamemode <survival|creative|adventure|spectator>"));
                    return;
                }
                mc.field_1761.method_2907(mode);
                reply(class_2561.method_43469(
                    "commands.gamemode.success.self", mode.method_8383()));
            }
            case "clear", "ci" -> {
                class_1661 inventory = player.method_31548();
                int removed = 0;
                // Counts items before emptying, for the reply.
                for (int i = 0; i < inventory.method_5439(); i++) {
                    removed += inventory.method_5438(i).method_7947();
                }
                inventory.method_5448();
                reply(removed == 0
                    ? class_2561.method_43469("clear.failed.single", you)
                    : class_2561.method_43469("commands.clear.success.single", removed, you));
            }
            case "tp", "teleport" -> teleportCommand(Arrays.copyOfRange(words, 1, words.length));
            default -> {
            }
        }
    }

    /**
     * {@code /tp <x y z>}, {@code ~ ~-2 ~} and friends move your own larp; naming another
     * dradanor user larping here moves that user's larp instead, and {@code @a} moves you and
     * everyone larping here.
     */
    private void teleportCommand(String[] args) {
        // Examples: "1 2 3" moves you; "Steve" moves you to Steve; "Steve 1 2 3" moves Steve; "@a
        // Steve" moves you and everyone else larping here to Steve.
        class_746 player = mc.field_1724;
        if (args.length == 0) {
            reply(class_2561.method_43470(TP_USAGE));
            return;
        }
        // /tp <x> <y> <z> and /tp <player> move you; otherwise the first argument names who moves
        boolean coordsOnly = args.length == 3 && isCoordinate(args[0]);
        String who = coordsOnly || args.length == 1 ? "@s" : args[0];
        String[] where = coordsOnly || args.length == 1 ? args : Arrays.copyOfRange(args, 1, args.length);

        class_243 to;
        String toName;
        if (where.length == 3) {
            try {
                // "~" coordinates are relative to the player's current position.
                to = new class_243(coordinate(where[0], player.method_23317()),
                    coordinate(where[1], player.method_23318()), coordinate(where[2], player.method_23321()));
            } catch (NumberFormatException e) {
                reply(class_2561.method_43470(TP_USAGE));
                return;
            }
            toName = String.format(Locale.ROOT, "%.1f %.1f %.1f", to.field_1352, to.field_1351, to.field_1350);
        } else if (where.length == 1) {
            to = positionOf(where[0]);
            if (to == null) {
                reply(class_2561.method_43470("Can't find " + where[0]
                    + " (they need to be in render distance, or larping with Client Sync)"));
                return;
            }
            toName = where[0];
        } else {
            reply(class_2561.method_43470(TP_USAGE));
            return;
        }

        ClientSyncModule sync = DradaNor.getModules().get(ClientSyncModule.class);
        // "@s", "@p" and the player's own name all mean the player.
        boolean self = who.equalsIgnoreCase("@s") || who.equalsIgnoreCase("@p")
            || who.equalsIgnoreCase(player.method_7334().name());
        // "@a" moves the player too, before everyone else.
        if (self || who.equalsIgnoreCase("@a")) {
            teleportTo(to);
        }
        if (self) {
            reply(class_2561.method_43470("Teleported you to " + toName));
        } else if (who.equalsIgnoreCase("@a")) {
            // sent counts the others that received the teleport.
            int sent = sync.teleportEveryone(to);
            reply(class_2561.method_43470("Teleported you" + (sent > 0 ? " and "
                + sent + " other" + (sent == 1 ? "" : "s") + " larping here" : "") + " to " + toName));
        } else {
            // A non-null return is the reason the teleport couldn't be sent, shown instead of the
            // success text.
            String problem = sync.teleport(who, to);
            reply(class_2561.method_43470(problem != null
                ? problem : "Teleported " + who + " to " + toName + " (in their larp)"));
        }
    }

    /**
     * Anything coordinate() can parse with 0 as the base counts.
     */
    private static boolean isCoordinate(String text) {
        try {
            coordinate(text, 0);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Where {@code /tp <player>} points: your own position for yourself, a larping or rendered player otherwise. */
    private class_243 positionOf(String name) {
        // Checks the player, then larping peers through Client Sync, then players in the level.
        if (name.equalsIgnoreCase("@s") || name.equalsIgnoreCase("@p")
            || name.equalsIgnoreCase(mc.field_1724.method_7334().name())) {
            return mc.field_1724.method_73189();
        }
        class_243 larping = DradaNor.getModules().get(ClientSyncModule.class).larpPositionOf(name);
        if (larping != null) {
            return larping;
        }
        for (class_742 other : mc.field_1687.method_18456()) {
            if (other.method_7334().name().equalsIgnoreCase(name)) {
                return other.method_73189();
            }
        }
        return null;
    }

    /**
     * Keeps the current look, and resets the position and velocity as the other teleports do.
     */
    private void teleportTo(class_243 to) {
        class_746 player = mc.field_1724;
        player.method_5808(to.field_1352, to.field_1351, to.field_1350, player.method_36454(), player.method_36455());
        player.method_22862();
        player.method_18799(class_243.field_1353);
        player.method_38785();
    }

    /**
     * Another dradanor user teleporting you in your larp. It only ever moves your client,
     * like everything the larp does.
     */
    public void teleportedBy(String who, class_243 to) {
        // Ignored outside a larp, without a player, or with Allow Teleports off.
        if (!larping || mc.field_1724 == null || !allowTeleports.get()) {
            return;
        }
        // ignore non-finite or out-of-world targets
        if (!Double.isFinite(to.field_1352) || !Double.isFinite(to.field_1351) || !Double.isFinite(to.field_1350)
            || Math.abs(to.field_1352) > 3.0E7 || Math.abs(to.field_1350) > 3.0E7 || Math.abs(to.field_1351) > 4096) {
            return;
        }
        teleportTo(to);
        ChatUtil.info(who + " teleported you to " + String.format(Locale.ROOT,
            "%.1f %.1f %.1f", to.field_1352, to.field_1351, to.field_1350) + " (turn off Allow Teleports in Server Larp to stop that)");
    }

    /** A "~" is relative to {@code current}, and "~-2" steps off from it. */
    private static double coordinate(String text, double current) {
        // "~" gives current, "~-2" gives current - 2 and "5" gives 5. Anything else throws
        // NumberFormatException.
        if (text.startsWith("~")) {
            return current + (text.length() > 1 ? Double.parseDouble(text.substring(1)) : 0);
        }
        return Double.parseDouble(text);
    }

    /**
     * Replies go only to the local chat.
     */
    private static void reply(class_2561 text) {
        Mc.addChat(text);
    }

    private void give(String[] args) {
        give(args, false);
    }

    /**
     * A last word that parses as a number is the count, and counts below 1 become 1. Example:
     * "diamond_sword 2" gives count 2 with text "diamond_sword", while "diamond" gives count 1.
     */
    private void give(String[] args, boolean vanillaReply) {
        if (args.length < 3) {
            ChatUtil.info("Usage: .larp give <item> [count], like .larp give diamond_sword[enchantments={sharpness:5}]");
            return;
        }
        int count = 1;
        int end = args.length;
        try {
            count = Math.max(1, Integer.parseInt(args[args.length - 1]));
            end--;
        } catch (NumberFormatException ignored) {
            // no trailing count, the item spec goes to the end
        }
        String text = String.join(" ", Arrays.copyOfRange(args, 2, end));
        try {
            // parsed like vanilla /give, so components work as typed
            class_7157 context = class_7157.method_46722(
                mc.field_1687.method_30349(), mc.field_1687.method_45162());
            class_2290 input = class_2287.method_9776(context).method_9778(new StringReader(text));
            // give in stacks no bigger than the item allows
            int max = Math.max(1, create(input, 1).method_7914());
            int left = count;
            // Gives full stacks until the count is used up. Example: 100 of a 64-stack item gives
            // 64, then 36. A failed insert stops early.
            while (left > 0) {
                int size = Math.min(left, max);
                if (!mc.field_1724.method_31548().method_7394(create(input, size))) {
                    break; // inventory full; give what fit and stop
                }
                left -= size;
            }
            if (vanillaReply) {
                // Reports what was actually given.
                reply(class_2561.method_43469("commands.give.success.single", count - left, create(input, 1).method_7954(), mc.field_1724.method_5476()));
            } else {
                ChatUtil.info("Gave yourself " + (count - left) + " " + text + " (client-side)");
            }
        } catch (CommandSyntaxException e) {
            if (vanillaReply) {
                reply(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061));
            } else {
                ChatUtil.info("Not an item: " + e.getMessage());
            }
        }
    }

    /**
     * Builds a stack of count from the parsed input; method_9781 is called with true.
     */
    private static class_1799 create(class_2290 input, int count) throws CommandSyntaxException {
        return input.method_9781(count, true);
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // Draws only while larping with Render on and a captured box.
        if (!larping || !render.get() || serverBox == null) {
            return;
        }
        RenderUtil.drawBox(event, serverBox, color.get(), color.withAlpha(0xFF), 1.5f);
    }

    /**
     * The folder is created even when only a delete follows.
     */
    private void saveToDisk() {
        try {
            Files.createDirectories(SAVE_FILE.getParent());
            if (saved == null) {
                Files.deleteIfExists(SAVE_FILE);
                return;
            }
            JsonObject root = new JsonObject();
            root.addProperty("world", saved.world());
            root.addProperty("x", saved.pos().field_1352);
            root.addProperty("y", saved.pos().field_1351);
            root.addProperty("z", saved.pos().field_1350);
            root.addProperty("yaw", saved.yaw());
            root.addProperty("pitch", saved.pitch());
            // Game modes are stored by name; anything not listed is written as "survival".
            root.addProperty("mode", switch (saved.mode()) {
                case field_9220 -> "creative";
                case field_9216 -> "adventure";
                case field_9219 -> "spectator";
                default -> "survival";
            });
            root.addProperty("slot", saved.slot());
            JsonArray inv = new JsonArray();
            for (class_2520 tag : saved.inventory()) {
                // Each NBT tag is converted to JSON through JsonOps.
                inv.add(class_2509.field_11560.method_29146(JsonOps.INSTANCE, tag));
            }
            root.add("inventory", inv);
            JsonArray blocks = new JsonArray();
            for (Map.Entry<class_2338, class_2680> entry : saved.blocks().entrySet()) {
                JsonObject b = new JsonObject();
                // Block positions are stored as packed longs.
                b.addProperty("pos", entry.getKey().method_10063());
                b.add("state", serializeBlock(entry.getValue()));
                blocks.add(b);
            }
            root.add("blocks", blocks);
            JsonArray containers = new JsonArray();
            for (Map.Entry<class_2338, List<class_2520>> entry : saved.containers().entrySet()) {
                JsonObject c = new JsonObject();
                c.addProperty("pos", entry.getKey().method_10063());
                JsonArray items = new JsonArray();
                for (class_2520 tag : entry.getValue()) {
                    items.add(class_2509.field_11560.method_29146(JsonOps.INSTANCE, tag));
                }
                c.add("items", items);
                containers.add(c);
            }
            root.add("containers", containers);
            JsonArray ender = new JsonArray();
            for (class_2520 tag : saved.ender()) {
                ender.add(class_2509.field_11560.method_29146(JsonOps.INSTANCE, tag));
            }
            root.add("ender", ender);
            JsonArray drops = new JsonArray();
            for (ServerLarpModule.Drop drop : saved.drops()) {
                JsonObject d = new JsonObject();
                d.addProperty("x", drop.pos().field_1352);
                d.addProperty("y", drop.pos().field_1351);
                d.addProperty("z", drop.pos().field_1350);
                d.add("stack", class_2509.field_11560.method_29146(JsonOps.INSTANCE, drop.stack()));
                drops.add(d);
            }
            root.add("drops", drops);
            JsonArray crystals = new JsonArray();
            for (class_243 pos : saved.crystals()) {
                JsonObject c = new JsonObject();
                c.addProperty("x", pos.field_1352);
                c.addProperty("y", pos.field_1351);
                c.addProperty("z", pos.field_1350);
                crystals.add(c);
            }
            root.add("crystals", crystals);
            // Replaces the whole file with the new tree.
            Files.writeString(SAVE_FILE, GSON.toJson(root));
        } catch (IOException | RuntimeException e) {
            // A failed write is logged; the snapshot in memory stays.
            DradaNor.LOGGER.error("Failed to save larp state", e);
        }
    }

    private void loadFromDisk() {
        // No file means nothing to resume.
        if (!Files.exists(SAVE_FILE)) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(SAVE_FILE)).getAsJsonObject();
            // A missing field or wrong type throws, which is caught below; saved then stays as it
            // was.
            String world = root.get("world").getAsString();
            class_243 pos = new class_243(
                root.get("x").getAsDouble(), root.get("y").getAsDouble(), root.get("z").getAsDouble());
            float yaw = root.get("yaw").getAsFloat();
            float pitch = root.get("pitch").getAsFloat();
            class_1934 mode = switch (root.get("mode").getAsString()) {
                case "creative" -> class_1934.field_9220;
                case "adventure" -> class_1934.field_9216;
                case "spectator" -> class_1934.field_9219;
                default -> class_1934.field_9215;
            };
            int slot = root.get("slot").getAsInt();
            List<class_2520> inventory = new ArrayList<>();
            for (JsonElement el : root.getAsJsonArray("inventory")) {
                // JSON elements go back to NBT tags through JsonOps.
                inventory.add(JsonOps.INSTANCE.convertTo(class_2509.field_11560, el));
            }
            Map<class_2338, class_2680> blocks = new HashMap<>();
            for (JsonElement el : root.getAsJsonArray("blocks")) {
                JsonObject b = el.getAsJsonObject();
                // Each block is read back from its packed position and its id-and-properties
                // object.
                blocks.put(class_2338.method_10092(b.get("pos").getAsLong()), deserializeBlock(b.getAsJsonObject("state")));
            }
            Map<class_2338, List<class_2520>> containers = new HashMap<>();
            for (JsonElement el : root.getAsJsonArray("containers")) {
                JsonObject c = el.getAsJsonObject();
                List<class_2520> items = new ArrayList<>();
                for (JsonElement item : c.getAsJsonArray("items")) {
                    items.add(JsonOps.INSTANCE.convertTo(class_2509.field_11560, item));
                }
                containers.put(class_2338.method_10092(c.get("pos").getAsLong()), items);
            }
            List<class_2520> ender = new ArrayList<>();
            for (JsonElement el : root.getAsJsonArray("ender")) {
                ender.add(JsonOps.INSTANCE.convertTo(class_2509.field_11560, el));
            }
            List<ServerLarpModule.Drop> drops = new ArrayList<>();
            for (JsonElement el : root.getAsJsonArray("drops")) {
                JsonObject d = el.getAsJsonObject();
                drops.add(new ServerLarpModule.Drop(
                    new class_243(d.get("x").getAsDouble(),
                        d.get("y").getAsDouble(), d.get("z").getAsDouble()),
                    JsonOps.INSTANCE.convertTo(class_2509.field_11560, d.get("stack"))));
            }
            List<class_243> crystals = new ArrayList<>();
            for (JsonElement el : root.getAsJsonArray("crystals")) {
                JsonObject c = el.getAsJsonObject();
                crystals.add(new class_243(
                    c.get("x").getAsDouble(), c.get("y").getAsDouble(), c.get("z").getAsDouble()));
            }
            // Assigned only after every field has been read, so a partial file never yields a
            // half-built snapshot.
            saved = new ServerLarpModule.Snapshot(world, pos, yaw, pitch, mode, inventory, slot, blocks, containers, ender, drops, crystals);
        } catch (IOException | RuntimeException e) {
            DradaNor.LOGGER.error("Failed to load larp state", e);
        }
    }

    // ==============================================================================================
    // Block state (de)serialization
    // ==============================================================================================

    private static JsonObject serializeBlock(class_2680 state) {
        // Stores the block id under "n" and each property's value name under "p", leaving "p" out
        // when the block has none.
        JsonObject obj = new JsonObject();
        obj.addProperty("n", class_7923.field_41175.method_10221(state.method_26204()).toString());
        JsonObject props = new JsonObject();
        for (class_2769<?> prop : state.method_26204().method_9595().method_11659()) {
            props.addProperty(prop.method_11899(), getPropertyValueName(state, prop));
        }
        if (!props.entrySet().isEmpty()) {
            obj.add("p", props);
        }
        return obj;
    }

    // generic helper so the property's value type lines up
    private static <T extends Comparable<T>> String getPropertyValueName(class_2680 state, class_2769<T> prop) {
        // The generic parameter ties the property's value type to its name lookup.
        return prop.method_11901(state.method_11654(prop));
    }

    private static class_2680 deserializeBlock(JsonObject obj) {
        // An unreadable id gives field_10124's default state.
        class_2960 id = class_2960.method_12829(obj.get("n").getAsString());
        if (id == null) {
            return class_2246.field_10124.method_9564();
        }
        // An id with no registered block also falls back to field_10124.
        class_2248 block = class_7923.field_41175.method_17966(id).orElse(class_2246.field_10124);
        class_2680 state = block.method_9564();
        if (obj.has("p")) {
            JsonObject props = obj.getAsJsonObject("p");
            // Only properties the block has are applied; unknown names in the JSON are ignored.
            for (class_2769<?> prop : block.method_9595().method_11659()) {
                if (props.has(prop.method_11899())) {
                    state = applyPropertyValue(state, prop, props.get(prop.method_11899()).getAsString());
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 applyPropertyValue(class_2680 state, class_2769<T> prop, String value) {
        // A value the property can't parse leaves the state unchanged.
        return prop.method_11900(value).map(v -> state.method_11657(prop, v)).orElse(state);
    }
}
