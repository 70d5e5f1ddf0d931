/*
 * Draws a phone interface in a fixed coordinate space 220 units wide and 452 tall, and handles
 * taps on it. Every draw pass both paints a view and adds Hit rectangles to a shared list. The
 * Runnable stored in each Hit changes this screen's fields (tabs, dialing, playback, detail page)
 * or calls PhoneModule, so a tap's effect shows on the next draw. Hover highlights come from
 * comparing the mouse coordinates with the same rectangles while drawing. The code here covers the
 * store detail page and the Voice app, with its tabs, contacts list and dialpad.
 */
package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import dev.dradanor.util.VoiceChat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Screen state lives in plain fields, and the draw methods both read and write it, so the order of
 * draws and taps decides what the user sees.
 */
public class PhoneScreen extends class_437 {
    /**
     * Source of live data: online users, call state, link problems, message threads and installed
     * apps; it is also the target for calls and received messages.
     */
    private final PhoneModule phone;

    /** Apps on the phone, each with its display label. */
    public enum App {
        MESSAGES("Messages"), TELEGRAM("Telegram"), DISCORD("Discord"), X("X"),
        BANK("Bank"), COINBASE("Coinbase"), VOICE("Voice"), PUMP("pump.fun"),
        ROBLOX("Roblox"), LEDGER("Ledger"), SPOTIFY("Spotify"), CAMERA("Camera"),
        SHOPIFY("Shopify"), VALET("Valet"), TV("TV"), STORE("App Store");

        /**
         * Shown as the title and used as the seed for the size figure on the detail page, so
         * changing a label also changes that figure.
         */
        final String label;
        App(String label) { this.label = label; }
    }

    /** A tap target registered while drawing. */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open bounds, so two hits that share an edge never both contain the same point.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Tap targets collected during drawing; each draw method appends to it and never removes
     * anything.
     */
    private final List<Hit> hits = new ArrayList<>();
    private static final String[] AS_TABS = {"Today", "Apps"};
    /**
     * Index into AS_TABS; the detail page's back link shows this tab's name.
     */
    private int asTab;
    /**
     * When non-null, this app's detail page is open; the back link sets it to null.
     */
    private App asDetail;

    private record StoreInfo(String developer, String category, String tagline,
                             String about, float rating, String ratings, int color) {}

