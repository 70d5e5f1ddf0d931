/*
 * Keeps a list of fake spawners, each tied to a block position, and turns those blocks into
 * spawners in the client world only, showing a mob and handing out loot. The command method adds,
 * restacks, removes, lists and clears entries. Each tick covers loaded positions and remembers the
 * real block under each one so it can be put back. Right-clicking an entry runs produce, which
 * credits loot and XP for the time since its last update, then opens a 54-slot menu where loot can
 * be sold into FakeEconomy or taken. Position, mob, stack count and update time are saved as JSON
 * in a hidden setting; loot and XP live only in memory.
 */
package dev.dradanor.module.larp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradanor.DradaNor;
import dev.dradanor.module.Category;
import dev.dradanor.module.utility.FakeEconomy;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.LocalMenu;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2636;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3917;
import net.minecraft.class_3965;
import net.minecraft.class_476;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Fakes spawners on your screen, DonutSMP style: the block you look at is turned client-side into a
 * spawner showing the chosen mob, and only you see it.
 *
 * Commands (look at a block first):
 *   .fakespawner add <mob> [stacks]    place an x N stack of that mob
 *   .fakespawner stack <n>             change how many it stacks as
 *   .fakespawner remove                remove it and put its block back
 *   .fakespawner list                  show the placed spawners
 *   .fakespawner clear                 remove every fake spawner
 *
 * Right-click a fake spawner for its loot menu.
 */
public class FakeSpawnerModule extends dev.dradanor.module.Module {

    /** Mob → alternating {item, expected count per kill} pairs. */
    private static final Map<String, Object[]> DROPS = new LinkedHashMap<>();
    static {
        // Keys are mob names without the namespace, and each value alternates item and expected
        // count per kill. produce reads it two entries at a time, so a fractional count such as
        // 0.33 adds a third of an item per kill.
        DROPS.put("skeleton", new Object[]{ class_1802.field_8606, 1.0, class_1802.field_8107, 1.0 });
        DROPS.put("zombie", new Object[]{ class_1802.field_8511, 1.0 });
        DROPS.put("spider", new Object[]{ class_1802.field_8276, 1.0, class_1802.field_8680, 0.33 });
        DROPS.put("cave_spider", new Object[]{ class_1802.field_8276, 1.0, class_1802.field_8680, 0.33 });
        DROPS.put("creeper", new Object[]{ class_1802.field_8054, 1.0 });
        DROPS.put("blaze", new Object[]{ class_1802.field_8894, 0.5 });
        DROPS.put("iron_golem", new Object[]{ class_1802.field_8620, 4.0, class_1802.field_8880, 1.0 });
        DROPS.put("zombified_piglin", new Object[]{ class_1802.field_8511, 1.0, class_1802.field_8397, 1.0, class_1802.field_8695, 0.03 });
        DROPS.put("enderman", new Object[]{ class_1802.field_8634, 0.5 });
        DROPS.put("slime", new Object[]{ class_1802.field_8777, 1.0 });
        DROPS.put("magma_cube", new Object[]{ class_1802.field_8135, 0.5 });
        DROPS.put("witch", new Object[]{
                class_1802.field_8725, 0.6, class_1802.field_8601, 0.6, class_1802.field_8479, 0.6,
                class_1802.field_8469, 0.6, class_1802.field_8600, 0.6 });
        DROPS.put("cow", new Object[]{ class_1802.field_8046, 2.0, class_1802.field_8745, 1.0 });
        DROPS.put("pig", new Object[]{ class_1802.field_8389, 2.0 });
        DROPS.put("chicken", new Object[]{ class_1802.field_8726, 1.0, class_1802.field_8153, 1.0 });
        DROPS.put("sheep", new Object[]{ class_1802.field_8748, 1.5 });
        DROPS.put("rabbit", new Object[]{ class_1802.field_8504, 0.5, class_1802.field_8245, 0.5 });
        DROPS.put("squid", new Object[]{ class_1802.field_8794, 2.0 });
        DROPS.put("guardian", new Object[]{ class_1802.field_8662, 1.0, class_1802.field_8434, 0.4, class_1802.field_8429, 0.4 });
    }

    /** Each stack generates a mob every 30 seconds. */
    private static final double KILLS_PER_MINUTE = 2.0;
    /**
     * Multiplied by the kill count in produce; stored XP has no MAX_LOOT cap.
     */
    private static final double XP_PER_KILL = 5.0;
    /** Cap so leaving it for ages does not hand back unbounded loot. */
    private static final int MAX_LOOT = 2880;

