/*
 * Draws a phone-style overlay with a set of apps and turns typed characters and clicks into
 * changes to its own fields. Each draw method lays out its app and appends a Hit (a rectangle plus
 * a Runnable) to hits for every clickable element, so the click targets always match what was last
 * drawn. Typed characters reach method_25400, which hands them to whichever field the open app has
 * focused. Money moves through PhoneModule: a bank wire goes openWire, then the drawWire sheet,
 * then sendWire, and rugging a pump.fun coin credits its take to the bank through phone.wire.
 */
package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_11905;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** The phone screen and its apps. */
public class PhoneScreen extends class_437 {
    /**
     * Supplies chat threads, online users, the bank balance and activity, and it carries out
     * wires.
     */
    private final PhoneModule phone;

    /**
     * Each constant carries the label text the app is shown with.
     */
    public enum App { MESSAGES("Messages"), TELEGRAM("Telegram"), DISCORD("Discord"), X("X"),
        BANK("Bank"), COINBASE("Coinbase"), VOICE("Voice"), PUMP("pump.fun"), ROBLOX("Roblox"), LEDGER("Ledger"),
        SPOTIFY("Spotify"), CAMERA("Camera"), SHOPIFY("Shopify"), VALET("Valet"), TV("TV"), STORE("App Store");
        final String label;
        App(String label) { this.label = label; } }

    /**
     * Hit.contains uses half-open ranges, so a hit at x=10 with w=20 accepts mx from 10 up to but
     * not including 30, and boxes that share an edge never both match.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * The draw methods append to this list as they run, one entry per button, row or sheet area.
     */
    private final List<Hit> hits = new ArrayList<>();
    private App app;
    // Messages: the open chat, or null for the list.
    private String thread;

    /**
     * Each text field below pairs its contents with a flag that sends typed characters to it.
     */
    private String xDraft = "";
    private boolean xFocused;

    private String search = "";
    private boolean searchFocused;

    private String sellPrice = "";
    private boolean priceFocused;

    private String tvUrl = "";
    private boolean tvUrlFocused;

    /**
     * draft is the chat composer text; wiring is true while the wire sheet is open, and wireTo
     * stays null until a recipient row is clicked.
     */
    private String draft = "";
    private boolean wiring;
    private String wireTo;

    /**
     * Only values 0 to 2 route typing into cbAmount; -1 means no sheet is open.
     */
    private int cbSheet = -1;
    private String cbAmount = "";

    @Override
    public boolean method_25400(class_11905 input) {
        // money fields only take digits, separators and k/m/b suffixes
        if (app == App.COINBASE && cbSheet >= 0 && cbSheet < 3) {
            String typed = input.method_74226();
            // The pattern matches exactly one character, so the amount grows one keystroke at a
            // time; the 16-character cap still fits values such as 1.5m or 250,000.
            if (typed.matches("[0-9.,kKmMbB]") && cbAmount.length() < 16) cbAmount = cbAmount + typed;
            return true;
        }
        // The free-text fields accept input only while method_74227 holds and stop growing at
        // their length caps: 300 characters here and for the X draft.
        if (app == App.TV && tvUrlFocused && input.method_74227()) {
            if (tvUrl.length() < 300) tvUrl = tvUrl + input.method_74226();
            return true;
        }
        if (app == App.X && xFocused && input.method_74227()) {
            if (xDraft.length() < 300) xDraft = xDraft + input.method_74226();
            return true;
        }
        // Search typing counts only while the chat list is showing (thread is null), and the query
        // is capped at 30 characters.
        if (app == App.MESSAGES && thread == null && searchFocused && input.method_74227()) {
            if (search.length() < 30) search = search + input.method_74226();
            return true;
        }
        if (app == App.SHOPIFY && priceFocused) {
            String typed = input.method_74226();
            if (typed.matches("[0-9.,kKmMbB$]") && sellPrice.length() < 16) sellPrice = sellPrice + typed;
            return true;
        }
        if (app == App.BANK && wiring) {
            String typed = input.method_74226();
            if (typed.matches("[0-9.,kKmMbB]") && wireAmount.length() < 16) wireAmount = wireAmount + typed;
            return true;
        }
        // When no app field claims the character, it goes to the shared chat draft if typing()
        // allows it.
        if (typing() && input.method_74227()) {
            if (draft.length() < 300) draft = draft + input.method_74226();
            return true;
        }
        return super.method_25400(input);
    }

