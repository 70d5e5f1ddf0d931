package dev.dradanor.module.larp;

import dev.dradanor.gui.Glass;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.network.chat.Component;

public class PhoneScreen extends Screen {

    public enum App {
        MESSAGES("Messages"), TELEGRAM("Telegram"), DISCORD("Discord"), X("X"), BANK("Bank"),
        COINBASE("Coinbase"), VOICE("Voice"), PUMP("pump.fun"), ROBLOX("Roblox"),
        LEDGER("Ledger"), SPOTIFY("Spotify"), CAMERA("Camera"), SHOPIFY("Shopify"),
        VALET("Valet"), TV("TV"), BRAVE("Brave"), STORE("App Store");
        final String label;

        App(String label) {
            this.label = label;
        }
    }

    int SCREEN_W = 220;
    int SCREEN_H = 464;
    boolean desktop;
    final PhoneModule phone;

    record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    final List<Hit> hits = new ArrayList<>();
    App app;                // current app on screen
    String thread;          // open conversation, null = list
    String discordChannel;   // open Discord channel, null = none
    String draft = "";      // message being composed
    boolean wiring;         // wire-transfer sheet open
    String wireTo;          // selected recipient
    String wireAmount = "";

    // text fields and their focus
    boolean searchFocused;
    String search = "";
    String xDraft = "";
    boolean xFocused;
    String tvUrl = "";
    boolean tvUrlFocused;
    String sellPrice = "";
    boolean priceFocused;
    int cbSheet = -1;
    String cbAmount = "";

    boolean typing() {
        return (app == App.MESSAGES || app == App.TELEGRAM) && thread != null
                || app == App.DISCORD && discordChannel != null;
    }

    void sendDraft() {
        // Discord is handled first because it keys off discordChannel, not thread.
        if (app == App.DISCORD) {
            if (discordChannel == null || draft.isBlank()) return;
            var err = phone.discordSend(discordKey(), draft);
            // On error the draft is kept so the text is not lost.
            if (err != null) say(err);
            else {
                draft = "";
                LarpSounds.play(LarpSounds.PHONE_TAP, 1.3f, 0.5f);
            }
            return;
        }
        if (thread == null) return;
        // A blank send never goes out; on a scripted thread it asks for a reply, on a real thread
        // it does nothing.
        if (draft.isBlank()) {
            // empty send asks a scripted thread for a reply
            if (!phone.isReal(thread)) phone.reply(thread);
            return;
        }
        var err = phone.send(thread, draft);
        if (err != null) say(err);
        else {
            draft = "";
            LarpSounds.play(LarpSounds.PHONE_TAP, 1.3f, 0.5f);
        }
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        // Coinbase sheets 0 to 2 take every typed character, so nothing reaches the draft or other
        // fields while one is open; only digits, separators and k/m/b suffixes are kept, up to 16
        // characters.
        if (app == App.COINBASE && cbSheet >= 0 && cbSheet < 3) {
            var s = input.codepointAsString();
            if (s.matches("[0-9.,kKmMbB]") && cbAmount.length() < 16) cbAmount += s;
            return true;
        }
        if (app == App.TV && tvUrlFocused && input.isAllowedChatCharacter()) {
            if (tvUrl.length() < 300) tvUrl += input.codepointAsString();
            return true;
        }
        if (app == App.X && xFocused && input.isAllowedChatCharacter()) {
            if (xDraft.length() < 300) xDraft += input.codepointAsString();
            return true;
        }
        // On desktop the search box keeps taking input while a thread is open, since the list
        // stays visible there.
        if (app == App.MESSAGES && (thread == null || desktop) && searchFocused && input.isAllowedChatCharacter()) {
            if (search.length() < 30) search += input.codepointAsString();
            return true;
        }
        if (app == App.SHOPIFY && priceFocused) {
            var s = input.codepointAsString();
            // Unlike the other money fields, the price also accepts a dollar sign.
            if (s.matches("[0-9.,kKmMbB$]") && sellPrice.length() < 16) sellPrice += s;
            return true;
        }
        if (app == App.BANK && wiring) {
            var s = input.codepointAsString();
            if (s.matches("[0-9.,kKmMbB]") && wireAmount.length() < 16) wireAmount += s;
            return true;
        }
        // The draft is checked last so any focused field above takes the character first.
        if (typing() && input.isAllowedChatCharacter()) {
            if (draft.length() < 300) draft += input.codepointAsString();
            return true;
        }
        return super.charTyped(input);
    }