    /**
     * Holds the JSON array that load reads and save writes; its lambda always returns false, which
     * keeps it off the visible settings.
     */
    private final StringSetting saved = (StringSetting) add(new StringSetting("Spawners", "", "[]"))
            .visibleWhen(() -> false);

    /** One placed spawner on your screen. */
    private static final class Spawner {
        final class_2338 pos;
        final String mob;
        int stacks;
        /**
         * Epoch milliseconds up to which loot has been credited; produce counts kills from here
         * and then moves it to now.
         */
        long updated;
        /**
         * Fractional expected counts per item in insertion order; the menu and the sell price only
         * use the floor of each count.
         */
        final Map<class_1792, Double> loot = new LinkedHashMap<>();
        /**
         * Also fractional; only whole points are handed out, and the remainder stays.
         */
        double xp;

        Spawner(class_2338 pos, String mob, int stacks, long updated) {
            this.pos = pos;
            this.mob = mob;
            this.stacks = stacks;
            this.updated = updated;
        }
    }

    /**
     * Linear list searched by at; positions are kept unique because add removes any entry already
     * on the same block.
     */
    private final List<Spawner> spawners = new ArrayList<>();
    /** The real block each fake spawner covers, put back on restore. */
    private final Map<class_2338, class_2680> under = new HashMap<>();
    /**
     * Makes load do its work once, on the first tick or command, so later edits to the list are
     * not overwritten by the saved copy.
     */
    private boolean loaded;

    public FakeSpawnerModule() {
        super("Fake Spawner",
                "DonutSMP spawners on your screen: .fakespawner add <mob> [stacks] on the block you're looking at",
                Category.LARP);
    }

    @Override
    public String getInfo() {
        // Null when empty, otherwise the count as text, for example "3".
        return spawners.isEmpty() ? null : String.valueOf(spawners.size());
    }