    /** App Store detail page: header, identity, stats, about, information and the delete control. */
    private void drawStoreDetail(class_332 context, float mx, float my, App a) {
        // Layout constants: a 14 margin and a 192 content width span x 14 to 206, which centers
        // the content in the 220-wide screen.
        StoreInfo s = storeInfo(a);
        int x = 14;
        int rw = 192;

        // Header: back chevron with the tab we came from.
        boolean backHot = mx >= 6 && mx < 60 && my >= 34 && my < 58;
        chevronLeft(context, 16, 46, 0xFF0A84FF);
        context.method_51433(field_22793, AS_TABS[asTab], 24, 42,
                backHot ? 0xFF5AB0FF : 0xFF0A84FF, false);
        hits.add(new Hit(6, 34, 54, 24, () -> asDetail = null));

        // Identity: the app icon, a bigger title, the developer, and the install button.
        int iy = 64;
        int iconSize = 64;
        appIcon(context, a, x, iy, iconSize);
        scaled(context, a.label, x + iconSize + 10, iy + 4, 1.5f, 0xFFFFFFFF);
        context.method_51433(field_22793, s.developer(), x + iconSize + 10, iy + 20,
                0xFF8E8E93, false);
        storeButton(context, a, 120, iy + 50, 64, mx, my, true);

        // Stats: three equal columns (ratings, chart, age) with hairline rules between.
        int sy = iy + 80;
        // One-pixel hairline above the stats row; the same 1-pixel fill pattern draws every rule
        // on this page.
        context.method_25294(x, sy - 6, x + rw, sy - 5, 0xFF2C2C2E);
        int cw = 64;
        // Chart position: where this app ranks against the whole catalog by rating.
        List<App> rank = new ArrayList<>(List.of(App.values()));
        // Sorts all apps by rating, highest first. List.sort is stable, so apps with equal ratings
        // keep their enum order, and the first of them gets the better rank. An app with the top
        // rating shows as "#1".
        rank.sort((p, q) -> Float.compare(storeInfo(q).rating(), storeInfo(p).rating()));
        String[][] stats = {
                {s.ratings() + " RATINGS", String.format(Locale.US, "%.1f", s.rating()), ""},
                {"CHART", "#" + (rank.indexOf(a) + 1), s.category()},
                {"AGE", "4+", "Years Old"}};
        for (int i = 0; i < stats.length; i++) {
            // Column centers fall at 46, 110 and 174, and the dividers drawn below sit at x 78 and
            // 142.
            int cx = x + i * cw + cw / 2;
            // Small caps label above and caption below, centered, at 0.75 scale.
            int oldD = UiScale.pushDensity(Math.round(UiScale.density() * 0.75f));
            context.method_51448().pushMatrix();
            context.method_51448().translate(cx, sy);
            context.method_51448().scale(0.75f, 0.75f);
            context.method_51433(field_22793, stats[i][0], -field_22793.method_1727(stats[i][0]) / 2, 0, 0xFF8E8E93, false);
            if (!stats[i][2].isEmpty()) {
                // The width limit is given in scaled units: (int)(64 / 0.75) - 4 = 81, which is
                // about 61 real pixels, so the caption stays inside its 64-wide column.
                String sub = field_22793.method_27523(stats[i][2], (int) (cw / 0.75f) - 4);
                // Drawn 34 scaled units down, which is 25.5 real pixels below sy, so it lands
                // under the large value and the stars.
                context.method_51433(field_22793, sub, -field_22793.method_1727(sub) / 2, 34, 0xFF8E8E93, false);
            }
            context.method_51448().popMatrix();
            UiScale.popDensity(oldD);
            // The value is drawn after the pop, at full size and 1.5x, so the scale does not apply
            // to it.
            drawCentered(context, field_22793, stats[i][1], cx, sy + 17, 1.5f, 0xFFD1D1D6);
            // Stars appear only under the rating column (index 0).
            if (i == 0) stars(context, cx - 17, sy + 27, s.rating(), 0xFFD1D1D6);
            // Dividers only go between columns, so three columns get two.
            if (i < stats.length - 1) {
                context.method_25294(x + (i + 1) * cw, sy + 2, x + (i + 1) * cw + 1, sy + 34, 0xFF2C2C2E);
            }
        }
        int y = sy + 50;
        context.method_25294(x, y - 8, x + rw, y - 7, 0xFF2C2C2E);

        context.method_51433(field_22793, "About", x, y, 0xFFFFFFFF, false);
        y += 14;
        // The about text is wrapped to the 192 content width, and each wrapped line advances y by
        // 10, so everything below moves with the text length.
        for (class_5481 line : field_22793.method_1728(class_2561.method_43470(s.about()), rw)) {
            context.method_51430(field_22793, line, x, y, 0xFFD1D1D6, false);
            y += 10;
        }
        y += 10;

        // Information rows: provider, size, category, price. The size is derived from the label.
        context.method_51433(field_22793, "Information", x, y, 0xFFFFFFFF, false);
        y += 14;
        // floorMod keeps the remainder between 0 and 259 even when hashCode is negative, so the
        // size is 40 to 299 MB. It stays the same for a given label across runs because
        // String.hashCode is deterministic.
        int mbs = 40 + Math.floorMod(a.label.hashCode(), 260);
        String[][] rows = {
                {"Provider", s.developer()},
                {"Size", mbs + ".4 MB"},
                {"Category", s.category()},
                {"Price", "Free"}};
        for (String[] kv : rows) {
            context.method_51433(field_22793, kv[0], x, y, 0xFF8E8E93, false);
            // Values are trimmed to 120 px and right-aligned at x + rw (206), so a long developer
            // name cannot reach the key on the left.
            String v = field_22793.method_27523(kv[1], 120);
            context.method_51433(field_22793, v, x + rw - field_22793.method_1727(v), y,
                    0xFFFFFFFF, false);
            context.method_25294(x, y + 12, x + rw, y + 13, 0xFF2C2C2E);
            y += 18;
        }

        // Footer: built-in apps can't be deleted; installed ones get a Delete App button.
        if (builtIn(a)) {
            context.method_51433(field_22793, "Comes with your phone", x, y + 6, 0xFF8E8E93, false);
        } else if (phone.installed(a)) {
            boolean ddel = mx >= x && mx < x + rw && my >= y + 2 && my < y + 22;
            Glass.rounded(context, x, y + 2, x + rw, y + 22, 8,
                    ddel ? 0xFF3A2224 : 0xFF1C1C1E);
            String del = "Delete App";
            // Centered over the full 220 screen width; the button spans 14 to 206, which has the
            // same center of 110.
            context.method_51433(field_22793, del,
                    (220 - field_22793.method_1727(del)) / 2, y + 8, 0xFFFF453A, false);
            hits.add(new Hit(x, y + 2, rw, 20, () -> deleteApp(a)));
        }
    }