    void drawThread(GuiGraphicsExtractor context, float mx, float my) {
        boolean tg = app == App.TELEGRAM;
        int accent = tg ? -11368255 : 0xFF0A84FF;
        // header
        context.fill(0, 30, SCREEN_W, 72, tg ? 0xFF17212B : -15329768);
        if (!desktop) context.text(font, "< Back", 10, 46, accent, false);
        boolean real = phone.isReal(thread);
        String name = PhoneModule.shownName(thread);
        if (tg && !real) {
            String seen = thread.equals("ZachXBT") ? "online" : "last seen recently";
            context.text(font, seen, SCREEN_W - 10 - font.width(seen), 46,
                    thread.equals("ZachXBT") ? -11368255 : -8416860, false);
        }
        // Back is only offered in the phone layout; on desktop the thread list stays beside the
        // thread.
        if (!desktop)
            hits.add(new Hit(0, 36, 56, 26, () -> thread = null));
        avatar(context, name, SCREEN_W / 2 - 12, 32, 24);
        context.text(font, name, (SCREEN_W - font.width(name)) / 2, 59, 0xFFFFFFFF, false);
        // online status of real contacts
        if (real) {
            boolean everyone = thread.equals("Everyone");
            boolean here = everyone
                    ? phone.linkConnected()
                    : phone.onlineUsers().stream().anyMatch(n -> n.equalsIgnoreCase(name));
            String note = everyone ? phone.onlineUsers().size() + " online"
                    : here ? "online" : tg ? "last seen recently" : "offline";
            context.text(font, note, SCREEN_W - 10 - font.width(note), 46,
                    here ? (tg ? -11368255 : 0xFF30D158) : (tg ? -8416860 : -10263703), false);
        }
        // messages
        List<PhoneModule.Message> messages = phone.thread(thread);
        int bottom = SCREEN_H - 50;
        int y = bottom;
        // Messages are laid out newest first from the bottom up; the loop stops once space above
        // the composer runs out.
        for (int i = messages.size() - 1; i >= 0 && y > 80; i--) {
            var m = messages.get(i);
            // 55% of the 220-pixel width is 121, so bubbles wrap at 132 pixels unless SCREEN_W
            // grows past 240.
            var lines = font.split(Component.literal(m.text()), Math.max(132, SCREEN_W * 55 / 100));
            int width = 0;
            for (var line : lines) width = Math.max(width, font.width(line));
            // Each line is 10 pixels plus 8 of padding; a two-line bubble is 28 tall with a
            // 5-pixel gap above it.
            int h = 8 + lines.size() * 10;
            y -= h + 5;
            // A bubble that would start above y 76 is dropped whole so nothing overlaps the
            // header, which ends at 72.
            if (y < 76) break;
            // Own messages are right-aligned so the bubble's right edge sits 12 pixels from the
            // screen edge.
            int x = m.mine() ? SCREEN_W - 12 - width - 16 : 12;
            Glass.rounded(context, x, y, x + width + 16, y + h, 9,
                    m.mine() ? (tg ? 0xFF2B5278 : 0xFF0A84FF) : (tg ? -15194829 : 0xFF26262A));
            for (int l = 0; l < lines.size(); l++)
                context.text(font, lines.get(l), x + 8, y + 5 + l * 10, 0xFFFFFFFF, false);
        }
        // composer
        Glass.rounded(context, 12, SCREEN_H - 40, SCREEN_W - 12, SCREEN_H - 20, 10, tg ? 0xFF17212B : -14935010);
        // 220 - 58 leaves 162 pixels between the left padding and the send button.
        int room = SCREEN_W - 22 - 36;
        if (draft.isEmpty()) {
            context.text(font,
                    real ? (tg ? "Message" : "iMessage")
                            : (tg ? "Message (send for a quick reply)" : "iMessage (send for a quick reply)"),
                    22, SCREEN_H - 34, -10263703, false);
        } else {
            String visible = draft;
            while (font.width(visible) > room && visible.length() > 1) visible = visible.substring(1);
            context.text(font, visible, 22, SCREEN_H - 34, 0xFFFFFFFF, false);
        }
        // The caret toggles every 500 ms.
        if ((System.currentTimeMillis() / 500) % 2 == 0) {
            String visible = draft;
            while (font.width(visible) > room && visible.length() > 1) visible = visible.substring(1);
            int cx = 22 + (draft.isEmpty() ? 0 : font.width(visible));
            context.fill(cx, SCREEN_H - 36, cx + 1, SCREEN_H - 25, accent);
        }
        Glass.rounded(context, SCREEN_W - 32, SCREEN_H - 38, SCREEN_W - 14, SCREEN_H - 22, 8, accent);
        // arrow badge
        context.fill(SCREEN_W - 24, SCREEN_H - 35, SCREEN_W - 22, SCREEN_H - 25, 0xFFFFFFFF);

        hits.add(new Hit(SCREEN_W - 34, SCREEN_H - 40, 22, 20, this::sendDraft));

    }

