/*
 * Runs a client-side pretend phone: the constructor seeds message threads, bank history and stock
 * drift, and each tick then counts down separate tick timers that fire random texts, messenger
 * messages, wire credits, headline alerts and channel chatter. Incoming items go into per-contact
 * threads and into short banner queues, which onRender2D slides in below the ledger's
 * notifications and drops once the pop-up time has passed. A PhoneLink, kept alive by a
 * client-tick hook while the module and Online Messages are on, carries real messages, wires, call
 * signals, posts and channel lines between users, with each kind told apart by an invisible-mark
 * prefix. Server chat lines are parsed into auction listings and sales, which persist as JSON in
 * hidden string settings alongside the bank balance, robux, holdings and removed apps. Calls move
 * through a small state machine that can share a voice group, and `command` maps each `.phone`
 * subcommand onto these parts.
 */
package dev.dradanor.module.larp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.dradanor.DradaNor;
import dev.dradanor.event.Render3DEvent;
import dev.dradanor.gui.Glass;
import dev.dradanor.manager.PhoneLink;
import dev.dradanor.module.Category;
import dev.dradanor.module.utility.ServerLarpModule;
import dev.dradanor.setting.BoolSetting;
import dev.dradanor.setting.EnumSetting;
import dev.dradanor.setting.KeySetting;
import dev.dradanor.setting.NumberSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;
import dev.dradanor.util.Mc;
import dev.dradanor.util.VoiceChat;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class PhoneModule extends dev.dradanor.module.Module {
    public enum Placement {TOP, TOP_RIGHT}

    /**
     * One line in a thread. `contact` is the thread key, which may carry the messenger prefix or a
     * banner mark, `mine` marks lines the player sent, and `time` is epoch milliseconds, used both
     * for sorting threads and for ageing banners.
     */
    public record Message(String contact, String text, boolean mine, long time) {}
    /**
     * Catalogue entry with a stable id, a display name and a `rap` figure. LIMITEDS holds them in
     * descending `rap` order.
     */
    public record Limited(String id, String name, long rap) {}
    /**
     * A stock holding: its value is `shares` times stockPrice, and `basePrice` is the anchor that
     * the per-ticker drift fraction moves around.
     */
    public record Position(String ticker, String name, double shares, double basePrice) {}
    /**
     * Bank history entry. A negative `amount` is money out (spend, sendWire) and a positive one is
     * money in (wire, credit).
     */
    public record Transaction(String label, double amount, long time) {}

    public static final List<Limited> LIMITEDS = List.of(
            new Limited("dominus_empyreus", "Dominus Empyreus", 2_480_000),
            new Limited("violet_valkyrie", "Violet Valkyrie", 1_150_000),
            new Limited("sparkle_fedora", "Red Sparkle Time Fedora", 640_000),
            new Limited("dominus_frigidus", "Dominus Frigidus", 610_000),
            new Limited("sparkle_fedora_purple", "Purple Sparkle Time Fedora", 395_000),
            new Limited("valkyrie_helm", "Valkyrie Helm", 138_000),
            new Limited("clockwork_shades", "Clockwork's Shades", 92_500),
            new Limited("fiery_horns", "Fiery Horns of the Netherworld", 71_000),
            new Limited("poisoned_horns", "Poisoned Horns of the Toxic Wasteland", 52_000),
            new Limited("frozen_horns", "Frozen Horns of the Frigid Planes", 46_500),
            new Limited("headless", "Headless Horseman", 31_000),
            new Limited("korblox", "Korblox Deathspeaker", 17_000));

    public static final List<Position> POSITIONS = List.of(
            new Position("NVDA", "NVIDIA", 4200, 182.40),
            new Position("TSLA", "Tesla", 1850, 412.30),
            new Position("AAPL", "Apple", 2600, 248.10),
            new Position("MSFT", "Microsoft", 940, 512.70),
            new Position("META", "Meta", 610, 735.20),
            new Position("PLTR", "Palantir", 3300, 178.90),
            new Position("AMZN", "Amazon", 1100, 231.40));

    /**
     * Contacts for ordinary fake texts, kept in insertion order so defaultContacts writes them out
     * in this order. contacts() falls back to this map when the editable setting parses to
     * nothing.
     */
    private static final Map<String, String[]> CONTACTS = new LinkedHashMap<>();
    /**
     * Messenger senders. isTelegram treats any key here as a messenger thread, contacts() drops
     * these names from the editable block, and randomTelegram draws from this key set.
     */
    private static final Map<String, String[]> TELEGRAM = new LinkedHashMap<>();
    static {
        CONTACTS.put("Accountant", new String[]{"the wire cleared", "we need to talk about your taxes lol",
                "the 2.4M hit the account", "offshore account is set up", "your card limit got raised again",
                "Q3 numbers are insane", "stop buying chains for a week pls"});
        CONTACTS.put("Twin", new String[]{"bro where u at", "send pics of the new whip",
                "u really bought another chain??", "we outside tonight", "lend me 20k i got u friday",
                "u seen the new drop", "pull up"});
        CONTACTS.put("Shorty", new String[]{"wyd tonight", "the maybach looked crazy today", "come thru",
                "u said u were taking me shopping", "miss u", "i saw ur story"});
        CONTACTS.put("Mom", new String[]{"proud of you baby", "call me when u can", "thank u for the house",
                "did u eat today", "your cousin says hi"});
        CONTACTS.put("Realtor", new String[]{"the penthouse is yours", "closing docs are ready to sign",
                "seller accepted cash", "found another one with an ocean view"});
        CONTACTS.put("Car Dealer", new String[]{"your car is ready for pickup", "we got the matte black one in",
                "delivery truck is on the way", "paid in full, thank you"});
        TELEGRAM.put("Plug", new String[]{"yo i have some fresh leads", "got a new batch of leads for u", "leads are fresh today",
                "100 fresh leads ready when u are", "these leads are clean", "u want the leads or not",
                "new leads just came in, send the usual", "dont text me on imessage"});
        TELEGRAM.put("ZachXBT", new String[]{"we need to talk about your crypto transactions",
                "interesting wallet activity last night", "nice Lambo. which wallet paid for it?",
                "traced it 4 hops from your address to the exchange", "posting a thread about you tomorrow. any comment?",
                "you might want to stop posting the watches", "the club receipts match the timestamps",
                "your friend already talked to me", "on-chain is forever", "who's the Huracan registered to?",
                "that $500k bar tab was a bad idea", "saw the rental mansion on your story. same night as the transfer"});
        TELEGRAM.put("OTC Desk", new String[]{"the 200 BTC is ready", "rate locked for 10 min", "cash pickup at 3", "usual fee",
                "send the wallet, not a screenshot", "split it across 6 wallets like last time?",
                "desk is closed after 9"});
        TELEGRAM.put("Promoter", new String[]{"table's set for tonight", "the club wants u back friday", "we're spelling ur name in sparklers",
                "DJ's gonna shout u out", "rented the whole floor for u", "bringing the champagne parade at midnight",
                "the girls from last time asked about u"});
        TELEGRAM.put("Burner", new String[]{"new number, delete the old one", "use this one from now on",
                "dont text the old line", "switching phones again tomorrow", "wipe the chats", "someone was asking about u"});
        TELEGRAM.put("Lawyer", new String[]{"stop posting the cars", "dont say anything on any app",
                "call me from a different phone", "retainer received", "we need to meet in person",
                "who else knows about the wallets?"});
        TELEGRAM.put("Coinbase", new String[]{"Your withdrawal of 12.4 BTC has completed", "New sign-in detected from Dubai, UAE",
                "Your account limits have been increased", "Your Coinbase One subscription has renewed",
                "Your USDC transfer has completed", "Verification complete. Welcome back"});
        // randomTelegram sends "Caller" to callerWin, which uses CALLER_LINES with a random band
        // count, so these fixed lines only appear through `.phone tg Caller ...` or a caller that
        // passes the name to receive directly.
        TELEGRAM.put("Caller", new String[]{"YO I JUST MADE IT 80 BANDS", "LETS GOOO 120 BANDS", "WE UP 45 BANDS TODAY",
                "200 BANDS JUST HIT"});
    }
    /**
     * Replies the player "sent" in seeded threads and through reply(). The ZACH thread uses
     * ZACH_REPLIES instead.
     */
    private static final String[] REPLIES = {"bet", "say less", "on my way", "already did", "send it",
            "u know how i rock", "lmk", "facts", "we up", "aight", "ok bet", "hold on im in the maybach"};
    private static final String[] ZACH_REPLIES = {"who is this", "no comment", "talk to my lawyer", "wrong guy bro", "delete this", "?"};
    // Telegram threads with real users: an invisible mark before the name.
    public static final String TG_THREAD = "\u2063tg:";
    /**
     * Banner box size in GUI pixels. Stacked banners sit TOAST_HEIGHT + 4 = 44 pixels apart.
     */
    private static final int TOAST_WIDTH = 200;
    private static final int TOAST_HEIGHT = 40;
    /**
     * Milliseconds each banner takes to slide in, and again to slide out, at either end of its
     * life().
     */
    private static final long SLIDE = 260;

    /**
     * A thread counts as a messenger thread when its key is a built-in TELEGRAM sender or carries
     * the TG_THREAD prefix that real users' messenger threads get.
     */
    public static boolean isTelegram(String contact) {
        return TELEGRAM.containsKey(contact) || contact.startsWith(TG_THREAD);
    }

    /**
     * Builds the thread key for a real user's messenger conversation. shownName strips the prefix
     * again for display, and send() routes such keys with TELEGRAM_MARK.
     */
    public static String telegramThread(String name) {
        return TG_THREAD + name;
    }

    /**
     * Removes the messenger prefix for display. For example, TG_THREAD + "Sam" shows as "Sam", and
     * any other key is returned unchanged.
     */
    public static String shownName(String contact) {
        return contact.startsWith(TG_THREAD) ? contact.substring(TG_THREAD.length()) : contact;
    }
    /**
     * Banner lifetime in milliseconds, read fresh on each frame so a changed setting affects
     * banners already showing. The default of 4.5 seconds gives 4500.
     */
    private long life() { return Math.round(popupTime.get() * 1000); }

    private final KeySetting openKey = add(new KeySetting("Open Key",
            "Opens the phone. Or use .phone", 16));
    /**
     * Scale passed to LaptopProp on every 3D frame in onRender3D, from 1 to 6 in steps of 0.25.
     */
    private final NumberSetting laptopSize = add(new NumberSetting("Laptop Size",
            "How big the laptop you put down with .laptop place is: 1 is a real laptop, 3 is about a block wide",
            3.0, 1.0, 6.0, 0.25));
    private final KeySetting laptopKey = add(new KeySetting("Laptop Key",
            "Opens the laptop: the PC versions of the phone's apps, all but Roblox. Or use .laptop", 14));
    private final BoolSetting realDiscord = add(new BoolSetting("Real Discord",
            "The laptop's Discord is your real Discord, through Brave (sign in once in the Brave it opens), instead of the pretend one", true));

    /**
     * Read by the laptop screen code to choose between the real and the pretend chat page.
     */
    public boolean realDiscord() { return realDiscord.get(); }

    private final BoolSetting mainBrave = add(new BoolSetting("Main Brave",
            "The laptop shows your everyday Brave, signed in to everything (tick Allow remote debugging once at brave://inspect/#remote-debugging). Off: a separate Brave with its own profile", true));

    public boolean mainBrave() { return mainBrave.get(); }
    /**
     * When off, onTick stops scheduling random texts and threads() hides every thread that isReal
     * rejects. Real users' messages still come in.
     */
    private final BoolSetting dms = add(new BoolSetting("Fake DMs",
            "Texts come in now and then, with a banner", true));
    /**
     * Drives life(). Text, sale, mention, post and wire/headline banners all share this one
     * lifetime.
     */
    private final NumberSetting popupTime = add(new NumberSetting("Pop-up Time",
            "How long texts, transfers and Forbes alerts stay on screen, in seconds",
            4.5, 2.0, 15.0, 0.5));
    /**
     * Min and max may be saved in either order. schedule() always takes the smaller as the low end
     * and the larger as the high end.
     */
    private final NumberSetting minInterval = (NumberSetting) add(new NumberSetting("Min Interval",
            "Shortest wait between texts, in seconds", 25.0, 3.0, 300.0, 1.0)).visibleWhen(dms::get);
    private final NumberSetting maxInterval = (NumberSetting) add(new NumberSetting("Max Interval",
            "Longest wait between texts, in seconds", 140.0, 3.0, 600.0, 1.0)).visibleWhen(dms::get);
    private final EnumSetting<Placement> placement = add(new EnumSetting<>("Placement",
            "Where the banners show", Placement.TOP));
    private final BoolSetting sound = add(new BoolSetting("Sound",
            "A ding with each text", true));
    private final BoolSetting telegram = add(new BoolSetting("Telegram",
            "Telegram messages now and then: the plug, the OTC desk, the promoter, and ZachXBT asking about your transactions", true));
    private final NumberSetting tgMin = (NumberSetting) add(new NumberSetting("Telegram Min Interval",
            "Shortest wait between Telegram messages, in seconds", 70.0, 5.0, 900.0, 5.0)).visibleWhen(telegram::get);
    private final NumberSetting tgMax = (NumberSetting) add(new NumberSetting("Telegram Max Interval",
            "Longest wait between Telegram messages, in seconds", 260.0, 5.0, 1800.0, 5.0)).visibleWhen(telegram::get);
    /**
     * Free-form "Name: line; line | Name: line" text, parsed lazily and cached by contacts(). A
     * blank or unusable value falls back to CONTACTS.
     */
    private final StringSetting contactLines = add(new StringSetting("Contact Messages",
            "What your contacts text you: Name: message; message | Name: message; ...",
            defaultContacts()));
    /**
     * Comma-separated, unlike the other lists, which use ";". pickFrom is given the matching
     * separator.
     */
    private final StringSetting strangerNames = add(new StringSetting("Stranger Names",
            "Names of random people who text you, separated by commas",
            String.join(", ", STRANGERS)));
    private final StringSetting strangerLines = add(new StringSetting("Stranger Messages",
            "What random people text you, separated by ;",
            String.join("; ", STRANGER_TEXTS)));
    private final BoolSetting wires = add(new BoolSetting("Bank Transfers",
            "Big wire transfers land in your bank now and then, with a notification", true));
    private final NumberSetting wireMin = (NumberSetting) add(new NumberSetting("Transfer Min Interval",
            "Shortest wait between transfers, in seconds", 60.0, 5.0, 600.0, 5.0)).visibleWhen(wires::get);
    private final NumberSetting wireMax = (NumberSetting) add(new NumberSetting("Transfer Max Interval",
            "Longest wait between transfers, in seconds", 240.0, 5.0, 1200.0, 5.0)).visibleWhen(wires::get);
    private final NumberSetting wireLow = (NumberSetting) add(new NumberSetting("Transfer Min Amount",
            "Smallest transfer, in thousands of dollars", 50.0, 1.0, 1000.0, 1.0)).visibleWhen(wires::get);
    private final NumberSetting wireHigh = (NumberSetting) add(new NumberSetting("Transfer Max Amount",
            "Biggest transfer, in thousands of dollars", 2500.0, 10.0, 10000.0, 10.0)).visibleWhen(wires::get);
    private final StringSetting wireSenders = (StringSetting) add(new StringSetting("Transfer Senders",
            "Who the bank transfers come from, separated by ;",
            String.join("; ", WIRE_SENDERS))).visibleWhen(wires::get);
    private final BoolSetting forbes = add(new BoolSetting("Forbes Alerts",
            "Forbes notifications about your net worth and their lists now and then", true));
    private final NumberSetting forbesMin = (NumberSetting) add(new NumberSetting("Forbes Min Interval",
            "Shortest wait between Forbes alerts, in seconds", 240.0, 5.0, 1800.0, 5.0)).visibleWhen(forbes::get);
    private final NumberSetting forbesMax = (NumberSetting) add(new NumberSetting("Forbes Max Interval",
            "Longest wait between Forbes alerts, in seconds", 720.0, 5.0, 3600.0, 5.0)).visibleWhen(forbes::get);
    private final StringSetting forbesLines = (StringSetting) add(new StringSetting("Forbes Headlines",
            "What Forbes tells you, separated by ;. {rank} is a list position, {b} billions",
            String.join("; ", FORBES_LINES))).visibleWhen(forbes::get);
    /**
     * Hidden settings used as persistent storage. The balance is kept as a decimal string, and
     * bankBalance treats an unreadable value as 0.
     */
    private final StringSetting bankSaved = (StringSetting) add(new StringSetting("Bank Balance", "", "3482190.55"))
            .visibleWhen(() -> false);
    private final StringSetting robuxSaved = (StringSetting) add(new StringSetting("Robux", "", "1247500"))
            .visibleWhen(() -> false);

    /**
     * Keyed by contact (fake name, user name, "Everyone" or messenger-prefixed key). Insertion
     * order survives, but threads() re-sorts by the newest message.
     */
    private final Map<String, List<Message>> threads = new LinkedHashMap<>(); // contact -> messages oldest first
    /**
     * Text-style banners (texts, sales, mentions, the post alert), trimmed to the newest three
     * wherever one is added.
     */
    private final List<Message> toasts = new ArrayList<>();
    private final List<Transaction> bankActivity = new ArrayList<>();
    /**
     * Per-ticker fraction above or below the base price, e.g. 0.05 means 5% up. Initial values
     * fall in [-0.024, 0.056) and are clamped to [-0.10, 0.14] while ticking.
     */
    private final Map<String, Double> stockDrift = new LinkedHashMap<>();
    private final Random random = new Random();
    /**
     * Tick countdowns for each random event. -1 means "not scheduled", and onTick then picks a
     * fresh wait before counting down.
     */
    private int nextTextTicks = -1;
    private int nextWireTicks = -1;
    private int nextTelegramTicks = -1;
    private static final String[] FORBES_LINES = {"You've been added to the Forbes Billionaires list at #{rank}",
            "Your net worth rose ${b}B today", "You've been named to the Forbes 30 Under 30",
            "You just passed Bezos on the Real-Time Billionaires list", "You're on the cover of this month's issue",
            "You moved up to #{rank} on the World's Billionaires list", "Your company's valuation hit ${b}B",
            "You're now the richest person in Minecraft"};

    // Bank wires and Forbes alerts share one banner list; a headline makes it a Forbes alert.
    private record Wire(String from, double amount, long time, String headline) {
        /**
         * Bank-wire form with no headline. drawWire routes any Wire whose headline is non-null to
         * drawForbes instead.
         */
        Wire(String from, double amount, long time) { this(from, amount, time, null); }
    }
    /**
     * Same countdown scheme as the other timers: -1 until scheduleForbes sets it.
     */
    private int nextForbesTicks = -1;
    /**
     * Wire and headline banners, capped at two and drawn above the text banners.
     */
    private final List<Wire> wireToasts = new ArrayList<>();

    private static final String[] WIRE_SENDERS = {"Offshore Holdings Ltd.", "Cayman Capital Trust", "Crypto Exchange Payout",
            "Royalty Distribution", "Brand Deal: Energy Drink", "Real Estate Closing", "Venture Fund Returns",
            "Swiss Private Bank", "Dividend Payment", "Ledger Withdrawal", "Tour Revenue", "NFT Sale Proceeds"};
    private static final String[] STRANGERS = {"Jayden", "Mia", "Unknown", "Destiny", "Marcus", "Ava", "Tyler", "Bella", "Kev", "Nina", "Big Mike", "Sofia"};
    private static final String[] STRANGER_TEXTS = {"yo is this the guy from the club last night?", "can i get a pic with u next time lol",
            "how do u get rich like that fr", "saw u pull up in the maybach, insane", "who did ur chain",
            "is ur watch real??", "u dropped this: crown", "my cousin said u got a penthouse is that true",
            "can u follow me back", "bro u famous or something", "teach me how to invest pls",
            "the paparazzi were all over u today lol", "who's ur barber", "i need a job, u hiring?",
            "this is ur biggest fan", "u left ur card at the restaurant", "the valet says ur car is ready",
            "free this weekend?", "just saw u on someones story", "how many cars do u have bro"};

    public PhoneModule() {
        super("Phone", "A fake phone with DMs, a bank, stocks and a Roblox profile. Use .phone",
                Category.LARP);

        // Seeded timestamps are all relative to this single moment, so every thread gets history
        // that ends in the past.
        long now = System.currentTimeMillis();
        int i = 0;
        // Copy of CONTACTS with the TELEGRAM senders added, so messenger senders also start with a
        // seeded thread. `i` counts across both maps in insertion order.
        Map<String, String[]> everyone = new LinkedHashMap<>(CONTACTS);
        everyone.putAll(TELEGRAM);
        for (Map.Entry<String, String[]> contact : everyone.entrySet()) {
            List<Message> thread = new ArrayList<>();

            // Thread number i starts (i + 1) to 5·(i + 1) hours ago. For example, the second
            // thread (i = 1) with nextInt 2 starts 2 · 3 = 6 hours back, so later threads tend to
            // be older.
            long t = now - (i + 1) * 3_600_000L * (1 + random.nextInt(5));
            for (int k = 0; k < 3; k++) {
                // Three rounds, each an incoming line, a 2–21 minute gap, an optional reply on a
                // coin flip, then another 1–30 minute gap. That makes 3 to 6 messages per thread.
                thread.add(new Message(contact.getKey(), pick(contact.getValue()), false, t));
                t += 60_000L * (2 + random.nextInt(20));
                if (random.nextBoolean())
                    thread.add(new Message(contact.getKey(), pick(contact.getKey().equals("ZachXBT") ? ZACH_REPLIES : REPLIES), true, t));
                t += 60_000L * (1 + random.nextInt(30));
            }
            threads.put(contact.getKey(), thread);
            i++;
        }

        // Fixed starting bank history as label and amount strings; the negative amounts are
        // purchases.
        String[][] activity = {{"Wire transfer received", "84000"}, {"Ledger withdrawal", "51296.59"},
                {"Jeweler", "-48500"}, {"Penthouse rent", "-32000"}, {"Royalties", "126400.18"},
                {"Car dealership", "-310000"}, {"Interest", "9214.77"}, {"Designer store", "-12850.40"}};
        // Entry k is stamped (k + 1) × 12 hours ago, minus up to one more hour. The first lands
        // about half a day back and the eighth about four days back.
        for (int k = 0; k < activity.length; k++)
            bankActivity.add(new Transaction(activity[k][0], Double.parseDouble(activity[k][1]),
                    now - (k + 1) * 86_400_000L / 2 - random.nextInt(3_600_000)));

        // Initial drift is (u − 0.3) × 0.08 for u in [0, 1), which skews toward gains: from -2.4%
        // up to +5.6%.
        for (Position p : POSITIONS)
            stockDrift.put(p.ticker(), (random.nextDouble() - 0.3) * 0.08);

        // Registered once in the constructor, so server lines are read into listings and sales
        // even while the module is off. Only the sale banner in serverMessage checks isEnabled.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // The same chat line twice within 3 seconds counts once.
            try {
                String text = message.getString();
                long at = System.currentTimeMillis();
                // lastShopMessage and lastShopMessageAt hold the previous line. An identical one
                // arriving within 3000 ms is dropped before parsing.
                if (text.equals(lastShopMessage) && at - lastShopMessageAt < 3_000) return;
                lastShopMessage = text;
                lastShopMessageAt = at;
                serverMessage(text);
            } catch (RuntimeException e) {
                DradaNor.LOGGER.debug("Shopify couldn't read a message", e);
            }
        });

        // Also registered in the constructor, so the link and call upkeep run on every client
        // tick. tickLink itself closes the link when the module is disabled.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try {
                tickLink();
            } catch (RuntimeException e) {
                DradaNor.LOGGER.error("Phone messages failed", e);
            }
        });
    }

    /**
     * Uniform choice from a non-empty array, using the module's shared Random.
     */
    private <T> T pick(T[] options) {return options[random.nextInt(options.length)];}

    /**
     * Builds a fresh list for the phone UI. With fake DMs off, only threads that pass isReal stay,
     * and the result is sorted by last message time, newest thread first.
     */
    public List<List<Message>> threads() {
        List<List<Message>> list = new ArrayList<>();
        threads.forEach((contact, thread) -> {
            if (dms.get() || isReal(contact)) list.add(thread);
        });
        list.sort((a, b) -> Long.compare(b.getLast().time(), a.getLast().time()));
        return list;
    }

    /**
     * Returns the live thread list when it exists, so callers see later appends. Otherwise it
     * returns an immutable empty list.
     */
    public List<Message> thread(String contact) {return threads.getOrDefault(contact, List.of());}

    /**
     * Parsed fresh from the hidden setting on each call. A `.phone bank` value that is not a
     * number reads as 0.
     */
    public double bankBalance() {
        try {
            return Double.parseDouble(bankSaved.get());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List<Transaction> bankActivity() {return bankActivity;}

    /**
     * Whitespace is trimmed before parsing. A non-numeric or out-of-range value reads as 0.
     */
    public long robux() {
        try {
            return Long.parseLong(robuxSaved.get().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Price is base × (1 + drift), e.g. a 182.40 base with drift 0.05 gives 191.52.
     */
    public double stockPrice(Position p) {return p.basePrice() * (1 + stockDrift.get(p.ticker()));}

    public double stockChange(Position p) {return stockDrift.get(p.ticker());}

    /**
     * Sum of shares × current drifted price over all POSITIONS.
     */
    public double portfolio() {
        double total = 0;

        for (Position p : POSITIONS)
            total += p.shares() * stockPrice(p);
        return total;
    }

    /**
     * price × d / (1 + d) reduces to base × d, the gain against the base price. For example, base
     * 100 and d = 0.05 give a price of 105, and 105 × 0.05 / 1.05 = 5 per share.
     */
    public double portfolioChange() {
        double change = 0;

        for (Position p : POSITIONS) {
            double d = stockDrift.get(p.ticker());
            change += p.shares() * stockPrice(p) * d / (1 + d);
        }
        return change;
    }

    @Override
    public void onTick() {
        // Pending delayed messages and actions, own-post likes and the photo countdown run before
        // the random timers, whether or not any of those timers is enabled.
        tickPending();
        tickX();
        tickPhoto();
        // Every 200 player ticks each drift takes a small Gaussian step (sd 0.003) plus a 2% pull
        // back toward zero. For example, d = 0.10 is pulled down by 0.002 before noise, then
        // clamped to [-0.10, 0.14].
        if (mc.player.tickCount % 200 == 0) {
            for (Position p : POSITIONS) {
                double d = stockDrift.get(p.ticker());
                stockDrift.put(p.ticker(), Mth.clamp(d + random.nextGaussian() * 0.003 - d * 0.02, -0.10, 0.14));
            }
        }

        // Countdown pattern shared by each timer: schedule when unset, decrement, and fire then
        // reschedule on reaching exactly 0. Switching the setting off freezes the counter where it
        // stands.
        if (wires.get()) {
            if (nextWireTicks < 0) scheduleWire();
            if (--nextWireTicks == 0) {
                randomWire();
                scheduleWire();
            }
        }
        if (forbes.get()) {
            if (nextForbesTicks < 0) scheduleForbes();
            if (--nextForbesTicks == 0) {
                randomForbes();
                scheduleForbes();
            }
        }
        // The fake servers keep talking: a new line every 15 to 54 seconds.
        if (discordOn.get()) {
            if (nextDiscordTicks < 0) nextDiscordTicks = 20 * (15 + random.nextInt(40));
            if (--nextDiscordTicks == 0) {
                randomDiscord();
                nextDiscordTicks = 20 * (15 + random.nextInt(40));
            }
        }
        if (telegram.get()) {
            if (nextTelegramTicks < 0) scheduleTelegram();
            if (--nextTelegramTicks == 0) {
                randomTelegram();
                scheduleTelegram();
            }
        }
        // Texts come last because this early return skips only them. The other timers above have
        // already run this tick.
        if (!dms.get()) return;
        if (nextTextTicks < 0) schedule();
        if (--nextTextTicks == 0) {
            randomText();
            schedule();
        }
    }

    /**
     * Picks a uniform wait between the two interval settings, converted to ticks at 20 per second,
     * with a floor of 20 ticks. The defaults of 25–140 s give 500 to 2800 ticks.
     */
    private void schedule() {
        double low = Math.min(minInterval.get(), maxInterval.get());
        double high = Math.max(minInterval.get(), maxInterval.get());
        nextTextTicks = Math.max(20, (int) ((low + random.nextDouble() * (high - low)) * 20));
    }

    /**
     * Only the texts, wires, headline alerts and messenger timers are reset here; the
     * channel-chatter timer keeps its countdown.
     */
    @Override
    protected void onEnable() {
        // Everything gets a fresh wait when the module comes on.
        nextTextTicks = nextWireTicks = nextForbesTicks = nextTelegramTicks = -1;
    }

    /**
     * Same uniform draw as schedule(), over the messenger interval settings.
     */
    private void scheduleTelegram() {
        double low = Math.min(tgMin.get(), tgMax.get());
        double high = Math.max(tgMin.get(), tgMax.get());
        nextTelegramTicks = Math.max(20, (int) ((low + random.nextDouble() * (high - low)) * 20));
    }

    /**
     * Forcing ZACH 30% of the time, on top of its 1-in-8 share of the remaining draw (the key set
     * has eight names), gives it about 0.3 + 0.7/8 ≈ 39% of messenger messages.
     */
    public void randomTelegram() {
        List<String> names = new ArrayList<>(TELEGRAM.keySet());
        // Weighted toward ZachXBT.
        String name = random.nextFloat() < 0.3F ? "ZachXBT" : names.get(random.nextInt(names.size()));
        if (name.equals("Caller")) {
            callerWin();
            return;
        }
        // After four of Zach's messages he posts the thread, once.
        if (name.equals("ZachXBT") && zachMessages >= 4 && expose == null
                && pending.stream().noneMatch(p -> p.contact() == null)) {
            // Zach's four-message count resets inside expose(). `expose` stays set afterwards, so
            // this branch cannot fire again in the same session, and the 8-second delay goes
            // through pending.
            threatenExpose(8);
            return;
        }
        // Any other sender, ZACH included when the thread condition fails, sends a random line
        // from its own TELEGRAM array.
        receive(name, pick(TELEGRAM.get(name)));
    }

    /**
     * Same uniform draw as the other schedulers, over the headline-alert interval settings.
     */
    private void scheduleForbes() {
        double low = Math.min(forbesMin.get(), forbesMax.get());
        double high = Math.max(forbesMin.get(), forbesMax.get());
        nextForbesTicks = Math.max(20, (int) ((low + random.nextDouble() * (high - low)) * 20));
    }

    /**
     * Fills the placeholders in a headline drawn from the setting, or from FORBES_LINES when that
     * is blank. {rank} becomes 1..600 and {b} becomes 0.4 to 9.9 with one decimal, formatted with
     * Locale.ROOT so the decimal point is always ".".
     */
    public void randomForbes() {
        String line = pickFrom(forbesLines, ";", FORBES_LINES);
        line = line.replace("{rank}", String.valueOf(1 + random.nextInt(600)))
                .replace("{b}", String.format(Locale.ROOT, "%.1f", 0.4 + random.nextDouble() * 9.5));
        forbesAlert(line);
    }

    /**
     * Shares the two-slot wireToasts queue with bank wires. The non-null headline and zero amount
     * mark it as an alert, not money, and no balance changes.
     */
    public void forbesAlert(String headline) {
        wireToasts.add(new Wire("Forbes", 0, System.currentTimeMillis(), headline));
        while (wireToasts.size() > 2) wireToasts.removeFirst();
        if (sound.get() && NotificationsModule.on()) LarpSounds.play(LarpSounds.PHONE_TEXT, 1.1F, 0.8F);
    }

    /**
     * Same uniform draw as the other schedulers, over the transfer interval settings.
     */
    private void scheduleWire() {
        double low = Math.min(wireMin.get(), wireMax.get());
        double high = Math.max(wireMin.get(), wireMax.get());
        nextWireTicks = Math.max(20, (int) ((low + random.nextDouble() * (high - low)) * 20));
    }

    /**
     * Draws uniformly in log space between the two limits, so each decade is equally likely. With
     * 50k and 2.5M, u = 0.5 gives √(5·10⁴ · 2.5·10⁶) ≈ 353,553.
     */
    public void randomWire() {
        // Log spread: most transfers are small, a few are enormous.
        double low = Math.min(wireLow.get(), wireHigh.get()) * 1000;
        double high = Math.max(wireLow.get(), wireHigh.get()) * 1000;
        double amount = Math.exp(Math.log(low) + random.nextDouble() * (Math.log(high) - Math.log(low)));
        // Amounts above 100,000 are rounded to whole thousands (353,553 → 354,000), and smaller
        // ones to cents.
        amount = amount > 100_000 ? Math.round(amount / 1000) * 1000 : Math.round(amount * 100) / 100.0;
        wire(pickFrom(wireSenders, ";", WIRE_SENDERS), amount);
    }

    /**
     * Credits the saved balance and writes the config at once. The history entry is added at the
     * front, the banner queue is trimmed to two, and the sound plays only when the sound setting
     * and NotificationsModule are both on.
     */
    public void wire(String from, double amount) {
        bankSaved.set(String.valueOf(bankBalance() + amount));
        DradaNor.getConfig().save();
        bankActivity.addFirst(new Transaction("Wire from " + from, amount, System.currentTimeMillis()));
        wireToasts.add(new Wire(from, amount, System.currentTimeMillis()));
        while (wireToasts.size() > 2) wireToasts.removeFirst();
        if (sound.get() && NotificationsModule.on()) LarpSounds.play(LarpSounds.LEDGER_NOTIFY, 0.8F, 0.9F);
    }

    @Override
    public void onKey(int key) {
        // The open key is checked first, so if both settings hold the same key only the phone
        // opens.
        if (openKey.is(key)) open();
        else if (laptopKey.is(key)) openLaptop();
    }

    // Hidden: whether the phone item was handed out with .phone give.
    private final BoolSetting ownsItem = (BoolSetting) add(new BoolSetting("Owns Item", "", false))
            .visibleWhen(() -> false);

    /**
     * Reads the hidden flag that `.phone give` sets once the item is handed out.
     */
    public boolean ownsItem() {return ownsItem.get();}

    // Takes the phone item away and forgets it was handed out.
    private void putAway() {
        // Records whether there was anything to take away before clearing it. The config is saved
        // only in that case, so disabling with no phone out writes nothing.
        boolean had = ownsItem.get() || LarpItems.has(LarpItems.PHONE);
        ownsItem.set(false);
        LarpItems.remove(LarpItems.PHONE);
        if (had) DradaNor.getConfig().save();
    }

    // `.phone fake [on|off]`: anything else flips it.
    public void fakeContacts(String word) {
        // Accepts on/true/1 and off/false/0 in any case. Any other word, including the empty
        // string from a bare `.phone fake`, flips the current setting.
        String w = word.trim().toLowerCase(Locale.ROOT);
        boolean on = switch (w) {
            case "on", "true", "1" -> true;
            case "off", "false", "0" -> false;
            default -> !dms.get();
        };
        dms.set(on);
        DradaNor.getConfig().save();
        ChatUtil.info("Fake phone people " + (on ? "ON" : "OFF: only real people show in Messages"));
    }

    @Override
    protected void onDisable() {
        // Disabling always takes the phone item away, which also clears ownsItem.
        putAway();
    }

    /**
     * Each call builds a new PhoneScreen bound to this module.
     */
    public void open() {
        Mc.setScreen(new PhoneScreen(this));
    }

    @Override
    public void onRender3D(Render3DEvent event) {
        // The scale is pushed before every render, so a change to Laptop Size shows on the next
        // frame.
        LaptopProp.setScale(laptopSize.getFloat());
        LaptopProp.render(event);
    }

    public void openLaptop() {
        Mc.setScreen(new LaptopScreen(this));
    }

    // Contacts are an editable "Name: line; line | Name: line" block.
    private static String defaultContacts() {
        // Produces "Accountant: the wire cleared; ... | Twin: bro where u at; ..." in CONTACTS
        // order. This is the format contacts() parses back.
        List<String> parts = new ArrayList<>();
        CONTACTS.forEach((name, lines) -> parts.add(name + ": " + String.join("; ", lines)));
        return String.join(" | ", parts);
    }

    /**
     * Parse cache. contactsFrom holds the raw text last parsed; it is null at first, so the first
     * call always parses.
     */
    private Map<String, String[]> contactsParsed = CONTACTS;
    private String contactsFrom;

    private Map<String, String[]> contacts() {
        String raw = contactLines.get();
        // Compared with equals, so a setting that holds the same text again skips the reparse.
        if (raw.equals(contactsFrom)) return contactsParsed;
        contactsFrom = raw;
        Map<String, String[]> parsed = new LinkedHashMap<>();
        // For example, "Mom: hi; call me | Bad" gives Mom → ["hi", "call me"]. "Bad" has no colon
        // and is skipped.
        for (String part : raw.split("\\|")) {
            int colon = part.indexOf(':');
            // Both -1 (no colon) and 0 (empty name before the colon) drop the part.
            if (colon <= 0) continue;
            String name = part.substring(0, colon).trim();
            List<String> lines = split(part.substring(colon + 1), ";");
            // Telegram names stay out of the texts.
            if (!name.isEmpty() && !lines.isEmpty()
                    && !isTelegram(name)) parsed.put(name, lines.toArray(new String[0]));
        }
        // Never let a bad edit leave the phone with nobody in it.
        contactsParsed = parsed.isEmpty() ? CONTACTS : parsed;
        // Returns the cached map. Callers only read it, and randomText indexes it by a name drawn
        // from its own key set.
        return contactsParsed;
    }

    /**
     * Splits on the literal separator (quoted, so "|" or "." would not act as regex), trims each
     * piece, and drops blank ones. "a; ;b" gives [a, b].
     */
    private static List<String> split(String raw, String by) {
        List<String> out = new ArrayList<>();
        for (String piece : raw.split(java.util.regex.Pattern.quote(by)))
            if (!piece.isBlank()) out.add(piece.trim());
        return out;
    }

    // Picks from the setting's list, or from the fallback when the setting is empty.
    private String pickFrom(StringSetting setting, String by, String[] fallback) {
        // Both the separator and the fallback come from the caller. Names use ",", while messages,
        // senders and headlines use ";".
        List<String> list = split(setting.get(), by);
        return list.isEmpty() ? pick(fallback) : list.get(random.nextInt(list.size()));
    }

    /**
     * The stranger branch skips contacts() entirely, so editing the contact block never affects
     * stranger texts.
     */
    public void randomText() {
        // 40% of texts are from strangers, and about a third of those are an unsaved number.
        if (random.nextFloat() < 0.4F) {
            // Unsaved numbers follow "+1 (AAA) BBB-CCCC" with AAA in 200..979 and the other groups
            // zero-padded.
            String name = random.nextFloat() < 0.35F
                    ? String.format(Locale.US, "+1 (%d) %03d-%04d", 200 + random.nextInt(780),
                    random.nextInt(1000), random.nextInt(10000))
                    : pickFrom(strangerNames, ",", STRANGERS);
            receive(name, pickFrom(strangerLines, ";", STRANGER_TEXTS));
            return;
        }

        // Draws uniformly among parsed contacts; contacts() never returns an empty map.
        Map<String, String[]> contacts = contacts();
        List<String> names = new ArrayList<>(contacts.keySet());
        String contact = names.get(random.nextInt(names.size()));
        receive(contact, pick(contacts.get(contact)));
    }

    // --- Shopify: auction house listings and sales, read from chat.

    public record Sale(String item, int count, double price, long time, String buyer) {}
    /**
     * Auction listing remembered from a "You listed" line. It expires after LISTING_LIFE and is
     * removed when a matching sale is seen.
     */
    public record Listing(String item, int count, double price, long time) {}

    private final BoolSetting saleAlerts = add(new BoolSetting("Sale Alerts",
            "A Shopify notification whenever something you listed on the auction house sells", true));

    /**
     * Hidden settings that hold the sales and listings as JSON arrays with short keys: i item, c
     * count, p price, t time and, for sales, optional b buyer.
     */
    private final StringSetting salesSaved = (StringSetting) add(new StringSetting("Sales", "", ""))
            .visibleWhen(() -> false);
    private final StringSetting listingsSaved = (StringSetting) add(new StringSetting("Listings", "", ""))
            .visibleWhen(() -> false);

    /**
     * Caps for the newest-first lists. The oldest entries are dropped from the end once they are
     * exceeded.
     */
    private static final int MAX_SALES = 200;
    private static final int MAX_LISTINGS = 60;
    /**
     * Seven days in milliseconds (604,800,000), checked by listings().
     */
    private static final long LISTING_LIFE = 7 * 86_400_000L;
    private final List<Sale> sales = new ArrayList<>();
    private final List<Listing> listings = new ArrayList<>();
    // The lists are reparsed only when the saved strings change.
    private String loadedSales, loadedListings;
    /**
     * Money text: digits with optional thousands commas and decimals, an optional space, then an
     * optional magnitude letter, e.g. "1,250", "2.5 m" or "40K". Turning it into a number is left
     * to LedgerModule.parseMoney.
     */
    private static final String MONEY = "([0-9][0-9,]*(?:\\.[0-9]+)?\\s?[KMBTQkmbtq]?)";
    /**
     * For example, "You listed 64x Diamond for $ 1.5k" gives group 1 = 64, group 2 = "Diamond"
     * (lazy, so it stops before " for $") and group 3 = "1.5k".
     */
    private static final Pattern LISTED = Pattern.compile(
            "^You listed (\\d+)x? (.+?) for \\$ ?" + MONEY);
    /**
     * First dollar amount anywhere in a sale line. Only the first match is used.
     */
    private static final Pattern DOLLARS = Pattern.compile("\\$ ?" + MONEY);
    // "<player> bought ...", "<player> has bought ...", "<player> purchased ..."
    private static final Pattern BUYER = Pattern.compile("^(\\S{1,20}) (?:has )?(?:bought|purchased)\\b", Pattern.CASE_INSENSITIVE);
    // "...your 64x Diamond..." / "...your Diamond Sword has..."
    private static final Pattern YOUR_ITEM = Pattern.compile("your (?:(\\d+)x? )?(.+?)(?: for| has| was| sold|$)", Pattern.CASE_INSENSITIVE);
    /**
     * Previous chat line and its arrival time for the 3-second duplicate check in the chat
     * listener.
     */
    private String lastShopMessage;
    private long lastShopMessageAt;
    /**
     * Contact name used for sale banners. drawBanner compares against it to pick the sales icon
     * and header.
     */
    public static final String SHOPIFY = "Shopify";
    /**
     * Thread key for broadcast messages. isReal always treats it as real, and send() routes it
     * through sendAll.
     */
    public static final String EVERYONE = "Everyone";

    /**
     * Returns the live list after making sure it matches the saved JSON. It is newest first,
     * because serverMessage adds at the front.
     */
    public List<Sale> sales() {
        loadSales();
        return sales;
    }

    /**
     * The config is saved only when the listing was actually present.
     */
    public void removeListing(Listing listing) {
        loadSales();
        if (listings.remove(listing)) saveSales();
    }

    /**
     * Listings older than LISTING_LIFE are pruned on read, and the pruned state is saved.
     */
    public List<Listing> listings() {
        loadSales();
        long now = System.currentTimeMillis();
        if (listings.removeIf(l -> now - l.time() > LISTING_LIFE)) saveSales();
        return listings;
    }

    /**
     * Rebuilds both lists from the hidden JSON settings whenever either saved string is a
     * different object from the one last loaded.
     */
    private void loadSales() {
        String savedSales = salesSaved.get(), savedListings = listingsSaved.get();
        // Reference comparison: saveSales stores the exact strings it wrote, so its own writes do
        // not trigger a reparse, while a newly loaded config string does.
        if (savedSales == loadedSales && savedListings == loadedListings) return;
        loadedSales = savedSales;
        loadedListings = savedListings;

        // Both lists are cleared before parsing. If parsing stops partway, the entries read so far
        // stay, as the catch notes.
        sales.clear();
        listings.clear();
        try {
            // A blank setting parses as an empty array, so a new install loads nothing without
            // going through the exception path.
            for (JsonElement element : JsonParser.parseString(savedSales.isBlank() ? "[]" : savedSales).getAsJsonArray()) {
                JsonObject o = element.getAsJsonObject();
                sales.add(new Sale(o.get("i").getAsString(), o.get("c").getAsInt(), o.get("p").getAsDouble(),
                        o.get("t").getAsLong(), o.has("b") ? o.get("b").getAsString() : null));
            }
            for (JsonElement element : JsonParser.parseString(savedListings.isBlank() ? "[]" : savedListings).getAsJsonArray()) {
                JsonObject o = element.getAsJsonObject();
                listings.add(new Listing(o.get("i").getAsString(), o.get("c").getAsInt(), o.get("p").getAsDouble(), o.get("t").getAsLong()));
            }
        } catch (RuntimeException ignored) {
            // Unreadable saved data: keep whatever was read before it.
        }
    }

    /**
     * Writes both lists back as JSON, remembers the stored strings so loadSales sees them as
     * current, and saves the config.
     */
    private void saveSales() {
        JsonArray salesArray = new JsonArray();
        for (Sale s : sales) {
            JsonObject o = new JsonObject();
            o.addProperty("i", s.item());
            o.addProperty("c", s.count());
            o.addProperty("p", s.price());
            o.addProperty("t", s.time());
            // The buyer key is left out when unknown. loadSales reads a missing "b" back as null.
            if (s.buyer() != null) o.addProperty("b", s.buyer());
            salesArray.add(o);
        }
        JsonArray listingsArray = new JsonArray();
        for (Listing l : listings) {
            JsonObject o = new JsonObject();
            o.addProperty("i", l.item());
            o.addProperty("c", l.count());
            o.addProperty("p", l.price());
            o.addProperty("t", l.time());
            listingsArray.add(o);
        }
        salesSaved.set(salesArray.toString());
        listingsSaved.set(listingsArray.toString());
        // Read back from the settings instead of reusing the built strings, so the later reference
        // check compares against whatever object the settings now hold.
        loadedSales = salesSaved.get();
        loadedListings = listingsSaved.get();
        DradaNor.getConfig().save();
    }

    /**
     * Turns one server chat line into either a new listing or a recorded sale, judged only by
     * wording.
     */
    private void serverMessage(String raw) {
        // Player chat is never a shop message.
        String text = ChatFormatting.stripFormatting(raw).trim();
        // Lines containing "»", starting with "<", or shaped like "name: text" are treated as
        // player chat and ignored.
        if (text.contains("»") || text.startsWith("<") || text.matches("^\\S+: .*")) return;
        // Listing lines are handled first and return early, so a "You listed" line is never also
        // read as a sale.
        Matcher listed = LISTED.matcher(text);
        if (listed.find()) {
            loadSales();
            // A price that parseMoney cannot read, or reads as negative, is stored as 0.
            double price = LedgerModule.parseMoney(listed.group(3));
            listings.addFirst(new Listing(listed.group(2).trim(), Integer.parseInt(listed.group(1)),
                    Math.max(0, price), System.currentTimeMillis()));
            while (listings.size() > MAX_LISTINGS) listings.removeLast();
            // New listings go to the front, and the oldest are dropped beyond MAX_LISTINGS before
            // the save.
            saveSales();
            return;
        }

        // Your own purchases and listings aren't sales.
        String lower = text.toLowerCase(Locale.ROOT);
        // Skips the player's own purchases and listings, then accepts wording such as "bought
        // your", "sold your", or a line containing "your" together with " sold", "was bought" or
        // "was purchased".
        if (!(lower.startsWith("you purchased") || lower.startsWith("you bought") || lower.startsWith("you listed")))
            // Someone bought one of yours.
            if (lower.contains("bought your") || lower.contains("purchased your") || lower.contains("sold your")
                    || (lower.contains("your") && (lower.contains(" sold") || lower.contains("was bought") || lower.contains("was purchased")))) {
                loadSales();
                Matcher dollars = DOLLARS.matcher(text);
                // -1 marks "no price found", which keeps the later checks `said > 0` from matching
                // on it.
                double said = dollars.find() ? LedgerModule.parseMoney(dollars.group(1)) : -1;
                Listing match = null;
                // A listing matches when its item name appears in the lowercased line. One whose
                // price also agrees wins at once; otherwise the last name match found is kept,
                // which is the oldest, since the list is newest first.
                for (Listing l : listings) {
                    if (!lower.contains(l.item().toLowerCase(Locale.ROOT))) continue;
                    // Tolerance is the larger of $1 and 2% of the stated price. For $5,000 that is
                    // ±$100, so a $5,080 listing counts as priced.
                    boolean priced = said > 0 && Math.abs(l.price() - said) <= Math.max(1, said * 0.02);
                    if (priced) { match = l; break; }
                    match = l; // right item, price out of agreement
                }
                // Price precedence: the amount stated in the line, then the matched listing's
                // price, then 0.
                double price = said > 0 ? said : match != null ? match.price() : 0;
                String item = match != null ? match.item() : null;
                int count = match != null ? match.count() : 1;
                // With no listing matched, the item and count come from "your [N x] <item> ..." in
                // the line, e.g. "your 64x Diamond was bought" gives 64 and "Diamond".
                if (item == null) {
                    Matcher yours = YOUR_ITEM.matcher(text);
                    if (yours.find()) {
                        item = yours.group(2).trim();
                        if (yours.group(1) != null) count = Integer.parseInt(yours.group(1));
                    }
                }
                // The buyer is the first word when the line starts "<word> bought/has
                // bought/purchased", up to 20 characters. A first word of "your" is discarded, so
                // it is not taken for a name.
                Matcher buyer = BUYER.matcher(text);
                String who = buyer.find() && !buyer.group(1).equalsIgnoreCase("your") ? buyer.group(1) : null;

                // The matched listing is consumed, so a second identical sale line matches a
                // different listing or none.
                if (match != null) listings.remove(match);
                // A sale with no item name at all is recorded as "Item".
                Sale sale = new Sale(item != null && !item.isEmpty() ? item : "Item", count,
                        Math.max(0, price), System.currentTimeMillis(), who);
                sales.addFirst(sale);
                while (sales.size() > MAX_SALES) sales.removeLast();
                saveSales();

                // The sale is stored whether or not the module is on. Only the banner and sound
                // need the module enabled and Sale Alerts on.
                if (isEnabled() && saleAlerts.get()) {
                    String line = "Sold " + (sale.count() > 1 ? sale.count() + "x " : "") + sale.item()
                            + (who != null ? " to " + who : "") + " for " + LedgerModule.usd(sale.price());
                    toasts.add(new Message("Shopify", line, false, System.currentTimeMillis()));
                    while (toasts.size() > 3) toasts.removeFirst();
                    if (sound.get() && NotificationsModule.on()) LarpSounds.play(LarpSounds.LEDGER_SUCCESS, 0.8F);
                }
        }
    }

    // "minecraft:diamond_sword" -> "Diamond Sword"
    private static String prettyId(String id) {
        // Drops the namespace before the first colon, then capitalises each underscore-separated
        // word. Empty pieces from doubled underscores are skipped.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    // Lists the held item on the auction house; returns what to tell the player.
    public String sellHand(String priceText) {
        // Checks run in order: in a world, Server Larp off, holding something, then a positive
        // price. The first failure is returned as the message.
        if (mc.player == null) return "Join a server first";
        if (DradaNor.getModules().get(ServerLarpModule.class).isLarping())
            return "Turn off Server Larp first";
        if (mc.player.getMainHandItem().isEmpty()) return "Hold the item you want to sell";
        double price = LedgerModule.parseMoney(priceText);
        if (price <= 0) return "Not a price: like 5000, 25k or 1.5m";

        // Sends the auction command with the price in LedgerModule's plain form. The listing
        // itself is recorded later, when the server's "You listed" line arrives.
        mc.player.connection.sendCommand("ah sell " + LedgerModule.plainAmount(price));
        return "Listing it for " + LedgerModule.usd(price);
    }

    // Online messages: other dradanor users, through PhoneLink, while this module is on.
    private final BoolSetting online = add(new BoolSetting("Online Messages",
            "Text other dradanor users from the phone: Everyone goes to all of them, or message one person (only they can read it). While this module is on", true));

    /**
     * Created and dropped only in tickLink. Null means Online Messages is effectively off, which
     * many methods report to the player.
     */
    private PhoneLink link;
    // Threads that have carried a real person's messages.
    private final Set<String> realThreads = new HashSet<>();
    /**
     * Prefixes for call signalling and posts. They start with the same invisible mark as the other
     * network tags so they are not mistaken for typed text.
     */
    private static final String CALL_MARK = "\u2063call ";
    private static final String X_MARK = "\u2063x ";

    /**
     * Keeps exactly one link open for the current user name while the module and Online Messages
     * are on, and routes each incoming network message by its prefix.
     */
    private void tickLink() {
        String self = mc.getUser() == null ? null : mc.getUser().getName();
        boolean want = isEnabled() && online.get() && self != null;

        // A changed account name, or no longer wanting the link, stops the old link before a new
        // one can be made on the same tick.
        if (link != null && (!want || !link.self().equals(self))) {
            link.stop();
            link = null;
        }
        if (want && link == null) {
            // The callback hands work to the client thread with mc.execute, so thread lists,
            // banners and call state are only changed there.
            link = new PhoneLink(self, incoming -> mc.execute(() -> {
                // Direct messages go in the sender's thread and broadcasts in "Everyone". Channel,
                // history and messenger traffic return before any thread is touched.
                String thread = incoming.direct() ? incoming.from() : "Everyone";
                // Discord channel posts go to everyone, with the channel key first.
                if (!incoming.direct() && incoming.text().startsWith(DISCORD_MARK)) {
                    discordFrom(incoming.from(), incoming.text().substring(DISCORD_MARK.length()));
                    return;
                }
                // Catch-up lines for the real server.
                if (incoming.direct() && incoming.text().startsWith(DISCORD_HISTORY)) {
                    discordHistoryFrom(incoming.text().substring(DISCORD_HISTORY.length()));
                    return;
                }
                // Telegram messages from users get their own thread.
                if (incoming.direct() && incoming.text().startsWith(TELEGRAM_MARK)) {
                    String text = incoming.text().substring(TELEGRAM_MARK.length()).trim();
                    if (text.isEmpty()) return;
                    String tg = telegramThread(incoming.from());
                    realThreads.add(tg);
                    receive(tg, text);
                    return;
                }
                // Call signals and X posts don't make a thread real.
                boolean signal = incoming.text().startsWith(CALL_MARK) || incoming.text().startsWith(X_MARK);
                // Plain messages and wires make their thread real; call signals and posts are
                // excluded by the check above.
                if (!signal) realThreads.add(thread);
                if (incoming.direct() && incoming.text().startsWith(WIRE_MARK)) {
                    wireFrom(incoming.from(), incoming.text().substring(WIRE_MARK.length()));
                } else if (incoming.direct() && incoming.text().startsWith(CALL_MARK)) {
                    callSignal(incoming.from(), incoming.text().substring(CALL_MARK.length()));
                } else if (!incoming.direct() && incoming.text().startsWith(X_MARK)) {
                    xPosts.addFirst(new XPost(incoming.from(),
                            incoming.text().substring(X_MARK.length()), System.currentTimeMillis(), 0, false));
                } else {
                    // Messages to Everyone show who wrote them.
                    receive(thread, incoming.direct() ? incoming.text()
                            : incoming.from() + ": " + incoming.text());
                }
            }));
        }
        // link.tick() runs every client tick while the link exists. Each name reported as just
        // joined is then sent the real channel's recent lines.
        if (link != null) {
            link.tick();
            // Users who just came online get the real server's recent lines.
            for (String name : link.takeJoined()) shareDiscordHistory(name);
        }
        // Call timeouts run even with no link, so a call ends if the link goes away.
        tickCall();
    }

    // --- Calls: another dradanor user online is a number you can call.

    public enum CallState {NONE, DIALING, RINGING_OUT, RINGING_IN, CONNECTED}

    /**
     * NONE means idle, DIALING means waiting for our voice group, RINGING_OUT means the invite is
     * sent, RINGING_IN means we are being called, and CONNECTED means accepted on both sides.
     */
    private CallState callState = CallState.NONE;
    /**
     * callWith is the other party's name; it is kept after endCall so the ended message can still
     * name them. callPassword is the voice group's password, and callEnded is the last end reason.
     */
    private String callWith, callPassword, callEnded;
    private UUID callGroup;
    private UUID groupBefore; // the voice group you were in before dialing
    /**
     * Wall-clock milliseconds: callSince for dial and ring timeouts, connectedAt for the 10-second
     * grace period, lastRing as the ringtone's origin (0 = not started), and endedAt for
     * callEnded's 3-second window.
     */
    private long callSince, connectedAt, lastRing, endedAt;
    /**
     * Boxed so null can mean "nothing saved". endCall restores and clears them.
     */
    private Boolean mutedBefore, deafenedBefore;

    /**
     * Captures mute and deafen only once per call, and only when voice chat exists, so calling
     * saveVoice again on answer keeps the state from before the call.
     */
    private void saveVoice() {
        if (mutedBefore == null && VoiceChat.available()) {
            mutedBefore = VoiceChat.muted();
            deafenedBefore = VoiceChat.deafened();
        }
    }

    /**
     * Stamps the connect time that tickCall's offline grace period uses, and lifts deafen so the
     * call can be heard.
     */
    private void connectVoice() {
        connectedAt = System.currentTimeMillis();
        // A call can't start deafened.
        if (VoiceChat.deafened()) VoiceChat.setDeafened(false);
        DradaNor.LOGGER.info("Phone call connected with {} (voice group {}, in it: {})",
                callWith, callGroup, callHasVoice());
    }

    public CallState callState() {return callState;}

    public String callWith() {return callWith;}

    public long connectedAt() {return connectedAt;}

    /**
     * True only when voice chat reports the player in the call's own group.
     */
    public boolean callHasVoice() {return callGroup != null && callGroup.equals(VoiceChat.group());}

    // Why the last call ended, for three seconds after it did.
    public String callEnded() {
        // Returns the reason for 3000 ms after endedAt, then null, so the screen can flash it
        // briefly.
        return callEnded != null && System.currentTimeMillis() - endedAt < 3_000 ? callEnded : null;
    }

    // Returns a problem to show, or null when the dialing has started.
    public String call(String who) {
        // Refuses when there is no link, a call is already in progress, or the other user is
        // offline; the first failing check is returned as the message.
        if (link == null) return "Turn on Online Messages to call people";
        if (callState != CallState.NONE) return "You're already on a call";
        if (!link.isOnline(who)) return who + " isn't online right now";

        callWith = who;
        callState = CallState.DIALING;
        callSince = System.currentTimeMillis();
        // Random non-negative 63-bit value in base 36. Masking with Long.MAX_VALUE clears the sign
        // bit so the text has no minus sign.
        callPassword = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);
        callGroup = null;
        // Remembering the current group lets tickCall tell when the newly created call group has
        // been joined, and lets endCall avoid leaving a group the player was already in.
        groupBefore = VoiceChat.group();
        saveVoice();

        // With voice chat a group is made first and the invite goes out once it
        // exists; without it the invite goes out now.
        if (VoiceChat.connected()) {
            // The group gets a random base-36 suffix from the low 24 bits of a random long. Its id
            // is picked up later in tickCall once VoiceChat.group() changes.
            VoiceChat.createGroup("Call " + Long.toString(random.nextLong() & 0xFFFFFF, 36), callPassword);
        } else {
            invite();
        }
        return null;
    }

    /**
     * Invite format: "invite <group uuid or -> <password>". On success the 30-second ringing
     * timeout starts from now; if sending fails the call ends at once.
     */
    private void invite() {
        String group = callGroup == null ? "-" : callGroup.toString();
        if (link != null && link.sendDirect(callWith, CALL_MARK + "invite " + group + " " + callPassword)) {
            callState = CallState.RINGING_OUT;
            callSince = System.currentTimeMillis();
        } else {
            endCall(callWith + " isn't online right now");
        }
    }

    /**
     * Only acts while ringing in. The shared voice group is joined only when one was offered and
     * voice chat is connected; otherwise the call connects without voice.
     */
    public void answer() {
        if (callState != CallState.RINGING_IN) return;
        saveVoice();
        if (callGroup != null && VoiceChat.connected()) VoiceChat.joinGroup(callGroup, callPassword);
        signal("accept");
        callState = CallState.CONNECTED;
        connectVoice();
    }

    /**
     * Tells the caller, then clears local state with a "Declined" reason.
     */
    public void decline() {
        if (callState != CallState.RINGING_IN) return;
        signal("decline");
        endCall("Declined");
    }

    /**
     * Works from any active state, so it also cancels while dialing or ringing.
     */
    public void hangUp() {
        if (callState == CallState.NONE) return;
        signal("end");
        endCall("Call ended");
    }

    /**
     * Sends a bare call keyword to the other party when there is a link and a partner. It is
     * silently skipped otherwise.
     */
    private void signal(String what) {
        if (link != null && callWith != null) link.sendDirect(callWith, CALL_MARK + what);
    }

    /**
     * Leaves voice only when in the call's group, or while ringing out with no recorded group but
     * sitting in a group other than the one from before dialing. Saved mute and deafen are then
     * restored, and the state returns to NONE.
     */
    private void endCall(String why) {
        UUID now = VoiceChat.group();
        // Only leave the call's own voice group.
        if (now != null && (now.equals(callGroup) || (callGroup == null && callState == CallState.RINGING_OUT && !now.equals(groupBefore))))
            VoiceChat.leaveGroup();
        if (mutedBefore != null) {
            VoiceChat.setMuted(mutedBefore);
            VoiceChat.setDeafened(deafenedBefore);
        }
        mutedBefore = null;
        deafenedBefore = null;
        DradaNor.LOGGER.info("Phone call with {} ended: {}", callWith, why);

        // callWith is not cleared, so callEnded messages and logs can still name the other party.
        callState = CallState.NONE;
        callGroup = null;
        callEnded = why;
        endedAt = System.currentTimeMillis();
    }

    /**
     * Handles the keyword after CALL_MARK. Every keyword except invite is ignored unless it comes
     * from the current partner, compared without case.
     */
    private void callSignal(String from, String text) {
        String[] parts = text.trim().split(" ");
        switch (parts[0]) {
            case "invite" -> {
                // A second caller gets "busy" back and the current call is left alone.
                if (callState != CallState.NONE) {
                    // Already on a call: tell the caller.
                    if (link != null) link.sendDirect(from, CALL_MARK + "busy");
                    return;
                }
                callWith = from;
                callState = CallState.RINGING_IN;
                callSince = System.currentTimeMillis();
                // A "-" or malformed UUID means no voice group; parseUuid turns bad text into
                // null.
                callGroup = parts.length > 1 && !parts[1].equals("-") ? parseUuid(parts[1]) : null;
                callPassword = parts.length > 2 ? parts[2] : "";
                lastRing = 0;
                lastRingTick = -1;
                ChatUtil.info("Phone: " + from + " is calling (.phone answer or .phone decline)");
                // The call screen opens only when no other screen is up and the player is in a
                // world. Otherwise the chat line and ringtone are the only alerts.
                if (Mc.screen() == null && mc.player != null) {
                    PhoneScreen screen = new PhoneScreen(this);
                    screen.showCall();
                    Mc.setScreen(screen);
                }
            }
            case "accept" -> {
                // Only the callee we rang can connect an outgoing call.
                if (callState == CallState.RINGING_OUT && from.equalsIgnoreCase(callWith)) {
                    callState = CallState.CONNECTED;
                    connectVoice();
                }
            }
            case "decline" -> {
                if (from.equalsIgnoreCase(callWith) && callState != CallState.NONE) endCall("Declined");
            }
            case "busy" -> {
                if (from.equalsIgnoreCase(callWith) && callState != CallState.NONE) endCall(from + " is on another call");
            }
            case "end" -> {
                if (from.equalsIgnoreCase(callWith) && callState != CallState.NONE)
                    endCall(callState == CallState.RINGING_IN ? "Missed call" : "Call ended");
            }
            default -> {}
        }
    }

    /**
     * Returns null for anything UUID.fromString rejects.
     */
    private static UUID parseUuid(String text) {
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // Note-block ringtone: {step, note} pairs, one step per 50 ms of wall clock.
    private static final int[][] RINGTONE = {{0, 16}, {2, 23}, {4, 20}, {6, 23}, {8, 16}, {10, 23}, {12, 20}, {14, 23}, {18, 16}, {20, 23}, {22, 20}, {24, 23}, {26, 16}, {28, 23}, {30, 20}, {32, 23}};
    /**
     * Loop length in 50 ms steps: the last note's step 32 plus 22 steps of rest gives 54 steps,
     * i.e. 2.7 seconds per repeat.
     */
    private static final int RING_LOOP = RINGTONE[RINGTONE.length - 1][0] + 22;
    /**
     * Last 50 ms step already played. -1 together with lastRing = 0 means the ringtone restarts
     * from its first note.
     */
    private int lastRingTick = -1;

    /**
     * Plays every note whose step falls between the last step played and the current wall-clock
     * step, so playback keeps time however often it is called.
     */
    private void ringtone(long now) {
        if (lastRing == 0) lastRing = now;
        int tick = (int) ((now - lastRing) / 50);
        if (tick == lastRingTick) return;
        // A late or long frame skips notes instead of queueing up a burst.
        if (tick - lastRingTick > 4) lastRingTick = tick - 1;
        // The step is wrapped into the loop with floorMod, so each repeat plays the same pattern.
        for (int t = lastRingTick + 1; t <= tick; t++) {
            int at = Math.floorMod(t, RING_LOOP);
            for (int[] note : RINGTONE) {
                if (note[0] != at) continue;
                // Equal-tempered pitch around note 12: note 16 gives 2^(4/12) ≈ 1.26 and note 23
                // gives 2^(11/12) ≈ 1.89. A quieter bell an octave lower doubles each note.
                float pitch = (float) Math.pow(2, (note[1] - 12) / 12.0);
                mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_PLING.value(), pitch, 0.9F));
                mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BELL.value(), pitch * 0.5F, 0.35F));
            }
        }
        lastRingTick = tick;
    }

    /**
     * Advances call timeouts once per client tick, using wall-clock milliseconds.
     */
    private void tickCall() {
        long now = System.currentTimeMillis();
        switch (callState) {
            case DIALING -> {
                UUID group = VoiceChat.group();
                // The group counts as joined once VoiceChat reports a group different from the one
                // held before dialing. Its id is then sent with the invite.
                if (group != null && !group.equals(groupBefore)) {
                    callGroup = group;
                    invite();
                } else if (now - callSince > 5_000) {
                    invite(); // the voice group hasn't formed: invite without it
                }
            }
            case RINGING_OUT -> {
                // 30 seconds of ringing out with no accept sends "end" so the callee stops ringing
                // too.
                if (now - callSince > 30_000) { // nobody picks up
                    signal("end");
                    endCall("No answer");
                }
            }
            case RINGING_IN -> {
                if (mc.player != null) ringtone(now);
                // Rings only in a world. The 30-second limit ends the call locally without telling
                // the caller, whose own ringing timeout ends it on their side.
                if (now - callSince > 30_000) endCall("Missed call from " + callWith);
            }
            case CONNECTED -> {
                // The other side gets ten seconds after connecting to show up as online.
                if (link == null || (!link.isOnline(callWith) && now - connectedAt > 10_000)) endCall(callWith + " went offline");
            }
            default -> {}
        }
    }

    // --- X: posts from the network and your own.
    public static final class XPost {
        /**
         * author and text are fixed. likes and liked are mutable public fields, changed by tickX
         * and by the screens.
         */
        public final String author, text;
        public final long time;
        public int likes;
        public boolean liked;

        XPost(String author, String text, long time, int likes, boolean liked) {
            this.author = author;
            this.text = text;
            this.time = time;
            this.likes = likes;
            this.liked = liked;
        }
    }

    /**
     * Newest first. postX adds at the front and trims our own posts to 100; network posts are also
     * added at the front by tickLink.
     */
    private final ArrayDeque<XPost> xPosts = new ArrayDeque<>();

    public Collection<XPost> xPosts() {return xPosts;}

    // Your own posts pick up likes now and then.
    private void tickX() {
        // Each of our posts has a 1-in-30 chance per tick to gain 1 to likes/6 + 1 likes. At 30
        // likes that is 1..6, so popular posts grow faster.
        for (XPost post : xPosts) {
            if (post.author.equals(selfName()) && random.nextInt(30) == 0)
                post.likes += 1 + random.nextInt(post.likes / 6 + 1);
        }
    }

    // --- Camera

    private int photoIn = -1;
    private boolean photoHidHud;

    // Hides the HUD, then takes the screenshot a couple of ticks later.
    public void takePhoto() {
        // Remembers whether the HUD had to be hidden, so it is only shown again when this method
        // hid it.
        photoHidHud = !Mc.hudHidden();
        if (photoHidHud) Mc.setHudHidden(true);
        // Two-tick countdown: tickPhoto takes it to 1, then to 0 and shoots, so a frame without
        // the HUD is drawn first.
        photoIn = 2;
    }

    private void tickPhoto() {
        // photoIn of -1 means idle. The pre-decrement returns while the count is still above zero.
        if (photoIn < 0 || --photoIn > 0) return;
        photoIn = -1;

        // The HUD comes back and the chat line appears in the save callback, handed to the client
        // thread, after the screenshot has been grabbed.
        Screenshot.grab(mc.gameDirectory, Mc.mainRenderTarget(), saved -> mc.execute(() -> {
            if (photoHidHud) Mc.setHudHidden(false);
            photoHidHud = false;
            ChatUtil.chat("Photo saved to your screenshots");
        }));
        LarpSounds.play(LarpSounds.SHUTTER, 1, 0.9F);
    }

    /**
     * Falls back to "you" before a user exists. Used as the author of our own posts and channel
     * lines and for mention checks.
     */
    public String selfName() {return mc.getUser() == null ? "you" : mc.getUser().getName();}

    // Returns a problem to show, or null when posted.
    public String postX(String typed) {
        // PhoneLink.clean tidies the typed text; text that cleans to nothing is refused.
        String text = PhoneLink.clean(typed);
        if (text.isEmpty()) return "Write something first";

        xPosts.addFirst(new XPost(selfName(), text, System.currentTimeMillis(), 0, false));
        while (xPosts.size() > 100) xPosts.removeLast();
        // Broadcast with X_MARK so other users file it as a post, not a message to Everyone.
        if (link != null) link.sendAll(X_MARK + text);
        return null;
    }

    // --- Settings app: names of the apps the user removed.

    private final StringSetting removedApps = (StringSetting) add(new StringSetting("Removed Apps", "", ""))
            .visibleWhen(() -> false);

    /**
     * Built-in apps are always installed. Others are installed unless their enum name appears
     * exactly in the comma list.
     */
    public boolean installed(PhoneScreen.App app) {
        if (PhoneScreen.builtIn(app)) return true;
        for (String name : removedApps.get().split(","))
            if (name.equals(app.name())) return false;
        return true;
    }

    /**
     * Does nothing for built-in apps or when the state already matches. Otherwise it rebuilds the
     * list without this app, plus the app if it is being removed, so no name is ever listed twice.
     */
    public void setInstalled(PhoneScreen.App app, boolean on) {
        if (PhoneScreen.builtIn(app) || installed(app) == on) return;

        List<String> names = new ArrayList<>();
        for (String name : removedApps.get().split(","))
            if (!name.isEmpty() && !name.equals(app.name())) names.add(name);
        if (!on) names.add(app.name());
        removedApps.set(String.join(",", names));
    }

    // --- Coinbase holdings, saved as TICKER=amount pairs.

    private final StringSetting coinbaseSaved = (StringSetting) add(new StringSetting("Coinbase", "",
            "BTC=41.72;ETH=612.4;SOL=9400;DOGE=2100000;USDC=1250000")).visibleWhen(() -> false);

    /**
     * Linear scan of "TICKER=amount" pairs, matching the ticker by exact case. A missing ticker,
     * or a pair without exactly one "=", counts as 0.
     */
    public double coinbaseAmount(String ticker) {
        for (String pair : coinbaseSaved.get().split(";")) {
            String[] kv = pair.split("=");
            if (kv.length == 2 && kv[0].equals(ticker)) {
                try {
                    return Double.parseDouble(kv[1]);
                } catch (NumberFormatException e) {
                    return 0; // an unreadable amount counts as none
                }
            }
        }
        return 0;
    }

    /**
     * Rebuilds the pair string in its existing order: an existing ticker keeps its place and a new
     * one is appended. Malformed pairs are dropped and negative amounts are stored as 0.
     */
    public void setCoinbaseAmount(String ticker, double amount) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (String pair : coinbaseSaved.get().split(";")) {
            String[] kv = pair.split("=");
            if (kv.length == 2) map.put(kv[0], kv[1]);
        }
        map.put(ticker, String.valueOf(Math.max(0, amount)));

        StringBuilder out = new StringBuilder();
        // ";" goes before every pair but the first, e.g. "BTC=41.72;ETH=612.4".
        map.forEach((k, v) -> out.append(out.isEmpty() ? "" : ";").append(k).append('=').append(v));
        coinbaseSaved.set(out.toString());
        DradaNor.getConfig().save();
    }

    // False if the bank balance doesn't cover it.
    public boolean spend(String label, double amount) {
        // Refuses amounts above the balance, so a balance read as 0 blocks any positive spend. No
        // sign check is made on the amount.
        if (amount > bankBalance()) return false;
        bankSaved.set(String.valueOf(bankBalance() - amount));
        bankActivity.addFirst(new Transaction(label, -amount, System.currentTimeMillis()));
        DradaNor.getConfig().save();
        return true;
    }

    /**
     * Unlike wire(), this shows no banner and plays no sound; it only changes the balance and the
     * history.
     */
    public void credit(String label, double amount) {
        bankSaved.set(String.valueOf(bankBalance() + amount));
        bankActivity.addFirst(new Transaction(label, amount, System.currentTimeMillis()));
        DradaNor.getConfig().save();
    }

    // --- Wire transfers between dradanor users, sent as direct messages.

    private static final String WIRE_MARK = "\u2063wire ";
    // Wires must be positive and at most this, both ways.
    private static final double MAX_WIRE = 1_000_000_000_000.0;
    /**
     * Prefix on direct messages meant for the recipient's messenger thread, as opposed to their
     * normal thread.
     */
    private static final String TELEGRAM_MARK = "\u2063tg ";

    // Null when it sent; otherwise why not.
    public String sendWire(String to, double amount) {
        // Checks run in order: frozen assets, link, amount range, then balance. `!(amount > 0)`
        // also rejects NaN.
        if (FbiRaidModule.assetsFrozen()) return "Account frozen by the DOJ";
        if (link == null) return "Turn on Online Messages to send wires";
        if (!(amount > 0) || amount > MAX_WIRE) return "Enter an amount, like 25k or 1.5m";

        // Rounded to cents before the balance check and before sending, e.g. 1234.567 becomes
        // 1234.57, so both sides see the same figure.
        amount = Math.round(amount * 100) / 100.0;
        if (amount > bankBalance()) return "Insufficient funds";
        // The message goes out before the balance changes. When it fails, nothing is debited and
        // the reason depends on whether the link is connected.
        if (!link.sendDirect(to, WIRE_MARK + amount))
            return link.connected() ? to + " isn't online right now" : "Not connected to link.example";
        long now = System.currentTimeMillis();
        // The debit is saved straight away, then recorded in the history and in the recipient's
        // thread as our own line.
        bankSaved.set(String.valueOf(bankBalance() - amount));
        DradaNor.getConfig().save();
        bankActivity.addFirst(new Transaction("Wire to " + to, -amount, now));
        realThreads.add(to);
        threads.computeIfAbsent(to, k -> new ArrayList<>()).add(new Message(to,
                "Wire sent: " + LedgerModule.usd(amount), true, now));
        if (sound.get() && NotificationsModule.on()) LarpSounds.play(LarpSounds.LEDGER_NOTIFY, 0.8F, 1.2F);
        return null;
    }

    /**
     * Handles the amount text after WIRE_MARK, e.g. "25000.0". Unparsable, NaN, non-positive or
     * over-limit amounts are silently ignored.
     */
    private void wireFrom(String from, String amountText) {
        double amount;
        try {
            amount = Double.parseDouble(amountText.trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (!(amount > 0) || amount > MAX_WIRE) return;
        // wire() credits, saves, shows the bank banner and plays the sound. The thread then gets
        // the received note as an incoming line.
        wire(from, amount);
        threads.computeIfAbsent(from, k -> new ArrayList<>()).add(new Message(from,
                "Wire sent: " + LedgerModule.usd(amount), false, System.currentTimeMillis()));
    }

    /**
     * True while a link object exists, even when it is not yet connected. linkConnected tells
     * those cases apart.
     */
    public boolean onlineMessages() {return link != null;}

    public boolean linkConnected() {return link != null && link.connected();}

    /**
     * Returns null only when the setting is on, the link exists and it is connected. Otherwise it
     * returns the first problem found.
     */
    public String linkProblem() {
        if (!online.get()) return "Turn on Online Messages in the Phone module";
        if (link == null) return "Connecting...";
        return link.connected() ? null : "Not connected to link.example";
    }

    /**
     * Empty when there is no link, so callers never need a null check.
     */
    public List<String> onlineUsers() {
        return link == null ? List.of() : link.online();
    }

    public boolean isReal(String contact) {
        // Everyone, users' Telegram threads, threads a real person wrote in, and anyone online.
        return contact.equals("Everyone") || contact.startsWith(TG_THREAD) || realThreads.contains(contact)
                || (link != null && link.isOnline(contact));
    }

    // Returns a problem to show, or null. Real threads go over the link; fake
    // ones are only recorded.
    public String send(String contact, String typed) {
        // Text that cleans to nothing is quietly ignored, with no error string.
        String text = PhoneLink.clean(typed);
        if (text.isEmpty()) return null;

        if (isReal(contact)) {
            if (link == null) return "Online Messages is off";
            String name = shownName(contact);
            // Routing by key: "Everyone" broadcasts, messenger keys send direct with TELEGRAM_MARK
            // to the stripped name, and anything else sends direct to the key as a user name.
            boolean sent = contact.equals("Everyone") ? link.sendAll(text)
                    : contact.startsWith(TG_THREAD) ? link.sendDirect(name, TELEGRAM_MARK + text)
                    : link.sendDirect(contact, text);
            if (!sent)
                return link.connected() ? name + " isn't online right now" : "Not connected to link.example";
            // A successful send marks the thread real, and fake threads just record the line. A
            // failed real send returns before anything is recorded.
            realThreads.add(contact);
        }
        threads.computeIfAbsent(contact, k -> new ArrayList<>())
        .add(new Message(contact, text, true, System.currentTimeMillis()));
        return null;
    }

    // An incoming message, real or fake: into its thread, with a banner.
    public void receive(String contact, String text) {
        // Each ZACH message counts toward the expose threshold in randomTelegram, and queues a
        // lawyer warning 3 to 6 seconds later unless one is already pending.
        if (contact.equals(ZACH)) {
            zachMessages++;
            // The lawyer warns you off Zach, one warning pending at a time.
            if (pending.stream().noneMatch(p -> LAWYER.equals(p.contact())))
                later(3 + random.nextDouble() * 3, LAWYER, "do NOT talk to that ZachXBT guy");
        }

        // Banners and thread entries share this Message object, so the banner's age is the thread
        // line's timestamp.
        Message message = new Message(contact, text, false, System.currentTimeMillis());
        threads.computeIfAbsent(contact, k -> new ArrayList<>()).add(message);

        // The newest three text banners are kept. The sound plays only with the sound setting and
        // NotificationsModule both on.
        toasts.add(message);
        while (toasts.size() > 3) toasts.removeFirst();
        if (sound.get() && NotificationsModule.on()) LarpSounds.play(LarpSounds.PHONE_TEXT, 0.85F);
    }

    /**
     * Adds a canned line from the player to the thread, creating it if needed, with ZACH_REPLIES
     * for the ZACH thread.
     */
    public void reply(String contact) {
        threads.computeIfAbsent(contact, k -> new ArrayList<>())
                .add(new Message(contact, pick(contact.equals(ZACH) ? ZACH_REPLIES : REPLIES),
                        true, System.currentTimeMillis()));
    }

    // --- The caller's wins: a message, then the bands in the ledger.
    private static final String CALLER = "Caller";
    /**
     * "{n}" is replaced with the band count drawn in callerWin.
     */
    private static final String[] CALLER_LINES = {"YO I JUST MADE IT {n} BANDS", "LETS GOOO {n} BANDS",
            "WE UP {n} BANDS TODAY", "{n} BANDS JUST HIT", "BRO {n} BANDS SENDING NOW"};

    public void callerWin() {
        // 20 to 199 bands. The message and the deposit use the same number.
        int bands = 20 + random.nextInt(180);
        receive(CALLER, pick(CALLER_LINES).replace("{n}", String.valueOf(bands)));

        // The deposit lands two to four seconds after the message.
        pending.add(new Pending(System.currentTimeMillis() + 2000 + random.nextInt(2000),
                CALLER, null, () -> {
            // Coin choice: half USDT, a quarter BTC, a quarter ETH. The deposit converts bands ×
            // $1000 at the ledger's price, so 80 bands at a price of 50,000 gives 1.6 coins.
            LedgerModule ledger = DradaNor.getModules().get(LedgerModule.class);
            Coin coin = random.nextBoolean() ? Coin.USDT : random.nextBoolean() ? Coin.BTC : Coin.ETH;
            ledger.deposit(coin, bands * 1000.0 / ledger.price(coin)); // "80 bands" = $80,000 of it
        }));
    }

    // --- Messages and actions due later. A null contact with no action is Zach's thread.

    private record Pending(long at, String contact, String text, Runnable action) {
        /**
         * Plain delayed message: tickPending delivers it through receive, or, with a null contact,
         * runs expose().
         */
        Pending(long at, String contact, String text) { this(at, contact, text, null); }
    }

    /**
     * Delayed items checked each tick, in insertion order.
     */
    private final List<Pending> pending = new ArrayList<>();
    /**
     * ZACH messages received since the last expose. randomTelegram compares it with 4.
     */
    private int zachMessages;
    /**
     * Null until expose() runs, then the five thread posts. It also stops a second expose and
     * changes the post banner's text.
     */
    private List<String> expose;
    private long exposedAt;
    /**
     * Full figures that exposeStats scales up to over half an hour.
     */
    private long[] exposeBase;

    /**
     * Queues a plain delayed message, due `seconds` from now, rounded down to whole milliseconds.
     */
    private void later(double seconds, String contact, String text) {
        pending.add(new Pending(System.currentTimeMillis() + (long) (seconds * 1000), contact, text));
    }

    /**
     * Runs everything due by wall clock: an action if present, otherwise expose() for a null
     * contact, otherwise a delayed receive.
     */
    private void tickPending() {
        if (pending.isEmpty()) return;
        long now = System.currentTimeMillis();
        // Iterates a copy, so items removed here, or added by the actions and receive calls it
        // makes, do not disturb the loop; new items wait for the next tick.
        for (Pending p : new ArrayList<>(pending)) {
            if (now < p.at()) continue;
            pending.remove(p);
            if (p.action() != null) p.action().run();
            else if (p.contact() == null) expose();
            else receive(p.contact(), p.text());
        }
    }

    /**
     * Sends the warning line at once and queues the expose itself after the given delay. The
     * `.phone expose` command uses 3 seconds, the automatic path 8.
     */
    public void threatenExpose(double seconds) {
        receive(ZACH, "you had your chance. posting it now.");
        later(seconds, null, null);
    }

    private static final String ZACH = "ZachXBT";
    private static final String LAWYER = "Lawyer";

    /**
     * Builds the five-post thread with the player's name and random figures, resets the ZACH
     * counter, shows the post banner and queues four follow-up texts.
     */
    public void expose() {
        String name = mc.getUser() == null ? "this guy" : mc.getUser().getName();
        // $120M–$339M and $300K–$899K, pasted into posts 2 and 3.
        int stolen = 120 + random.nextInt(220);
        int club = 300 + random.nextInt(600);

        expose = List.of(
                "1/ Meet " + name + ", the 'billionaire' with the Maybach, the mansion and the watch collection. Here's how it was really paid for. A thread.",
                "2/ On-chain analysis ties " + name + "'s wallets to $" + stolen + "M in stolen crypto, split across 6 wallets and cashed out through an OTC desk.",
                "3/ Within 48 hours of the transfers: rental mansions, a fleet of supercars and a $" + club + "K night at the club.",
                "4/ The watches: Royal Oaks, Daytonas, an iced Day-Date. Several were posted to their story the same night the funds moved.",
                "5/ A friend of " + name + " sent me the receipts. Addresses below. On-chain is forever.");
        // The growth in exposeStats is measured from this stamp.
        exposedAt = System.currentTimeMillis();
        // Full figures; exposeStats grows toward them.
        exposeBase = new long[]{2000 + random.nextInt(6000), 9000 + random.nextInt(20000),
                40_000 + random.nextInt(90_000), 1_200_000 + random.nextInt(3_000_000)};
        zachMessages = 0;
        toasts.add(new Message(X_ALERT, "ZachXBT posted a thread about you", false, exposedAt));
        while (toasts.size() > 3) toasts.removeFirst();
        if (sound.get() && NotificationsModule.on()) LarpSounds.play(LarpSounds.PHONE_TEXT, 0.7F, 0.9F);

        // Follow-up texts.
        later(2, ZACH, "it's up.");
        // The follow-ups land 2, 6, 12 and 19 seconds after the thread, each through tickPending
        // and receive, so they also show banners.
        later(6, LAWYER, "call me. NOW.");
        later(12, "Twin", "bro ur all over twitter rn");
        later(19, "Mom", "baby what is this article about you");
    }

    public List<String> exposePosts() {return expose;}

    public long exposedAt() {return exposedAt;}

    // Starts at 15% of the figures and reaches them over half an hour.
    public long[] exposeStats() {
        // Four zeros before any expose. Otherwise each figure is its base times a growth factor.
        if (exposeBase == null) return new long[4];
        // Grows linearly from 0.15 to 1 over 1,800,000 ms. After 15 minutes the factor is 0.15 +
        // 0.85 × 0.5 = 0.575, so a base of 10,000 shows 5,750.
        double grown = 0.15 + 0.85 * Math.min(1, (System.currentTimeMillis() - exposedAt) / 1_800_000.0);
        long[] out = new long[4];
        for (int i = 0; i < 4; i++) out[i] = Math.round(exposeBase[i] * grown);
        return out;
    }

    // --- Discord: the servers keep chatting while you're away.

    public record Chat(String user, String text, long time, boolean mine) {}

    /**
     * When off, onTick stops the random channel chatter. Network channel lines still arrive
     * through tickLink.
     */
    private final BoolSetting discordOn = add(new BoolSetting("Discord",
            "Your Discord servers keep chatting while you're away; open the app to read them", true));

    /**
     * Keys are "SERVER/channel", created on first read by discordChannel.
     */
    private final Map<String, List<Chat>> discord = new LinkedHashMap<>(); // channel -> oldest first
    /**
     * Channel keys with lines not yet read. discordRead clears a key and the UI asks with
     * discordUnread.
     */
    private final Set<String> discordUnread = new HashSet<>();
    /**
     * Prefix of direct messages carrying one history line as "<key> <time> <user> <text>".
     */
    private static final String DISCORD_HISTORY = "\u2063dh ";
    /**
     * -1 means not scheduled yet; onTick then picks 300 to 1080 ticks.
     */
    private int nextDiscordTicks = -1;

    // Server name first, then its channels. The last one is the real server.
    public static final String[][] DISCORD_SERVERS = {
        {"LARPBASE", "general", "flex", "cars", "watches"},
            {"ZOINBASE", "general", "wins", "callers", "otc"},
            {"DRADANOR", "general", "flex", "wins"},
    };
  /**
   * Must match the name in the last DISCORD_SERVERS row. Channels whose key starts with this name
   * are never faked and never answered.
   */
  public static final String REAL_SERVER = "DRADANOR";
    /**
     * Prefix of broadcast channel posts, followed by "<key> <text>".
     */
    private static final String DISCORD_MARK = "\u2063dc ";
    /**
     * Names for fake channel posters and fake replies.
     */
    private static final String[] DISCORD_USERS = {"lam", "dex", "ghost", "kairo", "vee", "nova", "jay", "saint"};
    /**
     * Lines per fake channel key. A key missing here gets a one-line "gm" backlog from
     * discordChannel.
     */
    private static final Map<String, String[]> DISCORD_LINES = Map.of(
            "LARPBASE/general", new String[]{"i just upped 50 bands on you stfu", "who tf is broke in here",
                    "ur whole net worth is my bar tab", "stop larping u took the bus here",
                    "bro said his urus is a rental lmaooo", "im outside in the maybach where u at", "GET UPPED ON"},
            "LARPBASE/flex", new String[]{"just dropped 200k on a chain dont talk to me", "my watch costs more than ur house",
                    "post ur bank or stfu", "i spend ur salary on tips", "another RM on the wrist lets gooo",
                    "u wear rep APs be fr", "GET UPPED ON lmao"},
            "LARPBASE/cars", new String[]{"just pulled up in the sf90 u walking", "bought the cullinan cash shut up",
                    "my tires cost more than ur car", "lambo number 3 say something", "u still got the honda lmaooo",
                    "wrapped the huracan matte black what u drive"},
            "LARPBASE/watches", new String[]{"iced out royal oak on the wrist stfu", "rainbow daytona in hand who got one",
                    "ur rolex is a rep and we all know it", "3 pateks this week dont play with me", "my AP guy only answers for me"},
            "ZOINBASE/general", new String[]{"i just got some fresh leads", "zach is in here shut up",
                    "who still broke in this server", "dont say names in chat dummy",
                    "server gets deleted friday get ur bag", "ur too broke to be in here", "GET UPPED ON"},
            "ZOINBASE/wins", new String[]{"80 bands first call stfu", "150k today what u do",
                    "just hit a whale im done for the week", "300k day dont talk to me", "7 figure month LETS GOOOO",
                    "i upped ur whole year in a day", "GET UPPED ON"},
            "ZOINBASE/callers", new String[]{"who calling tonight", "got hung up on 6 times still up 40",
                    "voice is gone but im up 90 bands", "caller of the month again stfu", "u cant call for shit bro",
                    "the fresh leads are hitting today", "i just got some fresh leads who wants em"},
            "ZOINBASE/otc", new String[]{"desk open til 9 bring the bag", "cashed out 200 stfu",
                    "split it 6 ways done", "otc guy says im his best client", "rate locked hurry up"});
    /**
     * Used for the 12% of random channel lines that mention the player and raise a banner.
     */
    private static final String[] DISCORD_MENTIONS = {"i just upped 50 bands on you stfu", "u broke fr",
            "post ur bag or stfu", "where u at im outside", "u larping again??", "GET UPPED ON",
            "i just got some fresh leads u want in?"};
    private static final String[] DISCORD_REPLIES = {"stfu", "u broke", "lmaooo", "we up", "say less", "post the bank then", "u wish", "GET UPPED ON"};
    /**
     * Banner-only contact value marking a mention banner. drawBanner splits its text at "\n" into
     * header and line.
     */
    public static final String DISCORD_ALERT = "\u2063d";

    /**
     * Creates a channel on first access. Real-server channels start empty; fake ones get seven
     * backlog lines starting 2 to 7 hours ago, spaced 2 to 26 minutes apart.
     */
    public List<Chat> discordChannel(String key) {
        return discord.computeIfAbsent(key, k -> {
            List<Chat> list = new ArrayList<>();
            // The real server starts empty; the fake ones get some backlog.
            if (k.startsWith(REAL_SERVER + "/")) return list;
            String[] lines = DISCORD_LINES.getOrDefault(k, new String[]{"gm"});
            long t = System.currentTimeMillis() - 3_600_000L * (2 + random.nextInt(6));
            for (int i = 0; i < 7; i++) {
                list.add(new Chat(pick(DISCORD_USERS), pick(lines), t, false));
                t += 60_000L * (2 + random.nextInt(25));
            }
            return list;
        });
    }

    public boolean discordUnread(String key) {return discordUnread.contains(key);}

    public void discordRead(String key) {discordUnread.remove(key);}

    // Returns a problem to show, or null. Lines in the real server must reach the network.
    public String discordSend(String key, String typed) {
        String text = PhoneLink.clean(typed);
        if (text.isEmpty()) return null;
        // Every line is broadcast when a link exists, fake channels included. Only real-server
        // lines must succeed, otherwise the line is refused with the reason.
        boolean real = key.startsWith(REAL_SERVER + "/");
        boolean shared = link != null && link.sendAll(DISCORD_MARK + key + " " + text);
        if (real && !shared) return link == null
                ? "Turn on Online Messages to talk here" : "Not connected to link.example";

        discordChannel(key).add(new Chat(selfName(), text, System.currentTimeMillis(), true));
        // For fake channels, three sends in four get a canned reply 2 to 6 seconds later, queued
        // as a pending action with a null contact.
        if (!real && random.nextFloat() < 0.75F) // a fake reply a few seconds later
            pending.add(new Pending(System.currentTimeMillis() + 2000 + random.nextInt(4000), null, null,
                    () -> discordChannel(key).add(new Chat(pick(DISCORD_USERS), pick(DISCORD_REPLIES),
                            System.currentTimeMillis(), false))));
        return null;
    }

    /**
     * Adds one random line to a fake channel and marks it unread. Mentions also raise a banner.
     */
    public void randomDiscord() {
        // The bound length − 1 leaves out the last row, which is the real server.
        String[] server = DISCORD_SERVERS[random.nextInt(DISCORD_SERVERS.length - 1)]; // never the real server
        // Index 0 of a row is the server name, so channels are drawn from 1 onward.
        String channel = server[1 + random.nextInt(server.length - 1)];
        String key = server[0] + "/" + channel;
        String user = pick(DISCORD_USERS);
        boolean mention = random.nextFloat() < 0.12F;

        String text = mention ? "@" + selfName() + " " + pick(DISCORD_MENTIONS) : pick(DISCORD_LINES.get(key));
        discordChannel(key).add(new Chat(user, text, System.currentTimeMillis(), false));

        discordUnread.add(key);
        if (mention) discordBanner(user, key, text);
    }

    // Whether the key names one of the known channels.
    private static boolean knownChannel(String key) {
        // Accepts only the exact keys built from DISCORD_SERVERS, so network lines cannot create
        // arbitrary channels.
        for (String[] server : DISCORD_SERVERS)
            for (int c = 1; c < server.length; c++)
                if (key.equals(server[0] + "/" + server[c])) return true;
        return false;
    }

    // A channel post from another user: "<channel key> <text>".
    private void discordFrom(String from, String body) {
        // The key runs up to the first space. A body with no space, or a leading space, is
        // dropped.
        int space = body.indexOf(' ');
        if (space <= 0) return;
        String key = body.substring(0, space);
        String text = body.substring(space + 1).trim();
        // Lines with empty text or an unknown channel are dropped. Accepted lines are appended and
        // the channel is trimmed to its newest 200.
        if (text.isEmpty() || !knownChannel(key)) return;
        List<Chat> channel = discordChannel(key);
        channel.add(new Chat(from, text, System.currentTimeMillis(), false));
        while (channel.size() > 200) channel.removeFirst();
        discordUnread.add(key);
        // A mention is "@" plus our name anywhere in the text, compared without case; it raises a
        // banner.
        if (text.toLowerCase(Locale.ROOT).contains("@" + selfName().toLowerCase(Locale.ROOT)))
            discordBanner(from, key, text);
    }

    // Sends the newest lines of the real server to a user who just came online.
    private void shareDiscordHistory(String name) {
        // Gathers every line in the real server's channels, sorts them by time, and sends the
        // newest HISTORY_LINES, one direct message each.
        if (link == null) return;
        List<String[]> lines = new ArrayList<>();
        for (Map.Entry<String, List<Chat>> entry : discord.entrySet()) {
            if (!entry.getKey().startsWith(REAL_SERVER + "/")) continue;
            for (Chat chat : entry.getValue()) {
                // Our own lines are sent under the link's account name, not "you", so the receiver
                // can match them to us.
                String user = chat.mine() ? link.self() : chat.user();
                lines.add(new String[]{entry.getKey(), Long.toString(chat.time()), user, chat.text()});
            }
        }
        // Times are kept as strings in the rows and parsed back for the sort, oldest first.
        lines.sort(Comparator.comparingLong(l -> Long.parseLong(l[1])));
        // subList keeps the last 25 rows, or all of them when there are fewer.
        for (String[] l : lines.subList(Math.max(0, lines.size() - HISTORY_LINES), lines.size()))
            link.sendDirect(name, DISCORD_HISTORY + l[0] + " " + l[1] + " " + l[2] + " " + l[3]);
    }

    /**
     * Cap on how many history lines one newly joined user is sent.
     */
    private static final int HISTORY_LINES = 25;
    // Same author and text within this many ms is a line we already have.
    private static final long SAME_LINE_WITHIN = 600_000;

    /**
     * Parses "<key> <time> <user> <text>" with a limit of 4, so the text may contain spaces.
     */
    private void discordHistoryFrom(String body) {
        String[] parts = body.split(" ", 4);
        // Only known real-server channels are accepted. A fake channel key is dropped even though
        // it is known.
        if (parts.length < 4 || !parts[0].startsWith(REAL_SERVER + "/") || !knownChannel(parts[0])) return;
        long time;
        try {
            time = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            return;
        }
        String user = parts[2];
        String text = parts[3].trim();
        // User names must be 1 to 17 characters from letters, digits, "_" and "."; anything else
        // drops the line.
        if (text.isEmpty() || !user.matches("[A-Za-z0-9_.]{1,17}")) return;
        // Your own lines can come back to you in someone else's history.
        boolean mine = link != null && user.equalsIgnoreCase(link.self());

        // Drops a line already present: same author (our own lines match when `mine`), identical
        // text, and a time within 10 minutes.
        List<Chat> channel = discordChannel(parts[0]);
        for (Chat chat : channel)
            if ((chat.mine() ? mine : chat.user().equalsIgnoreCase(user))
                    && chat.text().equals(text)
                    && Math.abs(chat.time() - time) < SAME_LINE_WITHIN) return;

        Chat line = new Chat(mine ? selfName() : user, text, time, mine);
        // Walks back from the end past newer lines, so a history line stamped earlier lands in
        // time order instead of at the bottom.
        int at = channel.size(); // insert in time order
        while (at > 0 && channel.get(at - 1).time() > time) at--;
        channel.add(at, line);
        while (channel.size() > 200) channel.removeFirst();
        // Our own echoed lines do not mark the channel unread.
        if (!mine) discordUnread.add(parts[0]);
    }

    // Mention banner: who, in which channel, and the line.
    private void discordBanner(String user, String key, String text) {
        // Text after the first "/" is the channel name, e.g. "ZOINBASE/wins" gives "wins".
        String where = key.substring(key.indexOf('/') + 1);
        toasts.add(new Message(DISCORD_ALERT, user + " in #" + where + "\n" + text, false, System.currentTimeMillis()));
        while (toasts.size() > 3) toasts.removeFirst();
        if (sound.get() && NotificationsModule.on()) LarpSounds.play(LarpSounds.PHONE_TEXT, 0.85F);
    }

    // --- Banners

    public static final String X_ALERT = "\u2063x"; // invisible mark, so no real contact name can match it

    // Ledger draws its notifications in the same top area; banners go below them.
    private int ledgerRoom() {
        // Height the ledger's top notifications take up, so these banners start below them.
        return DradaNor.getModules().get(LedgerModule.class).topToastsHeight();
    }

    @Override
    public void onRender2D(GuiGraphicsExtractor context, float tickDelta) {
        // With notifications off, queued banners are discarded instead of waiting, so they do not
        // all appear when the module is turned back on.
        if (!NotificationsModule.on()) {
            toasts.clear();
            wireToasts.clear();
            return;
        }
        // Nothing is drawn while the HUD is hidden or the phone is open. Banners still age
        // meanwhile and are pruned on the next drawn frame.
        if (toasts.isEmpty() && wireToasts.isEmpty() || Mc.hudHidden() || Mc.screen() instanceof PhoneScreen) return;

        long now = System.currentTimeMillis();
        // Pruning happens only here, when drawing, using the current life() value.
        toasts.removeIf(m -> now - m.time() > life());
        wireToasts.removeIf(w -> now - w.time() > life());

        // Wire alerts first, then texts; newest on top.
        for (int i = 0; i < wireToasts.size(); i++) {
            // Indexes from the end so the newest wire sits in slot 0, nearest the top.
            Wire w = wireToasts.get(wireToasts.size() - 1 - i);
            long age = now - w.time();
            // Visibility is the smaller of the slide-in ramp and the slide-out ramp, each 0 to 1
            // over SLIDE ms. With a 4500 ms life, at age 130 it is 0.5 and from 260 to 4240 it is
            // 1.
            float shown = Math.min(Mth.clamp(age / (float) SLIDE, 0, 1),
                    Mth.clamp((float) (life() - age) / (float) SLIDE, 0, 1));
            // Smoothstep easing: 0.5 stays 0.5, 0.25 becomes 0.156, and the ends stay at 0 and 1.
            float eased = shown * shown * (3 - 2 * shown);
            int x, y;
            if (placement.is(Placement.TOP)) {
                // Centred banners drop in from up to TOAST_HEIGHT + 10 = 50 pixels above their
                // slot.
                x = (context.guiWidth() - TOAST_WIDTH) / 2;
                y = LedgerModule.topClearOfIsland(context, x, TOAST_WIDTH) + ledgerRoom() + i * (TOAST_HEIGHT + 4) - Math.round((1 - eased) * (TOAST_HEIGHT + 10));
            } else {
                // Right-aligned banners slide in from up to TOAST_WIDTH + 10 = 210 pixels past
                // their resting x, 6 pixels from the right edge.
                x = context.guiWidth() - TOAST_WIDTH - 6 + Math.round((1 - eased) * (TOAST_WIDTH + 10));
                y = LedgerModule.topClearOfIsland(context, x, TOAST_WIDTH) + ledgerRoom() + i * (TOAST_HEIGHT + 4);
            }
            drawWire(context, x, y, w, eased);
        }

        // Text banners start below all the wire and headline slots, each 44 pixels tall.
        int wireRoom = wireToasts.size() * (TOAST_HEIGHT + 4);

        for (int i = 0; i < toasts.size(); i++) {
            Message m = toasts.get(toasts.size() - 1 - i);
            long age = now - m.time();
            // Slide and fade in, hold, slide and fade out.
            float shown = Math.min(Mth.clamp(age / (float) SLIDE, 0, 1),
                    Mth.clamp((float) (life() - age) / (float) SLIDE, 0, 1));
            float eased = shown * shown * (3 - 2 * shown);
            int x, y;

            if (placement.is(Placement.TOP)) {
                x = (context.guiWidth() - TOAST_WIDTH) / 2;
                y = LedgerModule.topClearOfIsland(context, x, TOAST_WIDTH) + ledgerRoom() + wireRoom + i * (TOAST_HEIGHT + 4) - Math.round((1 - eased) * (TOAST_HEIGHT + 10));
            } else {
                x = context.guiWidth() - TOAST_WIDTH - 6 + Math.round((1 - eased) * (TOAST_WIDTH + 10));
                // The island clearance is measured at the banner's resting x, not its sliding x.
                y = LedgerModule.topClearOfIsland(context, context.guiWidth() - TOAST_WIDTH - 6, TOAST_WIDTH) + ledgerRoom() + wireRoom + i * (TOAST_HEIGHT + 4);
            }

            drawBanner(context, x, y, m, eased);
        }
    }

    private void drawBanner(GuiGraphicsExtractor context, int x, int y, Message m, float alpha) {
        // The 0..1 fade becomes an alpha of 0 to 255 for fade().
        int a = Math.round(alpha * 255);

        // Mention banners carry "user in #channel\ntext". The two halves go on two lines, each cut
        // to the banner width.
        if (m.contact().equals(DISCORD_ALERT)) {
            String[] parts = m.text().split("\n", 2);
            Glass.rounded(context, x, y, x + TOAST_WIDTH, y + TOAST_HEIGHT, 10, fade(0xF2313338, a));
            PhoneScreen.appIcon(context, PhoneScreen.App.DISCORD, x + 7, y + 7, 14);
            context.text(mc.font, "DISCORD", x + 26, y + 9, fade(0xFF949BA4, a), false);
            context.text(mc.font, "now", x + TOAST_WIDTH - 8 - mc.font.width("now"), y + 9, fade(0xFF949BA4, a), false);
            context.text(mc.font, mc.font.plainSubstrByWidth(parts[0], TOAST_WIDTH - 16), x + 8, y + 19, fade(0xFFFFFFFF, a), false);
            context.text(mc.font, mc.font.plainSubstrByWidth(parts.length > 1 ? parts[1] : "", TOAST_WIDTH - 16), x + 8, y + 29, fade(0xFFDBDEE1, a), false);
            return;
        }

        // Post alerts show the first expose post when it exists, otherwise the banner's own text.
        if (m.contact().equals(X_ALERT)) {
            Glass.rounded(context, x, y, x + TOAST_WIDTH, y + TOAST_HEIGHT, 10, fade(0xF5000000, a));
            PhoneScreen.appIcon(context, PhoneScreen.App.X, x + 7, y + 7, 14);
            context.text(mc.font, "X", x + 26, y + 9, fade(0xFF71767B, a), false);
            context.text(mc.font, "now", x + TOAST_WIDTH - 8 - mc.font.width("now"), y + 9, fade(0xFF71767B, a), false);
            context.text(mc.font, "ZachXBT", x + 8, y + 19, fade(0xFFFFFFFF, a), false);
            context.text(mc.font, mc.font.plainSubstrByWidth(expose != null ? expose.getFirst() : m.text(), TOAST_WIDTH - 16), x + 8, y + 29, fade(0xFFE7E9EA, a), false);
            return;
        }

        Glass.rounded(context, x, y, x + TOAST_WIDTH, y + TOAST_HEIGHT, 10, fade(0xEC2C2C30, a));

        boolean shop = m.contact().equals(SHOPIFY);
        // Messenger banners draw a tinted second panel over the base one and use blue header text.
        boolean tg = isTelegram(m.contact());
        if (tg) Glass.rounded(context, x, y, x + TOAST_WIDTH, y + TOAST_HEIGHT, 10, fade(0xF0182533, a));
        PhoneScreen.appIcon(context, shop ? PhoneScreen.App.SHOPIFY : tg ? PhoneScreen.App.TELEGRAM : PhoneScreen.App.MESSAGES,
                x + 7, y + 7, 14);
        Font font = mc.font;
        context.text(font, shop ? "SHOPIFY" : tg ? "TELEGRAM" : "MESSAGES", x + 26, y + 9, fade(tg ? 0xFF6AB2F2 : 0xFF9A9AA2, a), false);
        context.text(font, "now", x + TOAST_WIDTH - 8 - font.width("now"), y + 9, fade(0xFF9A9AA2, a), false);
        context.text(font, shownName(m.contact()), x + 8, y + 19, fade(0xFFFFFFFF, a), false);

        // The text is cut to width with no wrapping, so only the first line's worth shows.
        String line = font.plainSubstrByWidth(m.text(), TOAST_WIDTH - 16);
        context.text(font, line, x + 8, y + 29, fade(0xFFE4E4E8, a), false);
    }

    private void drawWire(GuiGraphicsExtractor context, int x, int y, Wire w, float alpha) {
        int a = Math.round(alpha * 255);
        // A non-null headline means a headline alert, drawn by drawForbes with the already
        // converted alpha.
        if (w.headline() != null) { drawForbes(context, x, y, w, a); return; }

        Glass.rounded(context, x, y, x + TOAST_WIDTH, y + TOAST_HEIGHT, 10, fade(0xF00B1E3F, a));

        PhoneScreen.appIcon(context, PhoneScreen.App.BANK, x + 7, y + 7, 14);
        Font font = mc.font;
        context.text(font, "BANK", x + 26, y + 9, fade(0xFF9FB4D8, a), false);
        context.text(font, "now", x + TOAST_WIDTH - 8 - font.width("now"), y + 9, fade(0xFF9FB4D8, a), false);

        // Amount in green at the right of the title row, formatted by LedgerModule.usd with a
        // leading "+".
        String amount = "+" + LedgerModule.usd(w.amount());
        context.text(font, "Wire received", x + 8, y + 19, fade(0xFFFFFFFF, a), false);
        context.text(font, amount, x + TOAST_WIDTH - 8 - font.width(amount), y + 19, fade(0xFF5BE38A, a), false);
        context.text(font, font.plainSubstrByWidth("from " + w.from(), TOAST_WIDTH - 16),
                x + 8, y + 29, fade(0xFFD0DAEC, a), false);
    }

    // Forbes alert: light banner, dark F mark, up to two lines of headline.
    private void drawForbes(GuiGraphicsExtractor context, int x, int y, Wire w, int a) {
        Font font = mc.font;
        Glass.rounded(context, x, y, x + TOAST_WIDTH, y + TOAST_HEIGHT, 10, fade(0xF4F7F7F5, a));
        Glass.rounded(context, x + 7, y + 7, x + 21, y + 21, 4, fade(0xFF111111, a));
        context.text(font, "F", x + 14 - font.width("F") / 2, y + 10, fade(0xFFFFFFFF, a), false);
        context.text(font, "FORBES", x + 26, y + 9, fade(0xFF111111, a), false);
        context.text(font, "now", x + TOAST_WIDTH - 8 - font.width("now"), y + 9, fade(0xFF8A8A8A, a), false);
        // The headline is wrapped to the banner width, and only the first two wrapped lines are
        // drawn.
        List<FormattedCharSequence> lines = font.split(Component.literal(w.headline()), TOAST_WIDTH - 16);
        for (int i = 0; i < Math.min(2, lines.size()); i++)
            context.text(font, lines.get(i), x + 8, y + 22 + i * 10, fade(0xFF1A1A1A, a), false);
    }

    // Scale an ARGB color's alpha by the animation fade.
    private static int fade(int color, int alpha) {
        // Scales the color's own alpha by the fade. With 0xF2 (242) and a = 128, round(242/255 ×
        // 128) = 121.
        return (color & 0x00FFFFFF) | (Math.round((color >>> 24) / 255f * alpha) << 24);
    }

    // --- Timing

    // .phone timing: shows the waits, or changes one. One number is a fixed
    // wait, two are a range in either order.
    private void timing(String[] args) {
        // args[0] is the command word and args[1] "timing", so fewer than four entries means no
        // kind and value were given: it prints a summary.
        if (args.length < 4) {
            ChatUtil.info("Texts: every " + span(minInterval, maxInterval) + (dms.get() ? "" : " (off)"));
            ChatUtil.info("Bank transfers: every " + span(wireMin, wireMax) + (wires.get() ? "" : " (off)"));
            ChatUtil.info("Forbes alerts: every " + span(forbesMin, forbesMax) + (forbes.get() ? "" : " (off)"));
            ChatUtil.info("Pop-ups stay up " + seconds(popupTime.get()));
            ChatUtil.info("Change one: .phone timing <texts|bank|forbes> <min seconds> [max seconds], or .phone timing popup <seconds>");
            return;
        }

        String kind = args[2].toLowerCase(Locale.ROOT);
        double low, high;
        try {
            low = Double.parseDouble(args[3]);
            // One number gives a fixed wait, because high takes low's value. Two numbers are
            // stored as min and max in either order.
            high = args.length > 4 ? Double.parseDouble(args[4]) : low;
        } catch (NumberFormatException e) {
            ChatUtil.info("Those need to be numbers of seconds");
            return;
        }

        switch (kind) {
            case "popup", "popups", "duration", "stay" -> {
                // Only the first number is used for pop-ups, and the setting applies its own
                // bounds.
                popupTime.set(low);
                ChatUtil.info("Pop-ups stay up " + seconds(popupTime.get()));
            }
            case "texts", "text", "dms", "dm", "messages" -> {
                dms.set(true);
                setSpan(minInterval, maxInterval, low, high);
                // Each change also turns the feature on and clears its countdown, so the new range
                // applies to the very next wait.
                nextTextTicks = -1;
                ChatUtil.info("Texts: every " + span(minInterval, maxInterval));
            }
            case "bank", "wires", "wire", "transfers", "transfer" -> {
                wires.set(true);
                setSpan(wireMin, wireMax, low, high);
                nextWireTicks = -1;
                ChatUtil.info("Bank transfers: every " + span(wireMin, wireMax));
            }
            case "forbes" -> {
                forbes.set(true);
                setSpan(forbesMin, forbesMax, low, high);
                nextForbesTicks = -1;
                ChatUtil.info("Forbes alerts: every " + span(forbesMin, forbesMax));
            }
            default -> {
                ChatUtil.info("Which: texts, bank, forbes or popup");
                return;
            }
        }
        DradaNor.getConfig().save();
    }

    /**
     * Writes the smaller value to the min setting and the larger to the max setting.
     */
    private static void setSpan(NumberSetting min, NumberSetting max, double low, double high) {
        min.set(Math.min(low, high));
        max.set(Math.max(low, high));
    }

    /**
     * Shows "25s to 2 minutes", or a single time when both ends are equal.
     */
    private static String span(NumberSetting min, NumberSetting max) {
        double low = Math.min(min.get(), max.get()), high = Math.max(min.get(), max.get());
        return low == high ? seconds(low) : seconds(low) + " to " + seconds(high);
    }

    /**
     * Whole minutes print as minutes (60 → "1 minute", 120 → "2 minutes"). Other values print in
     * seconds, e.g. 90 → "90s" and 2.5 → "2.5s".
     */
    private static String seconds(double s) {
        if (s >= 60 && s % 60 == 0) return (int) (s / 60) + (s == 60 ? " minute" : " minutes");
        return (s == Math.floor(s) ? String.valueOf((int) s) : String.valueOf(s)) + "s";
    }

    // --- Command

    public void command(String[] args) {
        // args[0] is the command word itself. With no subcommand the phone opens.
        String action = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "open";
        switch (action) {
            case "open" -> {
                // Opening the phone turns the module on.
                if (!isEnabled()) setEnabled(true);
                // The screen opens through mc.schedule, on the client thread's queue, not straight
                // from the command handler.
                mc.schedule(this::open);
            }
            case "laptop", "pc", "computer", "macbook" -> {
                // `.laptop` opens it; `.laptop place` puts it down in the world.
                if (!isEnabled()) setEnabled(true);
                // The word after the laptop subcommand chooses place or remove. Anything else, or
                // nothing, opens the laptop screen.
                String what = args.length > 2 ? args[2].toLowerCase(Locale.ROOT) : "open";
                switch (what) {
                    case "place", "put", "down", "set" -> mc.schedule(() ->
                            ChatUtil.info(LaptopProp.place()));
                    case "remove", "pickup", "take", "clear" -> mc.schedule(() ->
                            ChatUtil.info(LaptopProp.remove() ? "Picked the laptop up"
                                    : "Your laptop isn't out"));
                    default -> mc.schedule(this::openLaptop);
                }
            }
            case "give", "item" -> {
                // Refuses a second phone item. When giving fails, ownsItem stays false and nothing
                // is saved.
                if (LarpItems.has(LarpItems.PHONE)) {
                    ChatUtil.info("You've already got your phone");
                    return;
                }
                boolean given = LarpItems.give(LarpItems.phone());
                if (!given) {
                    ChatUtil.info("Your inventory's full");
                    return;
                }
                ownsItem.set(true);
                if (!isEnabled()) setEnabled(true);
                DradaNor.getConfig().save();
                ChatUtil.info(LarpItems.larping()
                        ? "Here's your phone, in your larp inventory: move it round like any item. Right-click it to open it"
                        : "Here's your phone. It's a ghost item, on your side only; turn on Server Larp to move it round freely. Right-click it to open it");
            }
            case "fake", "fakes", "contacts" -> fakeContacts(args.length > 2 ? args[2] : "");
            case "remove", "take", "clear" -> {
                putAway();
                ChatUtil.info("Put your phone away");
            }
            case "send", "pay" -> {
                // .phone send <player> <amount>: wire your own money.
                double amount = args.length >= 4 ? LedgerModule.parseMoney(args[3]) : -1;
                if (args.length < 4 || amount <= 0) {
                    ChatUtil.info("Usage: .phone send <player> <amount>, like 250k or 1.5m");
                    return;
                }

                // parseMoney has already rejected non-positive amounts. sendWire does its own
                // checks and returns either null or the reason.
                String problem = sendWire(args[2], amount);
                ChatUtil.info(problem != null ? problem : "Wired " + LedgerModule.usd(amount) + " to " + args[2]);
            }
            case "expose", "zach", "zachxbt" -> threatenExpose(3);
            case "caller", "bands" -> callerWin();
            case "discord" -> randomDiscord();
            case "tg", "telegram" -> {
                // With a name and text, delivers that exact message to any thread name given,
                // including a TELEGRAM sender. Otherwise it sends a random messenger message.
                if (args.length >= 4)
                    receive(args[2], String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
                else
                    randomTelegram();
            }
            case "call" -> {
                if (args.length < 3) {
                    ChatUtil.info("Usage: .phone call <name>  (another dradanor user online)");
                    return;
                }
                String problem = call(args[2]);
                ChatUtil.info(problem != null ? problem : "Calling " + args[2] + "...");
            }
            case "answer", "pickup", "accept" -> answer();
            case "decline", "reject" -> decline();
            case "hangup", "end", "hang" -> hangUp();
            case "dm", "text" -> {
                if (args.length >= 4)
                    receive(args[2], String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
                else
                    randomText();
            }
            // .phone timing: every wait the phone has, pop-ups included.
            case "timing", "time", "every" -> timing(args);
            case "forbes" -> {
                if (args.length > 2)
                    forbesAlert(String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                else
                    randomForbes();
            }
            case "wire", "transfer" -> {
                if (args.length >= 3) {
                    try {
                        // Commas and "$" are stripped before parsing, and the amount goes straight
                        // to wire() with no range check. A missing sender is drawn from
                        // WIRE_SENDERS.
                        double amount = Double.parseDouble(args[2].replace(",", "").replace("$", ""));
                        wire(args.length > 3 ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : pick(WIRE_SENDERS), amount);
                    } catch (NumberFormatException e) {
                        ChatUtil.info("Usage: .phone wire [amount] [from]");
                    }
                } else {
                    randomWire();
                }
            }
            case "bank" -> {
                if (args.length < 3) {
                    ChatUtil.info("Bank balance: " + LedgerModule.usd(bankBalance()));
                    return;
                }

                // Stores the stripped text unchecked. Text that is not a number makes bankBalance
                // read 0, which the reply then shows.
                bankSaved.set(args[2].replace(",", "").replace("$", ""));
                DradaNor.getConfig().save();
                ChatUtil.info("Bank balance is now " + LedgerModule.usd(bankBalance()));
            }
            case "robux" -> {
                if (args.length < 3) {
                    ChatUtil.info("Robux: " + robux());
                    return;
                }

                // Only commas are stripped. The reply reads the value back through robux(), so
                // invalid text shows as 0.
                robuxSaved.set(args[2].replace(",", ""));
                DradaNor.getConfig().save();
                ChatUtil.info("Robux balance is now " + String.format(Locale.US, "%,d", robux()));
            }
            default -> ChatUtil.info("Usage: .phone <open|give|clear|fake [on|off]|dm [name] [message]|wire [amount] [from]|forbes [headline]|timing|bank [amount]|robux [amount]>");
        }
    }
}