    // ==================================================================
    //  Google Voice: calls, contacts, texts, voicemails and a dialpad.
    //  The sample entries below are fixed data.
    // ==================================================================

    private static final String[][] GV_CALLS = {
            {"Targ #1", "Outgoing", "14:32", "3m"},
            {"Targ #2", "Outgoing", "2:07", "21m"},
            {"Targ #3", "Missed", "", "40m"},
            {"Targ #4", "Outgoing", "27:45", "1h"},
            {"Targ #5", "Incoming", "8:19", "2h"},
            {"Targ #6", "Outgoing", "0:41", "4h"},
            {"Targ #7", "Outgoing", "19:03", "Yesterday"},
            {"Targ #8", "Missed", "", "Mon"}};
    /**
     * Each row holds a sender and a message body. The Messages tab draws the body trimmed to one
     * line and seeds the thread with it on tap.
     */
    private static final String[][] GV_TEXTS = {
            {"Jeweler", "the bust down is ready, come by after 2"},
            {"Valet", "car's out front"},
            {"Promoter", "table for 8 locked in. bottles on ice"},
            {"Dealership", "Cullinan is detailed and ready for pickup"},
            {"Mom", "proud of you baby call me"}};
    /**
     * Each row holds a caller, a length in m:ss form and a transcript. The length must parse as
     * two integers split on ':' or the draw throws NumberFormatException.
     */
    private static final String[][] GV_VOICEMAILS = {
            {"Jet Charter", "0:34", "Hey, confirming wheels up at nine tomorrow out of Van Nuys, "
                    + "catering's sorted, see you then."},
            {"Dealership", "0:21", "Hi, your Cullinan's back from detail and ready whenever you "
                    + "want to swing by."},
            {"Lawyer", "0:12", "Call me back. Don't post anything until we talk."},
            {"Promoter", "0:18", "Yo, got you the big table tonight, sparklers and everything. "
                    + "Pull up around eleven."}};
    /**
     * Tab labels in gvTab order; the bottom nav divides the 220 width evenly between them.
     */
    private static final String[] GV_TABS = {"Calls", "Contacts", "Messages", "Voicemail"};
    // 0=Calls 1=Contacts 2=Messages 3=Voicemail
    private int gvTab;
    private boolean gvDialing;
    private boolean gvMuted, gvSpeaker, gvKeypad;
    /**
     * Index into GV_VOICEMAILS of the message that is playing, or -1 when none is.
     */
    private int gvPlaying = -1;
    /**
     * Wall-clock millis when playback of gvPlaying started; progress is measured from this.
     */
    private long gvPlayStart;