    void avatar(GuiGraphicsExtractor context, String name, int x, int y, int size) {
        int[] colors = {-10593050, -24822, -13577896, -51361, -10169601, -4236558, -10742};
        // floorMod keeps negative hash codes inside the palette, so the same name always gets the
        // same color.
        int color = colors[Math.floorMod(name.hashCode(), colors.length)];
        Glass.rounded(context, x, y, x + size, y + size, size / 2, color);
        // Expects a non-empty name; anything not starting with a letter shows "#".
        String initial = Character.isLetter(name.charAt(0)) ? name.substring(0, 1).toUpperCase(Locale.ROOT) : "#";
        // Text scale follows size: a 24-pixel avatar draws at about 1.33.
        drawCentered(context, font, initial, x + size / 2f, y + size / 2f + 0.5f, size / 18f, 0xFFFFFFFF);
    }

    // --- bank app ------------------------------------------------------------

    void drawBank(GuiGraphicsExtractor context, float mx, float my) {
        String name = minecraft.player != null ? minecraft.player.getGameProfile().name() : "you";
        context.text(font, "Good evening,", 16, 38, 0xFF98989F, false);
        scaled(context, name, 16, 50, 1.5f, 0xFFFFFFFF);

        // balance card
        roundedGradient(context, 14, 72, SCREEN_W - 14, 142, 10, -13946993, -9818991);
        context.text(font, "Total balance", 26, 82, 0xD0FFFFFF, false);
        if (FbiRaidModule.assetsFrozen()) {
            scaled(context, "Account frozen", 26, 96, 1.7f, 0xFFFF8A80);
            context.text(font, "Seized by order of the U.S. DOJ", 26, 114, 0xD0FFFFFF, false);
        } else
            scaled(context, LedgerModule.usd(phone.bankBalance()), 26, 96, 1.7f, 0xFFFFFFFF);
        context.text(font, "Checking  \u2022\u20224821    Savings  \u2022\u20229077", 26, 126, 0xC0FFFFFF, false);

        // action row
        String[] actions = {"Send", "Request", "Pay"};
        // (220 - 28 - 16) / 3 = 58, so the buttons start at x 14, 80 and 146 with 8-pixel gaps.
        int bw = (SCREEN_W - 28 - 16) / 3;
        for (int i = 0; i < actions.length; i++) {
            int x = 14 + i * (bw + 8);
            boolean hot = mx >= x && mx < x + bw && my >= 150 && my < 170;
            Glass.rounded(context, x, 150, x + bw, 170, 10, hot ? -13882317 : -14935006);
            context.text(font, actions[i], x + (bw - font.width(actions[i])) / 2, 156, 0xFFFFFFFF, false);
            String done = i == 1 ? "Request sent" : "Payment sent";
            // Only Send opens the wire sheet; Request and Pay just show a message.
            final Runnable action = i == 0 ? this::openWire : () -> say(done);
            hits.add(new Hit(x, 150, bw, 20, action));
        }

        // card
        int cy = 180;
        roundedGradient(context, 14, cy, SCREEN_W - 14, cy + 70, 10, -14013906, -15856112);
        context.text(font, "PLATINUM", 26, cy + 10, 0xFFD8D8DE, false);
        Glass.rounded(context, 26, cy + 26, 44, cy + 40, 3, -2838729);
        context.text(font, "\u2022\u2022\u2022\u2022  \u2022\u2022\u2022\u2022  \u2022\u2022\u2022\u2022  4821", 26, cy + 50, 0xFFC8C8CE, false);
        context.text(font, "No limit", SCREEN_W - 26 - font.width("No limit"), cy + 10, 0xFF98989F, false);

        // activity
        context.text(font, "Recent activity", 16, cy + 82, 0xFFFFFFFF, false);
        int y = cy + 96;
        for (var t : phone.bankActivity()) {
            // Rows are 26 pixels apart and stop before the last 16 pixels of the screen.
            if (y + 24 > SCREEN_H - 16) break;
            Glass.rounded(context, 16, y, 36, y + 20, 10, t.amount() >= 0 ? -15322337 : -13426660);
            context.text(font, t.amount() >= 0 ? "+" : "-", 23, y + 6, t.amount() >= 0 ? 0xFF30D158 : -47814, false);
            // The sign is written separately so the formatted value is always non-negative.
            String amount = (t.amount() >= 0 ? "+" : "-") + LedgerModule.usd(Math.abs(t.amount()));
            // The label is clipped to leave room for the amount and the 50 pixels taken by the
            // icon and gaps.
            context.text(font, font.plainSubstrByWidth(t.label(), SCREEN_W - 16 - font.width(amount) - 50), 44, y + 2, 0xFFFFFFFF, false);
            context.text(font, ago(t.time()), 44, y + 12, -10263703, false);
            context.text(font, amount, SCREEN_W - 16 - font.width(amount), y + 6, t.amount() >= 0 ? 0xFF30D158 : 0xFFFFFFFF, false);
            y += 26;
        }

        if (wiring) drawWire(context, mx, my);
    }