    private void load() {
        if (loaded) return;
        loaded = true;
        spawners.clear();
        // Any malformed entry or bad JSON throws a RuntimeException that is swallowed, so entries
        // read before it stay and the rest are dropped.
        try {
            for (JsonElement element : JsonParser.parseString(saved.get()).getAsJsonArray()) {
                JsonObject o = element.getAsJsonObject();
                spawners.add(new Spawner(
                        new class_2338(o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt()),
                        o.get("mob").getAsString(), o.get("stacks").getAsInt(), o.get("updated").getAsLong()));
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Writes only position, mob, stacks and updated, so after a restart loot and XP start empty
     * and the next produce rebuilds loot from the saved update time.
     */
    private void save() {
        JsonArray array = new JsonArray();
        for (Spawner s : spawners) {
            JsonObject o = new JsonObject();
            o.addProperty("x", s.pos.method_10263());
            o.addProperty("y", s.pos.method_10264());
            o.addProperty("z", s.pos.method_10260());
            o.addProperty("mob", s.mob);
            o.addProperty("stacks", s.stacks);
            o.addProperty("updated", s.updated);
            array.add(o);
        }
        saved.set(array.toString());
    }

    // ---------------- showing the spawners ----------------

    @Override
    public void onTick() {
        load();
        if (mc.field_1687 == null) return;
        for (Spawner s : spawners) {
            // Unloaded chunks are skipped and picked up on a later tick once they load.
            if (!mc.field_1687.method_22340(s.pos)) continue;
            class_2680 state = mc.field_1687.method_8320(s.pos);
            // A position that already holds a spawner with its block entity is left alone; without
            // this check the fake spawner itself would be stored in under and later put back by
            // restore instead of the real block.
            if (state.method_27852(class_2246.field_10260) && mc.field_1687.method_8321(s.pos) instanceof class_2636) continue;
            // Runs again whenever the world shows the real block there, for example after the
            // chunk reloads, so the stored block stays current.
            under.put(s.pos, state);
            // Only the client world is changed, so other players still see the real block.
            mc.field_1687.method_8652(s.pos, class_2246.field_10260.method_9564(), 0);
            if (mc.field_1687.method_8321(s.pos) instanceof class_2636 spawner) {
                class_1299<?> type = type(s.mob);
                // An unknown mob leaves the spawner with no entity set rather than failing; the
                // mob is set again each time the block is replaced.
                if (type != null) spawner.method_46408(type, mc.field_1687.method_8409());
            }
        }
    }

    @Override
    protected void onDisable() {
        // Only restores the blocks; the list stays as it is, so enabling the module again makes
        // onTick cover them again.
        for (Spawner s : spawners) restore(s.pos);
    }

    private void restore(class_2338 pos) {
        // The entry is removed even when the chunk is not loaded, in which case nothing is written
        // back.
        class_2680 was = under.remove(pos);
        if (mc.field_1687 != null && was != null && mc.field_1687.method_22340(pos)) mc.field_1687.method_8652(pos, was, 0);
    }

    private static class_1299<?> type(String mob) {
        // Names without a namespace get "minecraft:" added, so "blaze" becomes "minecraft:blaze";
        // an id that cannot be parsed or is not registered gives null.
        class_2960 id = class_2960.method_12829(mob.contains(":") ? mob : "minecraft:" + mob);
        return id == null ? null : class_7923.field_41177.method_17966(id).orElse(null);
    }

    private static String name(String mob) {
        // Drops any namespace, splits on underscores and capitalises each word:
        // "minecraft:iron_golem" gives "Iron Golem", and empty pieces from doubled underscores are
        // skipped.
        String plain = mob.contains(":") ? mob.substring(mob.indexOf(':') + 1) : mob;
        StringBuilder out = new StringBuilder();
        for (String word : plain.split("_")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    private Spawner at(class_2338 pos) {
        for (Spawner s : spawners) if (s.pos.equals(pos)) return s;
        return null;
    }

    // ---------------- loot ----------------

    /**
     * Adds the drops for every kill since the last update as expected values, so the menu and the
     * sell button always agree. Called on every open and when the stack size changes.
     */
    private void produce(Spawner s) {
        long now = System.currentTimeMillis();
        // kills = stacks × 2 × minutes elapsed, so 3 stacks left for 10 minutes gives 3 × 2 ×
        // 600000 / 60000 = 60 kills, and a skeleton spawner then gains 60 of each of its two
        // items.
        double kills = s.stacks * KILLS_PER_MINUTE * (now - s.updated) / 60_000.0;
        s.updated = now;

        // Removes the namespace to match the table keys; a mob missing from the table falls back
        // to one item per kill.
        Object[] drops = DROPS.getOrDefault(s.mob.replace("minecraft:", ""), new Object[]{ class_1802.field_8511, 1.0 });
        double held = 0;
        for (Double count : s.loot.values()) held += count;
        for (int i = 0; i < drops.length; i += 2) {
            class_1792 item = (class_1792) drops[i];
            double add = kills * (double) drops[i + 1];
            // held is the total across all items, so the cap is shared: with 2870 held and 20 to
            // add, only 10 is added, and any later items in the list get 0.
            if (held + add > MAX_LOOT) add = Math.max(0, MAX_LOOT - held);
            s.loot.merge(item, add, Double::sum);
            held += add;
        }
        s.xp += kills * XP_PER_KILL;
        // Saves the new update time so the same period is not counted again after a restart.
        save();
    }

    private static double value(Spawner s) {
        double total = 0;
        for (Map.Entry<class_1792, Double> entry : s.loot.entrySet()) {
            // Flooring each count means partial items add nothing, which matches what fill shows
            // as stacks.
            total += FakeEconomy.sellPrice(new class_1799(entry.getKey())) * Math.floor(entry.getValue());
        }
        return total;
    }

    /** Right-clicking one of your fake spawners opens its loot. */
    public boolean onUse(class_3965 hit) {
        // Returns false without side effects unless the module is on, a player exists and the hit
        // block is one of the fake spawners.
        if (!isEnabled() || mc.field_1724 == null) return false;
        Spawner s = at(hit.method_17777());
        if (s == null) return false;
        open(s);
        return true;
    }

    private void open(Spawner s) {
        // Loot is brought up to date before the menu is built, since fill reads the loot map once
        // when the menu is created.
        produce(s);
        class_1661 inventory = mc.field_1724.method_31548();
        SpawnerMenu menu = new SpawnerMenu(inventory, s);
        // The menu is given to the player before the screen opens, so the screen and the player
        // share the same menu object.
        mc.field_1724.field_7512 = menu;
        Mc.setScreen(new class_476(
                menu, inventory, class_2561.method_43470(name(s.mob) + " Spawner"
                + (s.stacks > 1 ? " (x" + s.stacks + ")" : ""))));
    }

    private static class_5250 plain(String text, class_124 color) {
        // Builds literal text with the given colour and one style flag set to false, as used for
        // every item name and lore line in the menu.
        return class_2561.method_43470(text).method_27694(style -> style.method_10978(false).method_10977(color));
    }

    private static class_1799 named(class_1792 item, class_2561 name, List<class_2561> lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name);
        // Sets a custom name and lore lines on a fresh single stack of the item.
        stack.method_57379(class_9334.field_49632, new class_9290(lore));
        return stack;
    }

    private static boolean larping() {
        // XP and loot can only be taken while this returns true; selling does not check it.
        return DradaNor.getModules().get(ServerLarpModule.class).isLarping();
    }

    private final class SpawnerMenu extends class_1707 implements LocalMenu {
        /**
         * These three slot numbers are in the bottom row, 45 to 53, which fill first covers with
         * panes.
         */
        private static final int XP = 48;
        private static final int SELL = 49;
        private static final int INFO = 50;
        private final Spawner spawner;
        private final List<class_1792> shown = new ArrayList<>();

        SpawnerMenu(class_1661 inventory, Spawner spawner) {
            // Backed by its own 54-slot container of six rows, so nothing in it is shared with a
            // real block.
            super(class_3917.field_17327, 122, inventory, new class_1277(54), 6);
            this.spawner = spawner;
            fill();
        }

        private void fill() {
            class_1263 box = method_7629();
            // Clears the container first so a rebuild after a click shows no leftover stacks.
            box.method_5448();
            shown.clear();

            int slot = 0;
            for (Map.Entry<class_1792, Double> entry : spawner.loot.entrySet()) {
                // Loot is split into stacks of at most 64 in slots 0 to 44; 150 bones become 64,
                // 64 and 22, and anything past slot 44 stays in the map without being shown.
                int count = (int) Math.floor(entry.getValue());
                while (count > 0 && slot < 45) {
                    int n = Math.min(64, count);
                    box.method_5447(slot++, new class_1799(entry.getKey(), n));
                    shown.add(entry.getKey());
                    count -= n;
                }
            }

            class_1799 pane = named(class_1802.field_8141, class_2561.method_43470(" "), List.of());
            // Each slot gets its own copy so the row does not share one stack object.
            for (int i = 45; i < 54; i++) box.method_5447(i, pane.method_7972());

            box.method_5447(XP, named(class_1802.field_8287, plain("Collect XP", class_124.field_1060),
                    List.of(plain((int) spawner.xp + " XP stored", class_124.field_1080))));
            box.method_5447(SELL, named(class_1802.field_8695, plain("Sell All", class_124.field_1065),
                    List.of(plain("Worth ", class_124.field_1080).method_10852(
                            plain(FakeEconomy.money(value(spawner)), class_124.field_1060)))));
            box.method_5447(INFO, named(class_1802.field_8849, plain(name(spawner.mob) + " Spawner", class_124.field_1075),
                    List.of(plain("Stacked: x" + spawner.stacks, class_124.field_1080))));
        }

        @Override
        public void method_7593(int slot, int button, class_1713 type, class_1657 player) {
            // Clicks outside the 54 container slots, such as in the player inventory, fall through
            // to the default handling.
            if (slot < 0 || slot >= 54) {
                super.method_7593(slot, button, type, player);
                return;
            }
            if (slot == SELL) {
                double total = value(spawner);
                if (total <= 0) return;
                // Clearing the whole map also drops partial counts and any loot past the 45 shown
                // slots, while the price comes from value, which counted every item's whole part.
                spawner.loot.clear();
                FakeEconomy.add(total);
                Mc.addChat(class_2561.method_43470("You sold your spawner loot for ")
                        .method_27692(class_124.field_1068).method_10852(class_2561.method_43470(FakeEconomy.money(total)).method_27692(class_124.field_1060)));
                mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_14627, 1.2F, 0.7F));
            } else if (slot == XP) {
                // Only whole points move to the player; 12.5 stored gives 12 and leaves 0.5.
                int xp = (int) spawner.xp;
                if (xp <= 0) return;
                if (!larping()) {
                    dev.dradanor.util.ChatUtil.info("Turn on Server Larp to take a fake spawner's XP or loot");
                    return;
                }
                spawner.xp -= xp;
                player.method_7255(xp);
                mc.method_1483().method_4873(class_1109.method_4757(class_3417.field_14627, 1.0F, 0.6F));
            } else if (slot < 45) {
                class_1799 stack = method_7629().method_5438(slot);
                if (stack.method_7960()) return;
                if (!larping()) {
                    dev.dradanor.util.ChatUtil.info("Turn on Server Larp to take a fake spawner's XP or loot");
                    return;
                }
                // A copy is inserted so the shown stack keeps its count; insertion shrinks the
                // copy by what fit, so a 64 stack with room for 40 leaves 24, took is 40 and the
                // loot count drops by 40.
                class_1799 taking = stack.method_7972();
                player.method_31548().method_7394(taking);
                int took = stack.method_7947() - taking.method_7947();
                if (took > 0) spawner.loot.merge(stack.method_7909(), (double) -took, Double::sum);
            } else {
                // Pane slots do nothing, and their return also skips the save and rebuild below.
                return;
            }
            save();
            // Rebuilding from the loot map keeps the shown stacks and the sell price in step with
            // what was just taken or sold.
            fill();
        }

        @Override
        public class_1799 method_7601(class_1657 player, int index) {
            // Returns the empty stack for every index, so this transfer never moves anything out
            // of the menu.
            return class_1799.field_8037;
        }
    }

    // ---------------- commands ----------------

    public void command(String[] args) {
        load();
        String usage = "Usage: .fakespawner <add <mob> [stacks]|stack <stacks>|remove|list|clear>"
                + "  (on the block you're looking at)";
        if (args.length < 2) {
            dev.dradanor.util.ChatUtil.info(usage);
            return;
        }

        // Null unless the crosshair is on a block, so each subcommand that needs a target checks
        // this first.
        class_2338 looking = mc.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332 ? hit.method_17777().method_10062() : null;

        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "add", "set" -> {
                if (args.length < 3 || looking == null) {
                    dev.dradanor.util.ChatUtil.info(looking == null ? "Look at a block first" : usage);
                    return;
                }
                String mob = args[2].toLowerCase(Locale.ROOT);
                if (type(mob) == null) {
                    dev.dradanor.util.ChatUtil.info("No mob called " + args[2]
                            + " (like skeleton, zombie, blaze, iron_golem)");
                    return;
                }
                int stacks = 1;
                try {
                    // An "x" is stripped so "x4" and "4" both give 4; values below 1, such as 0 or
                    // -3, become 1.
                    if (args.length > 3) stacks = Math.max(1, Integer.parseInt(args[3].replace("x", "")));
                } catch (NumberFormatException e) {
                    dev.dradanor.util.ChatUtil.info(usage);
                    return;
                }

                // Adding on a block that already has a spawner replaces it; restore runs first so
                // the real block comes back and its saved state is cleared before onTick records
                // it again.
                Spawner old = at(looking);
                if (old != null) {
                    spawners.remove(old);
                    restore(looking);
                }

                spawners.add(new Spawner(looking, mob, stacks,
                        System.currentTimeMillis() - 3_600_000L)); // a fresh stack holds an hour of loot
                save();
                // Turns the module on so onTick starts covering the new block.
                if (!isEnabled()) setEnabled(true);
                dev.dradanor.util.ChatUtil.info("Placed a " + name(mob) + " spawner x" + stacks
                        + " (only you see it)");
            }
            case "stack", "stacks" -> {
                Spawner s = looking == null ? null : at(looking);
                if (s == null || args.length < 3) {
                    dev.dradanor.util.ChatUtil.info(s == null ? "Look at one of your fake spawners" : usage);
                    return;
                }
                try {
                    // produce runs before the new count is parsed, so the time so far is credited
                    // at the old stack count; if parsing then fails, that credit stays and the
                    // count is unchanged.
                    produce(s);
                    s.stacks = Math.max(1, Integer.parseInt(args[2].replace("x", "")));
                } catch (NumberFormatException e) {
                    dev.dradanor.util.ChatUtil.info(usage);
                    return;
                }
                save();
                dev.dradanor.util.ChatUtil.info("Now x" + s.stacks);
            }
            case "remove", "delete" -> {
                Spawner s = looking == null ? null : at(looking);
                if (s == null) {
                    dev.dradanor.util.ChatUtil.info("Look at one of your fake spawners");
                    return;
                }
                spawners.remove(s);
                restore(s.pos);
                save();
                dev.dradanor.util.ChatUtil.info("Removed");
            }
            case "list" -> {
                if (spawners.isEmpty()) dev.dradanor.util.ChatUtil.info("No fake spawners");
                for (Spawner s : spawners) {
                    dev.dradanor.util.ChatUtil.info(name(s.mob) + " x" + s.stacks + " at "
                            + s.pos.method_23854());
                }
            }
            case "clear" -> {
                // Each real block is put back before the list is emptied, since restore needs the
                // positions that clear then removes.
                for (Spawner s : spawners) restore(s.pos);
                spawners.clear();
                save();
                dev.dradanor.util.ChatUtil.info("Cleared every fake spawner");
            }
            default -> dev.dradanor.util.ChatUtil.info(usage);
        }
    }
}