    /**
     * Grows only through the dialpad keys, up to 15 characters, and is cleared whenever the
     * dialpad opens.
     */
    private String gvDialed = "";  // digits typed on the dialpad
    // Who the Voice app is calling, if anyone, and since when.
    private String gvCalling;
    private long gvCallStart;

    /**
     * Shows one view only, checked in this order: a call tracked by PhoneModule, then a local call
     * in gvCalling, then the dialpad, and otherwise the tabbed lists with the floating dialpad
     * button and the bottom nav.
     */
    private void drawVoice(class_332 context, float mx, float my) {
        // A real call in progress (or just ended) takes over the app.
        context.method_25294(0, 30, 220, 452, 0xFF1F1F1F);
        if (phone.callState() != PhoneModule.CallState.NONE
                || phone.callEnded() != null) {
            drawRealCall(context, mx, my);
            return;
        }
        if (gvCalling != null) {
            drawVoiceCall(context, mx, my);
            return;
        }
        if (gvDialing) {
            drawVoiceDialpad(context, mx, my);
            return;
        }
        // Search pill.
        Glass.rounded(context, 12, 36, 208, 60, 12, 0xFF2D2E30);
        context.method_51433(field_22793, "Search Google Voice", 40, 44, 0xFF9AA0A6, false);
        voiceIcon(context, 18, 40, 16);
        context.method_51433(field_22793, "Your number  (415) 555-0142", 14, 68, 0xFF9AA0A6, false);

        int y = 84;
        // The nav bar takes the bottom 38 units, so list rows must end at or above y 414.
        int tabsY = 452 - 38;
        switch (gvTab) {
            case 0 -> {   // Calls: online users first, then the sample history; tap a row to call.
                // Live users come first and share y with the sample history. Example: with two
                // online users, the history starts at y 156, and the y + 36 > tabsY check cuts it
                // off once the list would run into the nav.
                for (String person : phone.onlineUsers()) {
                    if (y + 36 > tabsY) break;
                    avatar(context, person, 14, y + 4, 26);
                    // online dot on the avatar
                    Glass.rounded(context, 32, y + 22, 40, y + 30, 4, 0xFF1F1F1F);
                    Glass.rounded(context, 33, y + 23, 39, y + 29, 3, 0xFF30D158);
                    context.method_51433(field_22793, person, 48, y + 6, 0xFFE3E3E3, false);
                    context.method_51433(field_22793,
                            VoiceChat.available() ? "dradanor \u00b7 voice chat" : "dradanor",
                            48, y + 18, 0xFF9AA0A6, false);
                    Glass.rounded(context, 174, y + 6, 206, y + 26, 10, 0xFF34A853);
                    handset(context, 190, y + 16, 0xFFFFFFFF);
                    // A real call through PhoneModule; a non-null return is a reason the call
                    // could not be placed, and it is shown to the user.
                    hits.add(new Hit(0, y, 220, 34, () -> {
                        String why = phone.call(person);
                        if (why != null) say(why);
                    }));
                    y += 36;
                }
                for (String[] c : GV_CALLS) {
                    if (y + 36 > tabsY) break;
                    avatar(context, c[0], 14, y + 4, 26);
                    boolean missed = c[1].equals("Missed");
                    context.method_51433(field_22793, c[0], 48, y + 6,
                            missed ? 0xFFF28B82 : 0xFFE3E3E3, false);
                    // Outgoing rows get a north-east arrow and missed rows a cross; any other
                    // direction, such as Incoming, gets a south-west arrow.
                    String lead = c[1].equals("Outgoing") ? "\u2197 " : missed ? "\u2715 " : "\u2199 ";
                    context.method_51433(field_22793, lead + c[1]
                            + (c[2].isEmpty() ? "" : " \u00b7 " + c[2]), 48, y + 18, 0xFF9AA0A6, false);
                    context.method_51433(field_22793, c[3], 206 - field_22793.method_1727(c[3]),
                            y + 6, 0xFF9AA0A6, false);
                    // Sample rows call startCall rather than phone.call, so they never reach
                    // PhoneModule.
                    String who = c[0];
                    hits.add(new Hit(0, y, 220, 34, () -> startCall(who)));
                    y += 36;
                }
            }
            case 1 -> y = drawVoiceContacts(context, mx, my, y, tabsY);
            case 2 -> {   // Messages
                for (String[] t : GV_TEXTS) {
                    if (y + 36 > tabsY) break;
                    avatar(context, t[0], 14, y + 4, 26);
                    context.method_51433(field_22793, t[0], 48, y + 6, 0xFFE3E3E3, false);
                    context.method_51433(field_22793, field_22793.method_27523(t[1], 156),
                            48, y + 18, 0xFF9AA0A6, false);
                    // Copied into effectively final locals so each row's lambda keeps its own
                    // sender and text.
                    String who = t[0], said = t[1];
                    hits.add(new Hit(0, y, 220, 34, () -> {
                        // seed the thread with this message if it's empty
                        if (phone.thread(who).isEmpty())
                            phone.receive(who, said);
                        openApp(App.MESSAGES);
                        openThread(who);
                    }));
                    y += 36;
                }
            }
            default -> {   // Voicemails: transcript and duration, tap to play or stop
                for (int i = 0; i < GV_VOICEMAILS.length; i++) {
                    String[] v = GV_VOICEMAILS[i];
                    List<class_5481> ls = field_22793.method_1728(
                            class_2561.method_43470("\"" + v[2] + "\""), 156);
                    int show = Math.min(3, ls.size());
                    // The row grows with the transcript: three lines give 22 + 30 + 8 = 60, and 70
                    // while playing because of the extra 10 for the progress bar.
                    int rowH = 22 + show * 10 + 8 + (gvPlaying == i ? 10 : 0);
                    if (y + rowH > tabsY) break;
                    avatar(context, v[0], 14, y + 4, 26);
                    context.method_51433(field_22793, v[0], 48, y + 6, 0xFFE3E3E3, false);
                    String[] dp = v[1].split(":");
                    // Example: "0:34" becomes (0 * 60 + 34) * 1000 = 34000 ms, and prog is elapsed
                    // time over that, capped at 1.
                    long ms = (Long.parseLong(dp[0]) * 60L + Long.parseLong(dp[1])) * 1000L;
                    float prog = gvPlaying == i
                            ? Math.min(1f, (float) (System.currentTimeMillis() - gvPlayStart) / ms) : 0f;
                    // Playback ends during drawing. From here on in this row, the row is drawn as
                    // stopped, with no progress bar, though rowH was already computed with the
                    // extra 10.
                    if (gvPlaying == i && prog >= 1f) gvPlaying = -1;  // played out
                    String dur = gvPlaying == i ? "\u275a\u275a " + v[1] : "\u25b6 " + v[1];
                    context.method_51433(field_22793, dur,
                            206 - field_22793.method_1727(dur), y + 6,
                            gvPlaying == i ? 0xFF8AB4F8 : 0xFF9AA0A6, false);
                    // Transcript lines light up as playback progresses.
                    int lit = Math.round(ls.size() * prog);
                    for (int l = 0; l < show; l++) {
                        // At least the first line is lit from the moment playback starts.
                        boolean spoken = gvPlaying == i && l < Math.max(1, lit);
                        context.method_51430(field_22793, ls.get(l), 48, y + 19 + l * 10,
                                spoken ? 0xFFE3E3E3 : 0xFF9AA0A6, false);
                    }
                    if (gvPlaying == i) {   // progress bar
                        int by = y + 22 + show * 10 + 2;
                        Glass.rounded(context, 48, by, 206, by + 3, 1, 0xFF3C4043);
                        Glass.rounded(context, 48, by,
                                48 + Math.round(158f * prog), by + 3, 1, 0xFF8AB4F8);
                    }
                    final int which = i;
                    hits.add(new Hit(0, y, 220, rowH, () -> {
                        // Tapping the playing row stops it, and tapping another row switches to
                        // it; the start time resets either way.
                        gvPlaying = gvPlaying == which ? -1 : which;
                        gvPlayStart = System.currentTimeMillis();
                    }));
                    y += rowH;
                }
            }
        }

        // Floating button over the list that opens the dialpad.
        int fx = 168, fy = tabsY - 46;
        boolean fh = mx >= fx && mx < fx + 38 && my >= fy && my < fy + 38;
        Glass.rounded(context, fx, fy, fx + 38, fy + 38, 12, fh ? 0xFF4A5A70 : 0xFF394457);
        // Nine 3-pixel squares on a 6-pixel pitch form a 3x3 grid inside the button.
        for (int dy = 0; dy < 3; dy++)   // dial-pad glyph
            for (int dx = 0; dx < 3; dx++)
                context.method_25294(fx + 12 + dx * 6, fy + 12 + dy * 6,
                        fx + 15 + dx * 6, fy + 15 + dy * 6, 0xFF8AB4F8);
        // Opening the dialpad always starts from an empty number.
        hits.add(new Hit(fx, fy, 38, 38, () -> { gvDialing = true; gvDialed = ""; }));

        // Bottom nav: calls / contacts / messages / voicemail.
        context.method_25294(0, tabsY, 220, 452, 0xFF262729);
        // 220 / 4 = 55, so the four tabs fill the width exactly, each with a 55 by 38 hit area.
        int nw = 220 / GV_TABS.length;
        for (int i = 0; i < GV_TABS.length; i++) {
            int tx = i * nw;
            boolean sel = i == gvTab;
            if (sel) Glass.rounded(context, tx + nw / 2 - 22, tabsY + 6, tx + nw / 2 + 22, tabsY + 22, 8, 0xFF3C4A5E);
            // glyph: phone / contact / envelope / recording dot
            String g = i == 0 ? "\u260F" : i == 1 ? "\u263A" : i == 2 ? "\u2709" : "\u25C9";
            drawCentered(context, field_22793, g, tx + nw / 2f, tabsY + 14.5f, 1.0f,
                    sel ? 0xFF8AB4F8 : 0xFF9AA0A6);
            context.method_51433(field_22793, GV_TABS[i], tx + (nw - field_22793.method_1727(GV_TABS[i])) / 2,
                    tabsY + 26, sel ? 0xFFE3E3E3 : 0xFF9AA0A6, false);
            final int t = i;
            hits.add(new Hit(tx, tabsY, nw, 38, () -> gvTab = t));
        }
    }