    void openWire() {
        if (FbiRaidModule.assetsFrozen()) {
            say("Account frozen by the DOJ");
            return;
        }
        wiring = true;
        // Each opening starts with no recipient and an empty amount.
        wireTo = null;
        wireAmount = "";
    }

    void sendWire() {
        if (wireTo == null) {
            say("Pick who to send it to");
            return;
        }
        double amount = LedgerModule.parseMoney(wireAmount);
        var err = phone.sendWire(wireTo, amount);
        if (err != null) say(err);
        else {
            say("Sent " + LedgerModule.usd(amount) + " to " + wireTo);
            // The sheet closes only on success; on error it stays open with its input kept.
            wiring = false;
        }
    }

    void drawWire(GuiGraphicsExtractor context, float mx, float my) {
        context.fill(0, 30, SCREEN_W, SCREEN_H, 0xA0000000);
        // Added after the bank buttons and before the sheet's own Cancel, recipient and Send hits;
        // it swallows taps in the dimmed area and does nothing.
        hits.add(new Hit(0, 30, SCREEN_W, SCREEN_H - 30, () -> {
        })); // blocks taps behind the sheet
        int top = 110;
        int bottom = SCREEN_H - 20;
        Glass.rounded(context, 8, top, SCREEN_W - 8, bottom, 16, -14935006);
        scaled(context, "Send a wire", 20, top + 12, 1.4f, 0xFFFFFFFF);
        context.text(font, "Cancel", SCREEN_W - 20 - font.width("Cancel"), top + 15, 0xFF0A84FF, false);
        hits.add(new Hit(SCREEN_W - 26 - font.width("Cancel"), top + 8, font.width("Cancel") + 12, 20, () -> wiring = false));

        context.text(font, "Available " + LedgerModule.usd(phone.bankBalance()), 20, top + 32, 0xFF98989F, false);
        int fy = top + 48;
        Glass.rounded(context, 18, fy, SCREEN_W - 18, fy + 26, 9, -13882317);
        boolean blink = (System.currentTimeMillis() / 500) % 2 == 0;
        if (wireAmount.isEmpty())
            context.text(font, "$ Amount (25k, 1.5m)", 28, fy + 9, -10263703, false);
        else
            scaled(context, "$" + wireAmount, 28, fy + 7, 1.3f, 0xFFFFFFFF);
        if (blink) {
            // The caret offset is multiplied by 1.3 to match the scale the amount is drawn at.
            int cx = 28 + (wireAmount.isEmpty() ? 0 : Math.round(font.width("$" + wireAmount) * 1.3f));
            context.fill(cx, fy + 6, cx + 1, fy + 20, 0xFF0A84FF);
        }

        context.text(font, "TO", 20, fy + 36, -10263703, false);
        // recipients: users online right now
        int y = fy + 48;
        // With Online Messages off the recipient list is empty and only the hint is shown.
        var online = phone.onlineMessages() ? phone.onlineUsers() : java.util.List.<String>of();
        if (!phone.onlineMessages()) {
            context.text(font, "Turn on Online Messages", 20, y + 4, 0xFF98989F, false);
        } else if (online.isEmpty()) {
            context.text(font, phone.linkConnected() ? "No one with dradanor is online" : "Connecting...", 20, y + 4, 0xFF98989F, false);
        }
        for (String name : online) {
            // Recipients stop 40 pixels above the sheet's bottom to leave room for the Send
            // button.
            if (y + 26 > bottom - 40) break;
            boolean picked = name.equals(wireTo);
            boolean hot = mx >= 14 && mx < SCREEN_W - 14 && my >= y && my < y + 24;
            if (picked || hot) Glass.rounded(context, 14, y, SCREEN_W - 14, y + 24, 8,
                    picked ? -15451546 : 0xFF26262E);
            avatar(context, name, 20, y + 3, 18);
            context.text(font, name, 44, y + 8, 0xFFFFFFFF, false);
            if (picked) context.text(font, "\u2714", SCREEN_W - 28, y + 8, 0xFF0A84FF, false);
            hits.add(new Hit(14, y, SCREEN_W - 28, 24, () -> wireTo = name));
            y += 26;
        }

        // Send stays tappable when not ready so sendWire can say what is missing.
        boolean ready = wireTo != null && LedgerModule.parseMoney(wireAmount) > 0;
        int by = bottom - 34;
        boolean hot = mx >= 18 && mx < SCREEN_W - 18 && my >= by && my < by + 24;
        Glass.rounded(context, 18, by, SCREEN_W - 18, by + 24, 12,
                ready ? (hot ? -13396481 : 0xFF0A84FF) : -13882317);
        String label = ready ? "Send " + LedgerModule.usd(LedgerModule.parseMoney(wireAmount)) : "Send";
        context.text(font, label, (SCREEN_W - font.width(label)) / 2, by + 8,
                ready ? 0xFFFFFFFF : -10263703, false);
        hits.add(new Hit(18, by, SCREEN_W - 36, 24, this::sendWire));
    }