    /**
     * Draws one open chat: a header with back button, presence line and avatar, then message
     * bubbles stacked upward from the composer, then the composer and its send button.
     */
    private void drawThread(class_332 context, float mx, float my) {
        boolean telegram = app == App.TELEGRAM;
        // Telegram chats take a different accent and palette from iMessage chats; the same choice
        // recurs for the header, bubbles and composer.
        int accent = telegram ? -11368255 : -16087809;
        context.method_25294(0, 30, 220, 72, telegram ? -15261397 : -15329768);
        context.method_51433(field_22793, "< Back", 10, 46, accent, false);
        boolean real = phone.isReal(thread);
        String title = PhoneModule.shownName(thread);
        // Chats that PhoneModule does not mark real get a fixed presence line, chosen by comparing
        // the thread to one specific name.
        if (telegram && !real) {
            // only Telegram chats get the presence sub-line
            String sub = thread.equals("ZachXBT") ? "online" : "last seen recently";
            context.method_51433(field_22793, sub, 210 - field_22793.method_1727(sub), 46,
                thread.equals("ZachXBT") ? -11368255 : -8416860, false);
        }
        // The back button clears thread, which makes the Messages app show the chat list again.
        hits.add(new Hit(0, 36, 56, 26, () -> thread = null));
        avatar(context, title, 98, 32, 24);
        context.method_51433(field_22793, title, (220 - field_22793.method_1727(title)) / 2, 59, -1, false);
        // a real chat says who is actually online
        if (real) {
            boolean everyone = thread.equals("Everyone");
            // The shared Everyone thread reports the link state and a head count; any other real
            // chat compares its shown name against the online users without regard to case.
            boolean online = everyone ? phone.linkConnected()
                : phone.onlineUsers().stream().anyMatch(n -> n.equalsIgnoreCase(title));
            String status = everyone ? phone.onlineUsers().size() + " online"
                : online ? "online" : (telegram ? "last seen recently" : "offline");
            context.method_51433(field_22793, status, 210 - field_22793.method_1727(status), 46,
                online ? (telegram ? -11368255 : -13577896) : (telegram ? -8416860 : -10263703), false);
        }
        List<PhoneModule.Message> ms = phone.thread(thread);
        // Bubbles are placed newest first, each one above the last, starting at y=414 just over
        // the composer.
        int bubbleBottom = 414;
        int y = bubbleBottom;
        for (int i = ms.size() - 1; i >= 0 && y > 80; i--) {
            PhoneModule.Message m = ms.get(i);
            List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(m.text()), 132);
            int w = 0;
            for (class_5481 l : lines) w = Math.max(w, field_22793.method_30880(l));
            // Each wrapped line takes 10px plus 8px of padding: a two-line message is 28px tall
            // and moves y up by 33 including the 5px gap.
            int h = lines.size() * 10 + 8;
            y -= h + 5;
            // A bubble that would reach above y=76 is not drawn, and the loop ends there, so older
            // messages are cut off whole rather than clipped.
            if (y < 76) break;
            // Own messages are right-aligned so the bubble's right edge, x + w + 16, lands exactly
            // on 208.
            int x = m.mine() ? 208 - w - 16 : 12;
            Glass.rounded(context, x, y, x + w + 16, y + h, 9,
                m.mine() ? (telegram ? -13938056 : -16087809) : (telegram ? -15194829 : -14277078));
            for (int l = 0; l < lines.size(); l++)
                context.method_51430(field_22793, lines.get(l), x + 8, y + 5 + l * 10, -1, false);
        }
        // the composer
        Glass.rounded(context, 12, 424, 208, 444, 10, telegram ? -15261397 : -14935010);
        // Composer text gets 162px before it is trimmed.
        int room = 162;
        if (draft.isEmpty()) {
            context.method_51433(field_22793, real ? (telegram ? "Message" : "iMessage")
                : (telegram ? "Message (send for a quick reply)" : "iMessage (send for a quick reply)"),
                22, 430, -10263703, false);
        } else {
            String shown = draft;
            while (field_22793.method_1727(shown) > room && shown.length() > 1) shown = shown.substring(1);
            context.method_51433(field_22793, shown, 22, 430, -1, false);
        }
        // The caret shows during every other half-second, giving a 1-second blink.
        if (System.currentTimeMillis() / 500 % 2 == 0) {
            String typed = draft;
            while (field_22793.method_1727(typed) > room && typed.length() > 1) typed = typed.substring(1);
            // The caret is placed using the trimmed width, so it sits right after the visible
            // text, not after the full draft.
            int cx = 22 + (draft.isEmpty() ? 0 : field_22793.method_1727(typed));
            context.method_25294(cx, 428, cx + 1, 439, accent);
        }
        Glass.rounded(context, 188, 426, 206, 442, 8, accent);
        context.method_25294(196, 429, 198, 439, -1);
        hits.add(new Hit(186, 424, 22, 20, this::sendDraft));
    }

    /** A round avatar, colored by name. */
    private void avatar(class_332 context, String name, int x, int y, int size) {
        int[] palette = {-10593050, -24822, -13577896, -51361, -10169601, -4236558, -10742};
        // floorMod keeps the index in range for negative hash codes, and a given name always gets
        // the same color.
        int c = palette[Math.floorMod(name.hashCode(), palette.length)];
        Glass.rounded(context, x, y, x + size, y + size, size / 2, c);
        // Expects a non-empty name; if the first character is not a letter, a # is shown instead.
        String initial = Character.isLetter(name.charAt(0)) ? name.substring(0, 1).toUpperCase(Locale.ROOT) : "#";
        // The initial is scaled by size/18, so a 24px avatar draws it at about 1.33x.
        drawCentered(context, field_22793, initial, x + size / 2f, y + size / 2f + 0.5f, size / 18f, -1);
    }

    private void drawBank(class_332 context, float mx, float my) {
        // Greets the current player's profile name, or "you" when no player exists.
        String owner = field_22787.field_1724 != null ? field_22787.field_1724.method_7334().name() : "you";
        context.method_51433(field_22793, "Good evening,", 16, 38, -6776673, false);
        scaled(context, owner, 16, 50, 1.5f, -1);
        // the balance card
        roundedGradient(context, 14, 72, 206, 142, 10, -13946993, -9818991);
        context.method_51433(field_22793, "Total balance", 26, 82, -788529153, false);
        // a frozen account says so instead of showing the balance
        if (FbiRaidModule.assetsFrozen()) {
            scaled(context, "Account frozen", 26, 96, 1.7f, -30080);
            context.method_51433(field_22793, "Seized by order of the U.S. DOJ", 26, 114, -788529153, false);
        } else scaled(context, LedgerModule.usd(phone.bankBalance()), 26, 96, 1.7f, -1);
        context.method_51433(field_22793, "Checking  \u2022\u20224821    Savings  \u2022\u20229077", 26, 126, -1056964609, false);
        // actions
        String[] actions = {"Send", "Request", "Pay"};
        int bw = 58;
        for (int i = 0; i < actions.length; i++) {
            // Three 58px buttons with 8px gaps start at x = 14, 80 and 146.
            int ax = 14 + i * (bw + 8);
            boolean hover = mx >= ax && mx < ax + bw && my >= 150 && my < 170;
            Glass.rounded(context, ax, 150, ax + bw, 170, 10, hover ? -13882317 : -14935006);
            context.method_51433(field_22793, actions[i], ax + (bw - field_22793.method_1727(actions[i])) / 2, 156, -1, false);
            String toast = i == 1 ? "Request sent" : "Payment sent";
            // Only Send opens the wire sheet; Request and Pay just show a toast.
            hits.add(new Hit(ax, 150, bw, 20, i == 0 ? this::openWire : () -> say(toast)));
        }
        // the card, a visual
        int cy = 180;
        roundedGradient(context, 14, cy, 206, cy + 70, 10, -14013906, -15856112);
        context.method_51433(field_22793, "PLATINUM", 26, cy + 10, -2565922, false);
        Glass.rounded(context, 26, cy + 26, 44, cy + 40, 3, -2838729);
        context.method_51433(field_22793, "\u2022\u2022\u2022\u2022  \u2022\u2022\u2022\u2022  \u2022\u2022\u2022\u2022  4821", 26, cy + 50, -3618610, false);
        context.method_51433(field_22793, "No limit", 194 - field_22793.method_1727("No limit"), cy + 10, -6776673, false);
        // activity
        context.method_51433(field_22793, "Recent activity", 16, cy + 82, -1, false);
        int ty = cy + 96;
        for (PhoneModule.Transaction t : phone.bankActivity()) {
            // Activity rows are 26px apart, and the list stops before a row would pass y=448.
            if (ty + 24 > 448) break;
            Glass.rounded(context, 16, ty, 36, ty + 20, 10, t.amount() >= 0 ? -15322337 : -13426660);
            context.method_51433(field_22793, t.amount() >= 0 ? "+" : "-", 23, ty + 6,
                t.amount() >= 0 ? -13577896 : -47814, false);
            String amt = (t.amount() >= 0 ? "+" : "-") + LedgerModule.usd(Math.abs(t.amount()));
            // The label is cut to fit the space the right-aligned amount leaves, minus 50px for
            // the icon and margins.
            context.method_51433(field_22793, field_22793.method_27523(t.label(), 204 - field_22793.method_1727(amt) - 50), 44, ty + 2, -1, false);
            context.method_51433(field_22793, ago(t.time()), 44, ty + 12, -10263703, false);
            context.method_51433(field_22793, amt, 204 - field_22793.method_1727(amt), ty + 6,
                t.amount() >= 0 ? -13577896 : -1, false);
            ty += 26;
        }
        // The wire sheet is drawn after the bank page, so it paints over it and its hits come
        // after the page's hits in the list.
        if (wiring) drawWire(context, mx, my);
    }

    private String wireAmount = "";

    /**
     * PF_ colors theme the pump.fun app; CB_ colors theme the Coinbase app.
     */
    private static final int PF_BG = -15395301;
    private static final int PF_PANEL = -14737112;
    private static final int PF_GREEN = -7934036;
    private static final int PF_MUTED = -7630950;
    private static final int PF_RED = -495247;
    private static final int CB_BG = -16119027;
    private static final int CB_BLUE = -16755969;
    private static final int CB_PANEL = -15329251;
    private static final int CB_MUTED = -7695970;
    private static final int CB_LINE = -14802907;

    /**
     * Each opening clears the recipient and the amount, so a cancelled wire leaves nothing behind.
     * A freeze stops the sheet from opening at all.
     */
    private void openWire() {
        if (FbiRaidModule.assetsFrozen()) {
            say("Account frozen by the DOJ");
            return;
        }
        wiring = true;
        wireTo = null;
        wireAmount = "";
    }

    /**
     * The recipient is checked here, but the amount is only parsed and handed over;
     * PhoneModule.sendWire returns an error message or null. On an error the sheet stays open with
     * its inputs kept, and it closes only after a successful send.
     */
    private void sendWire() {
        if (wireTo == null) {
            say("Pick who to send it to");
            return;
        }
        double amount = LedgerModule.parseMoney(wireAmount);
        String err = phone.sendWire(wireTo, amount);
        if (err != null) {
            say(err);
            return;
        }
        say("Sent " + LedgerModule.usd(amount) + " to " + wireTo);
        wiring = false;
    }

    private void drawWire(class_332 context, float mx, float my) {
        // A translucent dark layer dims the bank page behind the sheet.
        context.method_25294(0, 30, 220, 464, -1610612736);
        // swallows clicks on the app behind the sheet
        hits.add(new Hit(0, 30, 220, 434, () -> {}));
        int sY = 110, bottom = 444;
        Glass.rounded(context, 8, sY, 212, bottom, 16, -14935006);
        scaled(context, "Send a wire", 20, sY + 12, 1.4f, -1);
        context.method_51433(field_22793, "Cancel", 200 - field_22793.method_1727("Cancel"), sY + 15, -16087809, false);
        // The Cancel hit is 12px wider than the word and starts 6px before it, giving a bigger
        // click target.
        hits.add(new Hit(194 - field_22793.method_1727("Cancel"), sY + 8, field_22793.method_1727("Cancel") + 12, 20, () -> wiring = false));
        context.method_51433(field_22793, "Available " + LedgerModule.usd(phone.bankBalance()), 20, sY + 32, -6776673, false);
        // how much
        int ay = sY + 48;
        Glass.rounded(context, 18, ay, 202, ay + 26, 9, -13882317);
        boolean caret = System.currentTimeMillis() / 500 % 2 == 0;
        if (wireAmount.isEmpty()) context.method_51433(field_22793, "$ Amount (25k, 1.5m)", 28, ay + 9, -10263703, false);
        else scaled(context, "$" + wireAmount, 28, ay + 7, 1.3f, -1);
        if (caret) {
            // The amount is drawn at 1.3x scale, so the caret offset multiplies the text width by
            // the same factor.
            int cx = 28 + (wireAmount.isEmpty() ? 0 : Math.round(field_22793.method_1727("$" + wireAmount) * 1.3f));
            context.method_25294(cx, ay + 6, cx + 1, ay + 20, -16087809);
        }
        // to whom: who is online
        context.method_51433(field_22793, "TO", 20, ay + 36, -10263703, false);
        int cy = ay + 48;
        // With Online Messages off, the recipient list is empty and a hint is shown; an empty list
        // while on shows either the no-one message or Connecting, depending on the link.
        List<String> people = phone.onlineMessages() ? phone.onlineUsers() : List.of();
        if (!phone.onlineMessages()) context.method_51433(field_22793, "Turn on Online Messages", 20, cy + 4, -6776673, false);
        else if (people.isEmpty()) context.method_51433(field_22793,
            phone.linkConnected() ? "No one with dradanor is online" : "Connecting...", 20, cy + 4, -6776673, false);
        for (String name : people) {
            // Rows are 26px apart and stop 40px above the sheet bottom, leaving room for the Send
            // button.
            if (cy + 26 > bottom - 40) break;
            boolean picked = name.equals(wireTo);
            boolean hover = mx >= 14 && mx < 206 && my >= cy && my < cy + 24;
            if (picked || hover) Glass.rounded(context, 14, cy, 206, cy + 24, 8, picked ? -15451546 : -14277074);
            avatar(context, name, 20, cy + 3, 18);
            context.method_51433(field_22793, name, 44, cy + 8, -1, false);
            if (picked) context.method_51433(field_22793, "\u2714", 192, cy + 8, -16087809, false);
            // Each row's lambda captures its own name, so clicking a row picks that person.
            hits.add(new Hit(14, cy, 192, 24, () -> wireTo = name));
            cy += 26;
        }
        // send
        boolean ok = wireTo != null && LedgerModule.parseMoney(wireAmount) > 0;
        int buttonY = bottom - 34;
        boolean hoverOk = mx >= 18 && mx < 202 && my >= buttonY && my < buttonY + 24;
        Glass.rounded(context, 18, buttonY, 202, buttonY + 24, 12, ok ? (hoverOk ? -13396481 : -16087809) : -13882317);
        String label = ok ? "Send " + LedgerModule.usd(LedgerModule.parseMoney(wireAmount)) : "Send";
        context.method_51433(field_22793, label, (220 - field_22793.method_1727(label)) / 2, buttonY + 8,
            ok ? -1 : -10263703, false);
        hits.add(new Hit(18, buttonY, 184, 24, this::sendWire));
    }

    /**
     * Abbreviates for tight labels: 1,250,000 becomes $1.25M, 12,345 becomes $12.3K and 999
     * becomes $999. Locale.US keeps a dot as the decimal separator.
     */
    private static String shortUsd(double v) {
        if (v >= 1_000_000) return String.format(Locale.US, "$%.2fM", v / 1_000_000);
        if (v >= 1_000) return String.format(Locale.US, "$%.1fK", v / 1_000);
        return String.format(Locale.US, "$%.0f", v);
    }

    private void drawPump(class_332 context, float mx, float my) {
        long now = System.currentTimeMillis();
        context.method_25294(0, 30, 220, 452, PF_BG);
        pumpLogo(context, 14, 37, 16);
        scaled(context, "pump.fun", 36, 39, 1.3f, -1);
        boolean launchHover = mx >= 136 && mx < 208 && my >= 36 && my < 54;
        Glass.rounded(context, 136, 36, 208, 54, 6, launchHover ? -5770301 : PF_GREEN);
        context.method_51433(field_22793, "launch coin", 172 - field_22793.method_1727("launch coin") / 2, 41, -16053233, false);
        // Launching adds a coin through PumpFun and confirms it with a toast naming the ticker.
        hits.add(new Hit(136, 36, 72, 18, () -> {
            PumpFun.Coin c = PumpFun.launch();
            say("Launched $" + c.ticker);
        }));
        // king of the hill
        PumpFun.Coin king = PumpFun.king(now);
        int ky = 62;
        Glass.rounded(context, 12, ky, 208, ky + 56, 8, -278748);
        Glass.rounded(context, 13, ky + 1, 207, ky + 55, 7, PF_PANEL);
        context.method_51433(field_22793, "king of the hill", 22, ky + 6, -278748, false);
        if (king != null) {
            coinImage(context, king, 20, ky + 18, 30);
            context.method_51433(field_22793, king.name + " ($" + king.ticker + ")", 56, ky + 19, -1, false);
            context.method_51433(field_22793, "market cap: " + shortUsd(king.cap(now)), 56, ky + 31, PF_GREEN, false);
            double curve = king.curve(now);
            Glass.rounded(context, 56, ky + 43, 198, ky + 48, 2, -13881544);
            // The bonding-curve bar fills 142px times curve, so a curve of 0.5 fills 71px of the
            // track.
            Glass.rounded(context, 56, ky + 43, 56 + (int) (142 * curve), ky + 48, 2, PF_GREEN);
        } else {
            context.method_51433(field_22793, "launch a coin to take the throne", 22, ky + 26, PF_MUTED, false);
        }
        context.method_51433(field_22793, "your coins", 14, 126, -1, false);
        int y = 140;
        for (PumpFun.Coin coin : PumpFun.coins()) {
            // Coin rows are 48px apart and stop before passing y=448; coins that do not fit are
            // not shown.
            if (y + 48 > 448) break;
            Glass.rounded(context, 12, y, 208, y + 44, 8, PF_PANEL);
            coinImage(context, coin, 18, y + 7, 30);
            double cap = coin.cap(now);
            context.method_51433(field_22793, field_22793.method_27523(coin.name, 70), 54, y + 7, -1, false);
            context.method_51433(field_22793, "$" + coin.ticker, 54, y + 18, PF_MUTED, false);
            context.method_51433(field_22793, "mc " + shortUsd(cap), 54, y + 29, coin.rugged() ? PF_RED : PF_GREEN, false);
            sparkline(context, coin, 116, y + 8, 152, y + 36, now);
            int rx = 168;
            // A rugged coin shows a grey label with no hit; only live coins get a clickable rug
            // button.
            if (coin.rugged()) {
                Glass.rounded(context, rx, y + 13, rx + 34, y + 31, 6, -13881544);
                context.method_51433(field_22793, "rugged", rx + 17 - field_22793.method_1727("rugged") / 2, y + 18, PF_MUTED, false);
            } else {
                boolean hover = mx >= rx && mx < rx + 34 && my >= y + 13 && my < y + 31;
                Glass.rounded(context, rx, y + 13, rx + 34, y + 31, 6, hover ? -30070 : PF_RED);
                context.method_51433(field_22793, "rug", rx + 17 - field_22793.method_1727("rug") / 2, y + 18, -16053233, false);
                hits.add(new Hit(rx, y + 13, 34, 18, () -> rugPull(coin)));
            }
            y += 48;
        }
    }

    /** Rugs the coin and wires the take to the bank. */
    private void rugPull(PumpFun.Coin coin) {
        // A freeze blocks the rug entirely, so the coin is not rugged and nothing is wired.
        if (FbiRaidModule.assetsFrozen()) {
            say("Your accounts are frozen");
            return;
        }
        // PumpFun.rug returns the take, which is credited to the bank under a label naming the
        // coin.
        double take = PumpFun.rug(coin);
        phone.wire("pump.fun ($" + coin.ticker + ")", take);
        say("Rugged $" + coin.ticker + " for " + shortUsd(take));
    }

    private void coinImage(class_332 context, PumpFun.Coin coin, int x, int y, int size) {
        Glass.rounded(context, x, y, x + size, y + size, 6, coin.color);
        // The image is the ticker's first character on the coin's color, so tickers are expected
        // to be non-empty.
        drawCentered(context, field_22793, coin.ticker.substring(0, 1), x + size / 2f, y + size / 2f + 0.5f, size / 16f, -16053233);
    }

    /** One pixel column per x from x1 to x2, the market cap's shape over the coin's life. */
    private void sparkline(class_332 context, PumpFun.Coin coin, int x1, int y1, int x2, int y2, long now) {
        // Takes one sample per pixel column: the call in drawPump passes 116 and 152, giving 36
        // samples.
        int n = x2 - x1;
        double[] v = new double[n];
        double lo = Double.MAX_VALUE, hi = 0;
        // The span is at least 1ms, so a coin launched this instant still spreads its samples over
        // a nonzero interval.
        long span = Math.max(1, now - coin.launched);
        // a log chart, so the curve's climb reads as a line
        for (int i = 0; i < n; i++) {
            // Sample i is taken at launched + span*i/(n-1), so the first sample is at launch and
            // the last is now; with n=36 the step is span/35.
            v[i] = Math.log(coin.cap(coin.launched + span * i / (n - 1)));
            lo = Math.min(lo, v[i]);
            hi = Math.max(hi, v[i]);
        }
        int color = coin.rugged() ? PF_RED : PF_GREEN;
        int prev = -1;
        for (int i = 0; i < n; i++) {
            // Each value is scaled into the box, top for hi and bottom for lo; a flat series,
            // where hi equals lo, sits at mid-height.
            int py = (int) (y2 - (hi == lo ? 0.5 : (v[i] - lo) / (hi - lo)) * (y2 - y1));
            // Each column fills from the previous y to the current one, so steep moves draw as
            // joined vertical strokes rather than separate dots.
            int a = prev < 0 ? py : Math.min(prev, py), b = prev < 0 ? py : Math.max(prev, py);
            context.method_25294(x1 + i, a, x1 + i + 1, b + 1, color);
            prev = py;
        }
    }

    /** The pump.fun pill logo, tilted 0.8 rad. */
    private static void pumpLogo(class_332 context, int x, int y, int size) {
        // The push and pop bracket the translate and rotate, so the tilt affects only the logo.
        context.method_51448().pushMatrix();
        context.method_51448().translate(x + size / 2f, y + size / 2f);
        context.method_51448().rotate(-0.8f);
        // For size 16 the pill is 6px half-width and 7px per half; the half-width never drops
        // below 3.
        int half = Math.max(3, size * 38 / 100), top = size * 46 / 100;
        // The top half is white and the bottom half green, both rounded by half, with a dark 2px
        // seam drawn across the join.
        Glass.rounded(context, -half, -top, half, 0, half, -1);
        Glass.rounded(context, -half, 0, half, top, half, PF_GREEN);
        context.method_25294(-half, -1, half, 1, -16053233);
        context.method_51448().popMatrix();
    }
}