    /** Contacts tab: the dradanor users online right now, with message and call
     *  buttons. Returns the y after the last row drawn. */
    private int drawVoiceContacts(class_332 context, float mx, float my, int y, int tabsY) {
        // Draws a status line, then either a wrapped hint when nobody is online or one row per
        // online user. It returns the next free y, which drawVoice stores.
        List<String> online = phone.onlineUsers();
        String problem = phone.linkProblem();
        // A link problem replaces the count but does not stop the rows: online users still appear
        // below it. Example: three users shows "3 online with dradanor".
        String line = problem != null ? problem
                : online.isEmpty() ? "No one else is online" : online.size() + " online with dradanor";
        context.method_51433(field_22793, field_22793.method_27523(line, 192), 14, y,
                problem != null ? 0xFFF28B82 : 0xFF9AA0A6, false);
        y += 14;
        // The hint text depends on whether there is a link problem. This branch returns early, so
        // no rows are drawn.
        if (online.isEmpty()) {
            String hint = problem != null
                    ? "Calls and texts go through phonelink.example"
                    : "Friends show up here while they're playing with dradanor and the Phone module on";
            for (class_5481 l : field_22793.method_1728(
                    class_2561.method_43470(hint), 192)) {
                context.method_51430(field_22793, l, 14, y, 0xFF9AA0A6, false);
                y += 10;
            }
            return y;
        }
        for (String person : online) {
            // The limit is tabsY - 50 = 364 rather than tabsY, so rows stop above the floating
            // dialpad button at y 368.
            if (y + 36 > tabsY - 50) break;   // leave room for the dialpad button
            avatar(context, person, 14, y + 4, 26);
            Glass.rounded(context, 32, y + 22, 40, y + 30, 4, 0xFF1F1F1F);
            Glass.rounded(context, 33, y + 23, 39, y + 29, 3, 0xFF30D158);
            // Names are trimmed to 80 px so they cannot run under the buttons starting at x 138.
            context.method_51433(field_22793, field_22793.method_27523(person, 80), 48,
                    y + 6, 0xFFE3E3E3, false);
            context.method_51433(field_22793, VoiceChat.available() ? "Online \u00b7 voice chat" : "Online",
                    48, y + 18, 0xFF9AA0A6, false);
            // Two buttons: message and call.
            int mx0 = 138, cx0 = 174;
            boolean mh = mx >= mx0 && mx < mx0 + 32 && my >= y + 6 && my < y + 26;
            Glass.rounded(context, mx0, y + 6, mx0 + 32, y + 26, 10, mh ? 0xFF4A5A70 : 0xFF2D2E30);
            drawCentered(context, field_22793, "\u2709", mx0 + 16f, y + 16.5f, 1.0f, 0xFF8AB4F8);
            // Tap areas are 24 tall, starting at y + 4, slightly larger than the 20-tall pill
            // drawn at y + 6.
            hits.add(new Hit(mx0, y + 4, 32, 24, () -> {
                openApp(App.MESSAGES);
                openThread(person);
            }));
            boolean ch = mx >= cx0 && mx < cx0 + 32 && my >= y + 6 && my < y + 26;
            Glass.rounded(context, cx0, y + 6, cx0 + 32, y + 26, 10, ch ? 0xFF46B866 : 0xFF34A853);
            handset(context, cx0 + 16, y + 16, 0xFFFFFFFF);
            // Tapping the row itself also calls.
            Runnable doCall = () -> {
                String why = phone.call(person);
                if (why != null) say(why);
            };
            // The row hit ends at x 134, 4 short of the message button, so the row-wide call area
            // never covers it.
            hits.add(new Hit(0, y, mx0 - 4, 34, doCall));
            hits.add(new Hit(cx0, y + 4, 32, 24, doCall));
            y += 36;
        }
        return y;
    }