    static final int PF_BG = -15395301, PF_PANEL = -14737112, PF_GREEN = -7934036;
    static final int PF_MUTED = -7630950, PF_RED = -495247;
    static final int CB_BG = -16119027, CB_BLUE = -16755969, CB_PANEL = -15329251;
    static final int CB_MUTED = -7695970, CB_LINE = -14802907;

    static String shortUsd(double v) {
        // Locale.US keeps a dot as separator: 1,500,000 shows "$1.50M", 25,000 shows "$25.0K".
        if (v >= 1_000_000) return String.format(Locale.US, "$%.2fM", v / 1_000_000);
        if (v >= 1000) return String.format(Locale.US, "$%.1fK", v / 1000);
        return String.format(Locale.US, "$%.0f", v);
    }

    void drawPump(GuiGraphicsExtractor context, float mx, float my) {
        long now = System.currentTimeMillis();
        context.fill(0, 30, SCREEN_W, SCREEN_H - 12, PF_BG);
        pumpLogo(context, 14, 37, 16);
        scaled(context, "pump.fun", 36, 39, 1.3f, 0xFFFFFFFF);
        // launch button
        boolean hotLaunch = mx >= SCREEN_W - 84 && mx < SCREEN_W - 12 && my >= 36 && my < 54;
        Glass.rounded(context, SCREEN_W - 84, 36, SCREEN_W - 12, 54, 6,
                hotLaunch ? -5770301 : PF_GREEN);
        context.text(font, "launch coin",
                SCREEN_W - 48 - font.width("launch coin") / 2, 41, -16053233, false);
        hits.add(new Hit(SCREEN_W - 84, 36, 72, 18, () -> {
            var c = PumpFun.launch();
            say("Launched $" + c.ticker);
        }));
        // king of the hill
        var king = PumpFun.king(now);
        int ky = 62;
        Glass.rounded(context, 12, ky, SCREEN_W - 12, ky + 56, 8, -278748);
        // Drawn one pixel inside the first box so that box shows as a 1-pixel border.
        Glass.rounded(context, 13, ky + 1, SCREEN_W - 13, ky + 55, 7, PF_PANEL);
        context.text(font, "king of the hill", 22, ky + 6, -278748, false);
        if (king != null) {
            coinImage(context, king, 20, ky + 18, 30);
            context.text(font, king.name + " ($" + king.ticker + ")", 56, ky + 19, 0xFFFFFFFF, false);
            context.text(font, "market cap: " + shortUsd(king.cap(now)), 56, ky + 31, PF_GREEN, false);
            double curve = king.curve(now);
            Glass.rounded(context, 56, ky + 43, SCREEN_W - 22, ky + 48, 2, -13881544);
            // The filled part is curve times the 142-pixel track; 0.5 fills 71 pixels.
            Glass.rounded(context, 56, ky + 43, 56 + (int) ((SCREEN_W - 78) * curve), ky + 48, 2, PF_GREEN);
        } else {
            context.text(font, "launch a coin to take the throne", 22, ky + 26, PF_MUTED, false);
        }
        // your coins
        context.text(font, "your coins", 14, 126, 0xFFFFFFFF, false);
        int y = 140;
        for (var c : PumpFun.coins()) {
            if (y + 48 > SCREEN_H - 16) break;
            Glass.rounded(context, 12, y, SCREEN_W - 12, y + 44, 8, PF_PANEL);
            coinImage(context, c, 18, y + 7, 30);
            double cap = c.cap(now);
            context.text(font, font.plainSubstrByWidth(c.name, 70), 54, y + 7, 0xFFFFFFFF, false);
            context.text(font, "$" + c.ticker, 54, y + 18, PF_MUTED, false);
            context.text(font, "mc " + shortUsd(cap), 54, y + 29, c.rugged() ? PF_RED : PF_GREEN, false);
            sparkline(context, c, 116, y + 8, 152, y + 36, now);
            // rug pull on the right
            int bx = SCREEN_W - 52;
            // Rugged coins get no hit, so a coin can only be pulled once from here.
            if (c.rugged()) {
                Glass.rounded(context, bx, y + 13, bx + 34, y + 31, 6, -13881544);
                context.text(font, "rugged", bx + 17 - font.width("rugged") / 2, y + 18, PF_MUTED, false);
            } else {
                boolean hot = mx >= bx && mx < bx + 34 && my >= y + 13 && my < y + 31;
                Glass.rounded(context, bx, y + 13, bx + 34, y + 31, 6, hot ? -30070 : PF_RED);
                context.text(font, "rug", bx + 17 - font.width("rug") / 2, y + 18, -16053233, false);
                hits.add(new Hit(bx, y + 13, 34, 18, () -> rugPull(c)));
            }
            y += 48;
        }
    }

