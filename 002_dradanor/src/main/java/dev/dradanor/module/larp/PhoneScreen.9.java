package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import dev.dradanor.gui.UiScale;
import dev.dradanor.util.VoiceChat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class PhoneScreen extends Screen {

    /**
     * The label is both the shown name and the seed for the store page's made-up size, so renaming
     * a label changes that size.
     */
    public enum App {
        MESSAGES  ("Messages"),
        TELEGRAM  ("Telegram"),
        DISCORD   ("Discord"),
        X         ("X"),
        BANK      ("Bank"),
        COINBASE  ("Coinbase"),
        VOICE     ("Voice"),
        PUMP      ("pump.fun"),
        ROBLOX    ("Roblox"),
        LEDGER    ("Ledger"),
        SPOTIFY   ("Spotify"),
        CAMERA    ("Camera"),
        SHOPIFY   ("Shopify"),
        VALET     ("Valet"),
        TV        ("TV"),
        BRAVE     ("Brave"),
        STORE     ("App Store");

        final String label;
        App(String label) { this.label = label; }
    }

    /**
     * Not final: the store, voice and dialpad layouts all measure from these, so changing them
     * moves every row and hit area.
     */
    int SCREEN_W = 220;
    int SCREEN_H = 464;
    boolean desktop;
    final dev.dradanor.module.larp.PhoneModule phone;

    /** A clickable area registered while drawing. */
    record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            // Half-open on both axes, so neighbouring areas that share an edge never both claim
            // the same pixel.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * The draw methods add an entry for every clickable thing they draw, so clickable areas follow
     * what is drawn.
     */
    final List<Hit> hits = new ArrayList<>();

    static final String[] AS_TABS = {"Today", "Apps"};
    int asTab;

    /** App Store: the app a product page is open for, or null on the listings. */
    App asDetail;

    record StoreInfo(String developer, String category, String tagline,
                     String about, float rating, String ratings, int color) {}

    void drawStoreDetail(GuiGraphicsExtractor context, float mx, float my, App a) {
        StoreInfo info = storeInfo(a);

        // Back to the tab the page was opened from
        boolean hotBack = mx >= 6 && mx < 60 && my >= 34 && my < 58;
        chevronLeft(context, 16, 46, 0xFF0A84FF);
        // asTab must be 0 or 1 to index AS_TABS.
        context.text(font, AS_TABS[asTab], 24, 42, hotBack ? 0xFF5AB0FF : 0xFF0A84FF, false);
        hits.add(new Hit(6, 34, 54, 24, () -> asDetail = null));

        // Header: icon, name, developer and the get/open button
        appIcon(context, a, 14, 64, 64);
        scaled(context, a.label, 88, 68, 1.5f, 0xFFFFFFFF);
        context.text(font, info.developer(), 88, 84, 0xFF8E8E93, false);
        storeButton(context, a, 120, 114, 64, mx, my, true);

        // Stats strip: ratings, chart position, age
        int sy = 144;
        context.fill(14, sy - 6, SCREEN_W - 14, sy - 5, 0xFF2C2C2E);
        // Three equal columns; with a width of 220 each is (220 - 28) / 3 = 64 px.
        int cw = (SCREEN_W - 28) / 3;
        List<App> ranked = new ArrayList<>(storeApps());
        // Highest rating first. List.sort is stable, so tied apps keep their storeApps() order. An
        // app missing from the list gets indexOf -1 and shows "#0".
        ranked.sort((left, right) -> Float.compare(storeInfo(right).rating(), storeInfo(left).rating()));
        String[][] stats = {
            {info.ratings() + " RATINGS", String.format(Locale.US, "%.1f", info.rating()), ""},
            {"CHART", "#" + (ranked.indexOf(a) + 1), info.category()},
            {"AGE", "4+", "Years Old"},
        };
        for (int i = 0; i < 3; i++) {
            int cx = 14 + i * cw + cw / 2;
            // Label above and note below, drawn at 3/4 size
            int old = UiScale.pushDensity(Math.round(UiScale.density() * 0.75f));
            context.pose().pushMatrix();
            context.pose().translate(cx, sy);
            context.pose().scale(0.75f, 0.75f);
            context.text(font, stats[i][0], -font.width(stats[i][0]) / 2, 0, 0xFF8E8E93, false);
            if (!stats[i][2].isEmpty()) {
                // The width is divided by 0.75 because it is measured in scaled units. 64 / 0.75 =
                // 85, minus 4 gives 81 units, which is about 61 px on screen.
                String sub = font.plainSubstrByWidth(stats[i][2], (int) (cw / 0.75f) - 4);
                context.text(font, sub, -font.width(sub) / 2, 34, 0xFF8E8E93, false);
            }
            context.pose().popMatrix();
            UiScale.popDensity(old);
            drawCentered(context, font, stats[i][1], cx, sy + 17, 1.5f, 0xFFD1D1D6);
            // Stars appear only under the ratings column.
            if (i == 0) stars(context, cx - 17, sy + 27, info.rating(), 0xFFD1D1D6);
            // Dividers go only between columns, so there are two for three columns.
            if (i < 2) context.fill(14 + (i + 1) * cw, sy + 2, 14 + (i + 1) * cw + 1, sy + 34, 0xFF2C2C2E);
        }

        // About
        int y = sy + 50;
        context.fill(14, y - 8, SCREEN_W - 14, y - 7, 0xFF2C2C2E);
        context.text(font, "About", 14, y, 0xFFFFFFFF, false);
        y += 14;
        for (FormattedCharSequence line : font.split(Component.literal(info.about()), SCREEN_W - 28)) {
            context.text(font, line, 14, y, 0xFFD1D1D6, false);
            y += 10;
        }

        // Information table
        y += 10;
        context.text(font, "Information", 14, y, 0xFFFFFFFF, false);
        y += 14;
        // Made-up size that stays the same for each app
        int size = 40 + Math.floorMod(a.label.hashCode(), 260);
        String[][] rows = {{"Provider", info.developer()}, {"Size", size + ".4 MB"}, {"Category", info.category()},
                {"Price", "Free"}};
        for (String[] row : rows) {
            context.text(font, row[0], 14, y, 0xFF8E8E93, false);
            // The value is cut to 120 px at width 220 and right-aligned, so it cannot run into the
            // row label.
            String value = font.plainSubstrByWidth(row[1], SCREEN_W - 100);
            context.text(font, value, SCREEN_W - 14 - font.width(value), y, 0xFFFFFFFF, false);
            context.fill(14, y + 12, SCREEN_W - 14, y + 13, 0xFF2C2C2E);
            y += 18;
        }

        // Built-in apps can't be removed
        if (builtIn(a)) {
            context.text(font, "Comes with your phone", 14, y + 6, 0xFF8E8E93, false);
        } else if (phone.installed(a)) {
            boolean hot = mx >= 14 && mx < SCREEN_W - 14 && my >= y + 2 && my < y + 22;
            Glass.rounded(context, 14, y + 2, SCREEN_W - 14, y + 22, 8, hot ? 0xFF3A2224 : 0xFF1C1C1E);
            context.text(font, "Delete App", (SCREEN_W - font.width("Delete App")) / 2, y + 8, 0xFFFF453A, false);
            hits.add(new Hit(14, y + 2, SCREEN_W - 28, 20, () -> deleteApp(a)));
        }
    }

    static final String[][] GV_CALLS = {
        {"Targ #1", "Outgoing", "14:32", "3m"},
        {"Targ #2", "Outgoing", "2:07",  "21m"},
        {"Targ #3", "Missed",   "",      "40m"},
        {"Targ #4", "Outgoing", "27:45", "1h"},
        {"Targ #5", "Incoming", "8:19",  "2h"},
        {"Targ #6", "Outgoing", "0:41",  "4h"},
        {"Targ #7", "Outgoing", "19:03", "Yesterday"},
        {"Targ #8", "Missed",   "",      "Mon"},
    };
    static final String[][] GV_TEXTS = {
        {"Jeweler",   "the bust down is ready, come by after 2"},
        {"Valet",     "car's out front"},
        {"Promoter",  "table for 8 locked in. bottles on ice"},
        {"Dealership","Cullinan is detailed and ready for pickup"},
        {"Mom",       "proud of you baby call me"},
    };
    static final String[][] GV_VOICEMAILS = {  // person, length, transcript
        {"Jet Charter", "0:34", "Hey, confirming wheels up at nine tomorrow out of Van Nuys, catering's sorted, see you then."},
        {"Dealership",  "0:21", "Hi, your Cullinan's back from detail and ready whenever you want to swing by."},
        {"Lawyer",      "0:12", "Call me back. Don't post anything until we talk."},
        {"Promoter",    "0:18", "Yo, got you the big table tonight, sparklers and everything. Pull up around eleven."},
    };
    static final String[] GV_TABS = {"Calls", "Contacts", "Messages", "Voicemail"};
    int gvTab;
    boolean gvDialing, gvMuted, gvSpeaker, gvKeypad;
    int gvPlaying = -1;            // voicemail being played
    long gvPlayStart;
    String gvDialed = "";          // number being typed, or "" on the idle screen
    String gvCalling;              // demo call in progress (not a real teammate)
    long gvCallStart;

    void drawVoice(GuiGraphicsExtractor context, float mx, float my) {
        int W = SCREEN_W;
        int H = SCREEN_H;

        context.fill(0, 30, W, H - 12, 0xFF1F1F1F);

        // A call in progress replaces the whole view
        if (!desktop && (phone.callState() != PhoneModule.CallState.NONE || phone.callEnded() != null)) {
            drawRealCall(context, mx, my);
            return;
        }
        if (gvCalling != null && !desktop) { drawVoiceCall(context, mx, my); return; }
        if (gvDialing && !desktop) { drawVoiceDialpad(context, mx, my); return; }

        // Search pill
        Glass.rounded(context, 12, 36, W - 12, 60, 12, 0xFF2D2E30);
        context.text(font, "Search Google Voice", 40, 44, 0xFF9AA0A6, false);
        voiceIcon(context, 18, 40, 16);
        context.text(font, "Your number  (415) 555-0142", 14, 68, 0xFF9AA0A6, false);

        int y = 84;
        // The tab bar only exists on the phone; the desktop layout drops the space for it
        int navY = desktop ? H - 12 : H - 50;
        // Any gvTab other than 0 to 2 falls through to the voicemail list.
        switch (gvTab) {
            case 0 -> { // Calls: live teammates first, then history
                for (String name : phone.onlineUsers()) {
                    // Rows are all the same height, so the first one that does not fit ends the
                    // list.
                    if (y + 36 > navY) break;
                    avatar(context, name, 14, y + 4, 26);
                    Glass.rounded(context, 32, y + 22, 40, y + 30, 4, 0xFF1F1F1F);
                    Glass.rounded(context, 33, y + 23, 39, y + 29, 3, 0xFF30D158);
                    context.text(font, name, 48, y + 6, 0xFFE3E3E3, false);
                    context.text(font, VoiceChat.available() ? "dradanor \u00b7 voice chat" : "dradanor",
                            48, y + 18, 0xFF9AA0A6, false);
                    Glass.rounded(context, W - 46, y + 6, W - 14, y + 26, 10, 0xFF34A853);
                    handset(context, W - 30, y + 16, 0xFFFFFFFF);
                    hits.add(new Hit(0, y, W, 34, () -> {
                        String problem = phone.call(name);
                        if (problem != null) say(problem);
                    }));
                    y += 36;
                }
                for (String[] call : GV_CALLS) {
                    if (y + 36 > navY) break;
                    avatar(context, call[0], 14, y + 4, 26);
                    boolean missed = call[1].equals("Missed");
                    context.text(font, call[0], 48, y + 6, missed ? 0xFFF28B82 : 0xFFE3E3E3, false);
                    // Anything that is not Outgoing or Missed gets the incoming arrow.
                    String detail = (call[1].equals("Outgoing") ? "\u2197 "
                            : missed ? "\u2715 " : "\u2199 ") + call[1] + (call[2].isEmpty() ? "" : " \u00b7 " + call[2]);
                    context.text(font, detail, 48, y + 18, 0xFF9AA0A6, false);
                    context.text(font, call[3], W - 14 - font.width(call[3]), y + 6, 0xFF9AA0A6, false);
                    String who = call[0];
                    hits.add(new Hit(0, y, W, 34, () -> startCall(who)));
                    y += 36;
                }
            }
            case 1 -> y = drawVoiceContacts(context, mx, my, y, navY);
            case 2 -> {
                for (String[] text : GV_TEXTS) {
                    if (y + 36 > navY) break;
                    avatar(context, text[0], 14, y + 4, 26);
                    context.text(font, text[0], 48, y + 6, 0xFFE3E3E3, false);
                    context.text(font, font.plainSubstrByWidth(text[1], W - 64), 48, y + 18, 0xFF9AA0A6, false);
                    // Seed an empty thread with the preview before opening it
                    String who = text[0];
                    String said = text[1];
                    hits.add(new Hit(0, y, W, 34, () -> {
                        // It seeds only an empty thread, so repeat clicks don't add the preview
                        // again.
                        if (phone.thread(who).isEmpty()) phone.receive(who, said);
                        openApp(App.MESSAGES);
                        openThread(who);
                    }));
                    y += 36;
                }
            }
            default -> { // Voicemail: click to play, the transcript lights up as it goes
                for (int v = 0; v < GV_VOICEMAILS.length; v++) {
                    String[] vm = GV_VOICEMAILS[v];
                    java.util.List<net.minecraft.util.FormattedCharSequence> lines =
                            font.split(Component.literal("\"" + vm[2] + "\""), W - 64);
                    // Row height is 22, plus 10 for each of up to 3 transcript lines, plus 8, plus
                    // 10 for the scrub bar while playing. With two lines that is 50, or 60 while
                    // playing.
                    int h = 22 + Math.min(3, lines.size()) * 10 + 8 + (gvPlaying == v ? 10 : 0);
                    if (y + h > navY) break;
                    avatar(context, vm[0], 14, y + 4, 26);
                    context.text(font, vm[0], 48, y + 6, 0xFFE3E3E3, false);
                    String[] len = vm[1].split(":");
                    // Expects "m:ss". For "0:34" this is 34 * 1000 = 34000 ms.
                    long total = (Long.parseLong(len[0]) * 60 + Long.parseLong(len[1])) * 1000L;
                    float done = gvPlaying == v ? Math.min(1f,
                            (System.currentTimeMillis() - gvPlayStart) / (float) total) : 0f;
                    // After the reset the rest of this row draws as stopped, but its height was
                    // already worked out with the bar.
                    if (gvPlaying == v && done >= 1f) gvPlaying = -1; // played out
                    String right = gvPlaying == v ? "\u275a\u275a " + vm[1] : "\u25b6 " + vm[1];
                    context.text(font, right, W - 14 - font.width(right), y + 6,
                            gvPlaying == v ? 0xFF8AB4F8 : 0xFF9AA0A6, false);
                    // Lit up line by line as it "plays"
                    int lit = Math.round(lines.size() * done);
                    for (int i = 0; i < Math.min(3, lines.size()); i++) {
                        context.text(font, lines.get(i), 48, y + 19 + i * 10,
                                gvPlaying == v && i < Math.max(1, lit) ? 0xFFE3E3E3 : 0xFF9AA0A6, false);
                    }
                    if (gvPlaying == v) { // scrub bar
                        int by = y + 22 + Math.min(3, lines.size()) * 10 + 2;
                        Glass.rounded(context, 48, by, W - 14, by + 3, 1, 0xFF3C4043);
                        // The fill spans W - 62, the same length as the track from 48 to W - 14.
                        // At width 220 that is 158 px, so 79 px at the halfway point.
                        Glass.rounded(context, 48, by, 48 + Math.round((W - 62) * done), by + 3, 1, 0xFF8AB4F8);
                    }
                    int which = v;
                    hits.add(new Hit(0, y, W, h, () -> {
                        // Clicking the playing voicemail stops it. Clicking another one switches
                        // to it and restarts the clock.
                        gvPlaying = gvPlaying == which ? -1 : which;
                        gvPlayStart = System.currentTimeMillis();
                    }));
                    y += h;
                }
            }
        }

        if (desktop) return; // the desktop layout has no dialpad button or tab bar

        // Dialpad FAB
        int fx = W - 52;
        // The button is 38 tall, so this leaves an 8 px gap above the tab bar.
        int fy = navY - 46;
        boolean hotFab = mx >= fx && mx < fx + 38 && my >= fy && my < fy + 38;
        Glass.rounded(context, fx, fy, fx + 38, fy + 38, 12, hotFab ? 0xFF4A5A70 : 0xFF394457);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                context.fill(fx + 12 + c * 6, fy + 12 + r * 6, fx + 15 + c * 6, fy + 15 + r * 6, 0xFF8AB4F8);
            }
        }
        // Opening the dialpad always starts from an empty number.
        hits.add(new Hit(fx, fy, 38, 38, () -> { gvDialing = true; gvDialed = ""; }));

        // Bottom nav
        context.fill(0, navY, W, H - 12, 0xFF262729);
        // At width 220 each tab is 55 px wide. Integer division can leave the last few pixels
        // without a tab.
        int tw = W / GV_TABS.length;
        for (int i = 0; i < GV_TABS.length; i++) {
            int tx = i * tw;
            boolean on = i == gvTab;
            if (on) Glass.rounded(context, tx + tw / 2 - 22, navY + 6, tx + tw / 2 + 22, navY + 22, 8, 0xFF3C4A5E);
            String glyph = i == 0 ? "\u260F" : i == 1 ? "\u263A" : i == 2 ? "\u2709" : "\u25C9";
            drawCentered(context, font, glyph, tx + tw / 2f, navY + 14.5f, 1f, on ? 0xFF8AB4F8 : 0xFF9AA0A6);
            context.text(font, GV_TABS[i], tx + (tw - font.width(GV_TABS[i])) / 2, navY + 26,
                    on ? 0xFFE3E3E3 : 0xFF9AA0A6, false);
            int which = i;
            hits.add(new Hit(tx, navY, tw, 38, () -> gvTab = which));
        }
    }

    int drawVoiceContacts(GuiGraphicsExtractor context, float mx, float my, int y, int navY) {
        java.util.List<String> people = phone.onlineUsers();
        // A link problem is shown in place of the online count
        String problem = phone.linkProblem();
        // A link problem takes precedence over the online count.
        String head = problem != null
                ? problem
                : people.isEmpty() ? "No one else is online"
                : people.size() + " online with dradanor";
        context.text(font, font.plainSubstrByWidth(head, SCREEN_W - 28),
                14, y, problem != null ? 0xFFF28B82 : 0xFF9AA0A6, false);
        y += 14;
        // With no one online, only the hint is drawn and its bottom is returned.
        if (people.isEmpty()) {
            // Explain how people show up here
            String hint = problem != null
                    ? "Calls and texts go through phone-relay.example"
                    : "Friends show up here while they're playing with dradanor and the Phone module on";
            for (var line : font.split(Component.literal(hint), SCREEN_W - 28)) {
                context.text(font, line, 14, y, 0xFF9AA0A6, false);
                y += 10;
            }
            return y;
        }
        for (String name : people) {
            // Stopping 50 above navY keeps rows clear of the dialpad button, which starts 46 above
            // navY.
            if (y + 36 > navY - 50) break;
            avatar(context, name, 14, y + 4, 26);
            // Online dot
            Glass.rounded(context, 32, y + 22, 40, y + 30, 4, 0xFF1F1F1F);
            Glass.rounded(context, 33, y + 23, 39, y + 29, 3, 0xFF30D158);
            // Names are cut to 80 px at width 220 so they stop before the two buttons.
            context.text(font, font.plainSubstrByWidth(name, SCREEN_W - 140), 48, y + 6, 0xFFE3E3E3, false);
            context.text(font, VoiceChat.available() ? "Online \u00b7 voice chat" : "Online",
                    48, y + 18, 0xFF9AA0A6, false);

            // Message button: opens the thread with this person
            int mxb = SCREEN_W - 82;
            int cxb = SCREEN_W - 46;
            boolean hotMsg = mx >= mxb && mx < mxb + 32 && my >= y + 6 && my < y + 26;
            Glass.rounded(context, mxb, y + 6, mxb + 32, y + 26, 10, hotMsg ? 0xFF4A5A70 : 0xFF2D2E30);
            drawCentered(context, font, "\u2709", mxb + 16, y + 16.5f, 1f, 0xFF8AB4F8);
            // The hit area is 2 px taller than the drawn button on each side.
            hits.add(new Hit(mxb, y + 4, 32, 24, () -> {
                openApp(App.MESSAGES);
                openThread(name);
            }));

            // Call button; the rest of the row calls too
            boolean hotCall = mx >= cxb && mx < cxb + 32 && my >= y + 6 && my < y + 26;
            Glass.rounded(context, cxb, y + 6, cxb + 32, y + 26, 10, hotCall ? 0xFF46B866 : 0xFF34A853);
            handset(context, cxb + 16, y + 16, 0xFFFFFFFF);
            Runnable call = () -> {
                String why = phone.call(name);
                if (why != null) say(why);
            };
            // The row hit ends 4 px before the message button, so a click there never starts a
            // call as well. The call button gets its own hit because it lies past that edge.
            hits.add(new Hit(0, y, mxb - 4, 34, call));
            hits.add(new Hit(cxb, y + 4, 32, 24, call));
            y += 36;
        }
        return y;
    }

    // Dialpad keys and the letters under them
    static final String[] DIAL_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    static final String[] DIAL_LETTERS = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "+", ""};

    // Roblox app colours
    static final int RBX_BG     = 0xFF111216;
    static final int RBX_PANEL  = 0xFF1D1F24;
    static final int RBX_TILE   = 0xFF2B2D33;
    static final int RBX_TEXT   = 0xFFF2F4F5;
    static final int RBX_MUTED  = 0xFFA6A9B0;
    static final int RBX_GREEN  = 0xFF00B06F;
    int rbxTab;
    void drawVoiceDialpad(GuiGraphicsExtractor context, float mx, float my) {

        // Header
        if (!desktop) {
            context.text(font, "\u2039 Back", 14, 40, 0xFF8AB4F8, false);
            hits.add(new Hit(8, 34, 50, 18, () -> gvDialing = false));
        }
        // number: what they typed, or the instruction, big and centred
        String shown = gvDialed.isEmpty() ? "Enter a number" : formatNumber(gvDialed);
        if (gvDialed.isEmpty()) {
            context.text(font, shown, (SCREEN_W - font.width(shown)) / 2, 92, 0xFF9AA0A6, false);
        } else {
            drawCentered(context, font, shown, SCREEN_W / 2f, 96, 1.8f, 0xFFE3E3E3);
        }
        // Caller ID
        context.text(font, "Calling from (415) 555-0142", (SCREEN_W - font.width("Calling from (415) 555-0142")) / 2,
                118, 0xFF9AA0A6, false);

        // Keypad
        int size = 46;
        int gap = 16;
        // Centres three keys and two gaps: (220 - 170) / 2 = 25.
        int x0 = (SCREEN_W - (3 * size + 2 * gap)) / 2;
        int y0 = 140;
        for (int i = 0; i < DIAL_KEYS.length; i++) {
            int kx = x0 + (i % 3) * (size + gap);
            // Rows step 56 px while columns step 62 px.
            int ky = y0 + (i / 3) * (size + 10);
            boolean hot = mx >= kx && mx < kx + size && my >= ky && my < ky + size;
            Glass.rounded(context, kx, ky, kx + size, ky + size, size / 2,
                    hot ? 0xFF404246 : 0xFF2D2E30);
            drawCentered(context, font, DIAL_KEYS[i], kx + size / 2f, ky + size / 2f - 3, 1.6f, 0xFFE3E3E3);
            if (!DIAL_LETTERS[i].isEmpty()) {
                int old = dev.dradanor.gui.UiScale.pushDensity(
                        Math.round(dev.dradanor.gui.UiScale.density() * 0.7f));
                context.pose().pushMatrix();
                context.pose().translate(kx + size / 2f, ky + size / 2f + 10);
                context.pose().scale(0.7f, 0.7f);
                context.text(font, DIAL_LETTERS[i], -font.width(DIAL_LETTERS[i]) / 2, -4, 0xFF9AA0A6, false);
                context.pose().popMatrix();
                dev.dradanor.gui.UiScale.popDensity(old);
            }
            String key = DIAL_KEYS[i];
            hits.add(new Hit(kx, ky, size, size, () -> {
                // Input is capped at 15 characters; extra presses are ignored.
                if (gvDialed.length() < 15) gvDialed = gvDialed + key;
            }));
        }

        // Call button
        int cy = y0 + 4 * (size + 10) + 4;
        int cx = SCREEN_W / 2;
        boolean hotCall = mx >= cx - 26 && mx < cx + 26 && my >= cy && my < cy + 52;
        Glass.rounded(context, cx - 26, cy, cx + 26, cy + 52, 26, hotCall ? 0xFF46B866 : 0xFF34A853);
        handset(context, cx, cy + 26, 0xFFFFFFFF);
        hits.add(new Hit(cx - 26, cy, 52, 52, () -> {
            if (gvDialed.isEmpty()) say("Enter a number");
            else startCall(formatNumber(gvDialed));
        }));
        // Backspace
        if (!gvDialed.isEmpty()) {
            // Backspace is drawn and clickable only when gvDialed is not empty, so the substring
            // never runs on an empty string.
            int bx = cx + 52;
            context.text(font, "\u232B", bx, cy + 22, 0xFF9AA0A6, false);
            hits.add(new Hit(bx - 8, cy + 12, 28, 28, () -> gvDialed = gvDialed.substring(0, gvDialed.length() - 1)));
        }
    }

}