    /**
     * Parallel to DIAL_LETTERS by index: twelve keys laid out three per row, with the letters for
     * key i in DIAL_LETTERS[i].
     */
    private static final String[] DIAL_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    /**
     * Empty entries draw no letter line under the key.
     */
    private static final String[] DIAL_LETTERS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+",
            ""};
    // Roblox app palette and its selected tab.
    private static final int RBX_BG = 0xFF111216;
    private static final int RBX_PANEL = 0xFF1D1F24;
    private static final int RBX_TILE = 0xFF2B2D33;
    private static final int RBX_TEXT = 0xFFF2F4F5;
    private static final int RBX_MUTED = 0xFFA6A9B0;
    private static final int RBX_GREEN = 0xFF00B06F;
    /**
     * Index of the selected tab for the RBX-prefixed screen.
     */
    private int rbxTab;

    /** Dialpad: the typed number, twelve keys with letters, a call button and backspace. */
    private void drawVoiceDialpad(class_332 context, float mx, float my) {
        // The back link closes only the dialpad and keeps the typed digits.
        context.method_51433(field_22793, "\u2039 Back", 14, 40, 0xFF8AB4F8, false);
        hits.add(new Hit(8, 34, 50, 18, () -> gvDialing = false));
        String shown = gvDialed.isEmpty() ? "Enter a number" : formatNumber(gvDialed);
        if (gvDialed.isEmpty()) {
            context.method_51433(field_22793, shown, (220 - field_22793.method_1727(shown)) / 2, 92,
                    0xFF9AA0A6, false);
        } else {
            drawCentered(context, field_22793, shown, 110f, 96f, 1.8f, 0xFFE3E3E3);
        }
        String from = "Calling from (415) 555-0142";
        context.method_51433(field_22793, from, (220 - field_22793.method_1727(from)) / 2, 118,
                0xFF9AA0A6, false);
        int size = 46, gap = 16;
        // Example: (220 - 138 - 32) / 2 = 25, so the key columns start at x 25, 87 and 149.
        int x0 = (220 - 3 * size - 2 * gap) / 2;
        int y0 = 140;
        for (int i = 0; i < DIAL_KEYS.length; i++) {
            int kx = x0 + i % 3 * (size + gap);
            // Rows are 56 apart (the 46 key plus 10), giving y 140, 196, 252 and 308 for the four
            // rows.
            int ky = y0 + i / 3 * (size + 10);
            boolean hot = mx >= kx && mx < kx + size && my >= ky && my < ky + size;
            Glass.rounded(context, kx, ky, kx + size, ky + size, size / 2, hot ? 0xFF404246 : 0xFF2D2E30);
            // The digit is drawn at 1.6x and raised 3 units so the letters fit below it.
            drawCentered(context, field_22793, DIAL_KEYS[i], kx + size / 2f, ky + size / 2f - 3f, 1.6f,
                    0xFFE3E3E3);
            if (!DIAL_LETTERS[i].isEmpty()) {
                // letters under the digit at 0.7 scale
                int oldD = UiScale.pushDensity(Math.round(UiScale.density() * 0.7f));
                context.method_51448().pushMatrix();
                context.method_51448().translate(kx + size / 2f, ky + size / 2f + 10f);
                context.method_51448().scale(0.7f, 0.7f);
                context.method_51433(field_22793, DIAL_LETTERS[i], -field_22793.method_1727(DIAL_LETTERS[i]) / 2, -4,
                        0xFF9AA0A6, false);
                context.method_51448().popMatrix();
                UiScale.popDensity(oldD);
            }
            String key = DIAL_KEYS[i];
            hits.add(new Hit(kx, ky, size, size, () -> {
                // Key presses past 15 characters are ignored.
                if (gvDialed.length() < 15) gvDialed = gvDialed + key;
            }));
        }
        // 140 + 4 * 56 + 4 = 368, so the call button sits 4 units below the last key row.
        int cy = y0 + 4 * (size + 10) + 4;
        int cx = 110;
        boolean callHot = mx >= cx - 26 && mx < cx + 26 && my >= cy && my < cy + 52;
        Glass.rounded(context, cx - 26, cy, cx + 26, cy + 52, 26, callHot ? 0xFF46B866 : 0xFF34A853);
        handset(context, cx, cy + 26, 0xFFFFFFFF);
        hits.add(new Hit(cx - 26, cy, 52, 52, () -> {
            // The number is formatted before it is handed to startCall, so the call screen gets
            // the display form, not the raw digits.
            if (gvDialed.isEmpty()) say("Enter a number");
            else startCall(formatNumber(gvDialed));
        }));
        // The backspace hit exists only while digits are present, so when it is registered there
        // is at least one character to remove.
        if (!gvDialed.isEmpty()) {
            // Placed at x 162, right of the call button, with a 28-square hit area around the
            // glyph.
            int bx = cx + 52;
            context.method_51433(field_22793, "\u232b", bx, cy + 22, 0xFF9AA0A6, false);
            hits.add(new Hit(bx - 8, cy + 12, 28, 28, () -> gvDialed = gvDialed.substring(0, gvDialed.length() - 1)));
        }
    }
}