    void rugPull(PumpFun.Coin coin) {
        // Checked before PumpFun.rug so a frozen account leaves the coin untouched.
        if (FbiRaidModule.assetsFrozen()) {
            say("Your accounts are frozen");
            return;
        }
        double made = PumpFun.rug(coin);
        phone.wire("pump.fun ($" + coin.ticker + ")", made);
        say("Rugged $" + coin.ticker + " for " + shortUsd(made));
    }

    void coinImage(GuiGraphicsExtractor context, PumpFun.Coin c, int x, int y, int size) {
        Glass.rounded(context, x, y, x + size, y + size, 6, c.color);
        // Expects a non-empty ticker.
        drawCentered(context, font, c.ticker.substring(0, 1), x + size / 2f, y + size / 2f + 0.5f, size / 16f, -16053233);
    }

    /**
     * Draws the coin's market cap from launch to now, log-scaled between its
     * lowest and highest point; red once the coin is rugged.
     */
    void sparkline(GuiGraphicsExtractor context, PumpFun.Coin c, int x1, int y1, int x2, int y2, long now) {
        int n = x2 - x1;
        double[] v = new double[n];
        double min = Double.MAX_VALUE, max = 0.0;
        // Span is at least 1 ms so a coin launched this instant still yields a time range.
        long span = Math.max(1, now - c.launched);
        for (int i = 0; i < n; i++) {
            // log scale
            v[i] = Math.log(c.cap(c.launched + span * i / (n - 1)));
            min = Math.min(min, v[i]);
            max = Math.max(max, v[i]);
        }
        int color = c.rugged() ? PF_RED : PF_GREEN;
        int prev = -1;
        for (int i = 0; i < n; i++) {
            // A flat history (max == min) is drawn at mid-height instead of dividing by zero; with
            // the 28-pixel box used by drawPump that is 14 pixels above y2.
            int py = (int) (y2 - (max == min ? 0.5 : (v[i] - min) / (max - min)) * (y2 - y1));
            // Each column fills from the previous column's height to its own, so steep jumps draw
            // as an unbroken line; the first column has no predecessor and fills a single pixel.
            int a = prev < 0 ? py : Math.min(prev, py), b = prev < 0 ? py : Math.max(prev, py);
            context.fill(x1 + i, a, x1 + i + 1, b + 1, color);
            prev = py;
        }
    }

}
