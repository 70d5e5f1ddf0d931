/*
 * Draws several apps of an in-game phone (camera, Shopify sales, valet, TV remote) and handles
 * sending typed messages. Every draw method paints its controls and, as it goes, appends a Hit
 * that pairs each control's rectangle with the action a tap should run, so the clickable areas
 * follow the layout drawn in that pass. The actions call into PhoneModule, CarsModule, TvModule
 * and PaparazziModule and report results through say. Screen-level state is shared across frames:
 * text drafts and focus flags, the current app, thread or channel, and a cached list of TV video
 * files with its scroll offset.
 */
package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5348;

/**
 * A game screen whose taps are matched against the Hit list filled while drawing, rather than
 * against widgets.
 */
public class PhoneScreen extends class_437 {
    private final PhoneModule phone;

    /**
     * The apps the phone can show; label holds the display text, which can differ from the
     * constant's name, as with PUMP and STORE.
     */
    public enum App {
        MESSAGES("Messages"), TELEGRAM("Telegram"), DISCORD("Discord"), X("X"), BANK("Bank"),
        COINBASE("Coinbase"), VOICE("Voice"), PUMP("pump.fun"), ROBLOX("Roblox"), LEDGER("Ledger"), SPOTIFY("Spotify"),
        CAMERA("Camera"), SHOPIFY("Shopify"), VALET("Valet"), TV("TV"), STORE("App Store");

        final String label;
        App(String label) { this.label = label; }
    }

    /**
     * One entry per tappable area, added during drawing together with the Runnable to run when
     * that area is tapped.
     */
    private final List<Hit> hits = new ArrayList<>();

    // A clickable area on the phone and what tapping it does.
    private record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open test: the left and top edges count, the right and bottom do not. For example,
         * Hit(24, 334, 36, 36) accepts x from 24 up to 59.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * The open app; typing() and sendDraft() branch on it together with thread and discordChannel.
     */
    private App app;
    private String thread;
    private String discordChannel;

    /**
     * Draws the viewfinder, the shutter and two side buttons, and registers a Hit for each of the
     * three buttons.
     */
    private void drawCamera(class_332 context, float mx, float my) {
        // The viewfinder: a black bezel around a dark panel.
        context.method_25294(0, 30, 220, 452, -16777216);
        Glass.rounded(context, 10, 40, 210, 300, 12, -15724526);
        // Rule-of-thirds lines, the bit that makes a screen feel like a camera.
        context.method_25294(76, 40, 77, 300, 822083583);
        context.method_25294(143, 40, 144, 300, 822083583);
        context.method_25294(10, 126, 210, 127, 822083583);
        context.method_25294(10, 213, 210, 214, 822083583);
        String hint = "Tap the shutter to take a photo";
        context.method_51433(field_22793, hint, (220 - field_22793.method_1727(hint)) / 2, 166,
            -1056964609, false);
        context.method_51433(field_22793, "PHOTO", (220 - field_22793.method_1727("PHOTO")) / 2, 310,
            -10742, false);

        // The shutter is centred at (110, 352); its hover test and its Hit use the full 52 by 52
        // square around the round button.
        int cx = 110;
        int cy = 352;
        boolean hot = mx >= cx - 26 && mx < cx + 26 && my >= cy - 26 && my < cy + 26;
        // Three concentric rounded squares whose corner radius is half the side, so they draw as
        // rings: an outer ring, a black gap, and an inner disc that changes colour while hovered.
        Glass.rounded(context, cx - 26, cy - 26, cx + 26, cy + 26, 26, -1);
        Glass.rounded(context, cx - 22, cy - 22, cx + 22, cy + 22, 22, -16777216);
        Glass.rounded(context, cx - 19, cy - 19, cx + 19, cy + 19, 19, hot ? -2236963 : -1);
        // Taking the photo comes first, then the screen is closed.
        hits.add(new Hit(cx - 26, cy - 26, 52, 52, () -> {
            phone.takePhoto();
            method_25419();
        }));

        // Two buttons beside the shutter: open the photo folder, and toggle paparazzi.
        File folder = new File(field_22787.field_1697, "screenshots");
        String[] files = folder.list((dir, name) -> name.endsWith(".png"));
        int count = files == null ? 0 : files.length;
        Glass.rounded(context, 24, cy - 18, 60, cy + 18, 8, -13882322);
        drawCentered(context, field_22793, String.valueOf(count), 42.0F, cy, 1.2F, -1);
        hits.add(new Hit(24, cy - 18, 36, 36, () -> {
            // The folder is created before it is opened, so the button also works before any photo
            // exists.
            folder.mkdirs();
            class_156.method_668().method_60932(folder.toPath());
        }));
        context.method_51433(field_22793, "Photos", 42 - field_22793.method_1727("Photos") / 2, cy + 22,
            -6776673, false);

        // The module is looked up on every draw, so the button colour and the glyph colour always
        // follow its current enabled state.
        PaparazziModule paparazzi = DradaNor.getModules().get(PaparazziModule.class);
        int px = 160;
        Glass.rounded(context, px, cy - 18, px + 36, cy + 18, 18, paparazzi.isEnabled() ? -10742 : -13882322);
        drawCentered(context, field_22793, "\u2735", px + 18, cy, 1.4F, paparazzi.isEnabled() ? -16777216 : -1);
        hits.add(new Hit(px, cy - 18, 36, 36, () -> {
            paparazzi.toggle();
            // isEnabled is read after toggle(), so the message reports the new state.
            say(paparazzi.isEnabled() ? "Paparazzi on" : "Paparazzi off");
        }));
        context.method_51433(field_22793, "Paparazzi", px + 18 - field_22793.method_1727("Paparazzi") / 2,
            cy + 22, -6776673, false);
    }

    // Shopify

    private String sellPrice = "";
    /**
     * True while keystrokes are meant for the price box; only sell() sets it back to false in this
     * code.
     */
    private boolean priceFocused;

    // Pinks and greys for the phone's buttons:
    private static final int PINK = -2075238;
    private static final int PINK_HOT = -1021266;
    private static final int GREY_BUTTON = -13882320;
    private static final int GREY_HOT = -12961216;

    /**
     * Shows sales totals, a sell form for the held item, up to three listings and as many recent
     * sales as fit above y 442.
     */
    private void drawShopify(class_332 context, float mx, float my) {
        scaled(context, "Shopify", 14, 38, 2.0F, -1);

        int y = 64;
        List<PhoneModule.Sale> sales = phone.sales();
        // A sale counts toward the headline when its time is within the last 86,400,000 ms, which
        // is 24 hours.
        long dayAgo = System.currentTimeMillis() - 86_400_000L;
        double today = 0;
        double all = 0;
        int todayCount = 0;
        for (PhoneModule.Sale s : sales) {
            all += s.price();
            if (s.time() >= dayAgo) {
                today += s.price();
                todayCount++;
            }
        }
        // Headline: what came in over the last day.
        Glass.rounded(context, 12, y, 208, y + 50, 12, -14935010);
        context.method_51433(field_22793, "Last 24 hours", 22, y + 8, -6776673, false);
        scaled(context, LedgerModule.usd(today), 22, y + 20, 1.5F, -6963385);
        // Chooses singular or plural: 1 gives "1 sale" and 0 gives "0 sales".
        String countText = todayCount + (todayCount == 1 ? " sale" : " sales");
        context.method_51433(field_22793, countText, 198 - field_22793.method_1727(countText), y + 8,
            -6776673, false);
        String allText = "All time " + LedgerModule.usd(all);
        // The all-time line is cut to fit 176 pixels so it stays inside the card.
        context.method_51433(field_22793, field_22793.method_27523(allText, 176), 22, y + 38,
            -10263703, false);
        y += 58;

        // Sell whatever's in hand, at whatever the price box says.
        ItemStackView held = held();
        Glass.rounded(context, 12, y, 208, y + 62, 12, -14935010);
        context.method_51433(field_22793, "Sell item in hand", 22, y + 7, -1, false);
        context.method_51433(field_22793, field_22793.method_27523(held.label, 176), 22, y + 18,
            held.empty ? -10263703 : -6776673, false);

        int fx = 22;
        int fy = y + 32;
        int fw = 118;
        boolean hot = mx >= fx && mx < fx + fw && my >= fy && my < fy + 20;
        Glass.rounded(context, fx, fy, fx + fw, fy + 20, 8,
            priceFocused ? -13882322 : (hot ? -14277080 : -15461354));
        // The placeholder shows only while the box is empty and unfocused; a focused empty box
        // shows an empty string with the caret.
        if (sellPrice.isEmpty() && !priceFocused) {
            context.method_51433(field_22793, "Price, like 25k", fx + 7, fy + 6, -10263703, false);
        } else {
            context.method_51433(field_22793, sellPrice, fx + 7, fy + 6, -1, false);
        }
        // Blinking caret: milliseconds divided by 500 is even for alternate half-seconds. At 1000
        // ms that gives 2, so the caret shows; at 1500 ms it gives 3, so it is hidden.
        if (priceFocused && System.currentTimeMillis() / 500L % 2 == 0) {
            // The caret sits just past the typed text's width.
            int cx = fx + 7 + field_22793.method_1727(sellPrice);
            context.method_25294(cx, fy + 5, cx + 1, fy + 15, -6963385);
        }
        hits.add(new Hit(fx, fy, fw, 20, () -> priceFocused = true));
        button(context, "Sell", fx + fw + 6, fy, 52, mx, my, this::sell);
        y += 70;

        // The first few listings, with their prices:
        List<PhoneModule.Listing> listed = phone.listings();
        if (!listed.isEmpty()) {
            context.method_51433(field_22793, "Listed (" + listed.size() + ")", 14, y, -1, false);
            y += 13;
            // Shows at most the first three listings, even when the header count is larger.
            for (int i = 0; i < listed.size() && i < 3; i++) {
                PhoneModule.Listing l = listed.get(i);
                String price = LedgerModule.usd(l.price());
                // The name may use 192 pixels minus the price width, an 8-pixel gap and 14 more
                // for the x. A 40-pixel price leaves 130 pixels.
                int room = 192 - field_22793.method_1727(price) - 8 - 14;
                boolean rowHot = mx >= 14 && mx < 206 && my >= y - 2 && my < y + 10;
                context.method_51433(field_22793,
                    field_22793.method_27523((l.count() > 1 ? l.count() + "x " : "") + l.item(), room),
                    14, y, rowHot ? -1 : -6776673, false);
                context.method_51433(field_22793, price, 192 - field_22793.method_1727(price), y,
                    -6776673, false);
                // The x at the end of the row clears the listing:
                context.method_51433(field_22793, "x", 200, y,
                    rowHot ? -47814 : -10263703, false);
                // Only the small area around the trailing x removes the listing; tapping the rest
                // of the row does nothing.
                hits.add(new Hit(196, y - 2, 14, 12, () -> {
                    phone.removeListing(l);
                    say("Listing cleared");
                }));
                y += 12;
            }
            y += 6;
        }

        // Sales:
        context.method_51433(field_22793, "Sales", 14, y, -1, false);
        y += 14;
        if (sales.isEmpty()) {
            context.method_51433(field_22793, "Nothing sold yet. When something you", 14, y,
                -10263703, false);
            context.method_51433(field_22793, "listed sells, it shows up here.", 14, y + 10,
                -10263703, false);
        }
        for (PhoneModule.Sale s : sales) {
            // Each sale row takes 26 pixels, and rows stop before one would pass y 442, so older
            // sales are simply not drawn.
            if (y + 24 > 442) {
                break;
            }
            String what = (s.count() > 1 ? s.count() + "x " : "") + s.item();
            String price = "+" + LedgerModule.usd(s.price());
            int room = 192 - field_22793.method_1727(price) - 8;
            context.method_51433(field_22793, field_22793.method_27523(what, room), 14, y,
                -1, false);
            context.method_51433(field_22793, price, 206 - field_22793.method_1727(price), y,
                -6963385, false);
            // The buyer suffix is added only when the sale records a buyer.
            context.method_51433(field_22793, ago(s.time()) + (s.buyer() != null ? "  \u00b7  to " + s.buyer() : ""),
                14, y + 10, -10263703, false);
            context.method_25294(14, y + 21, 206, y + 22, -13882322);
            y += 26;
        }
    }

    private record ItemStackView(String label, boolean empty) {}

    /**
     * Describes the main-hand stack for the sell card. A missing player or an empty hand gives the
     * hint text with empty set, which greys the label.
     */
    private ItemStackView held() {
        if (field_22787.field_1724 == null || field_22787.field_1724.method_6047().method_7960()) {
            return new ItemStackView("Hold the item you want to sell", true);
        }
        class_1799 stack = field_22787.field_1724.method_6047();
        // A count prefix is added only for stacks larger than one, for example "16x " before the
        // name.
        return new ItemStackView((stack.method_7947() > 1 ? stack.method_7947() + "x " : "")
            + stack.method_7964().getString(), false);
    }

    /**
     * Passes the raw price text to the module and shows whatever message it returns, then ends
     * price editing.
     */
    private void sell() {
        say(phone.sellHand(sellPrice));
        priceFocused = false;
    }

    /**
     * A 20-pixel-tall button in the sell card's colours that registers its own Hit.
     */
    private void button(class_332 context, String label, int x, int y, int w, float mx, float my, Runnable action) {
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + 20;
        Glass.rounded(context, x, y, x + w, y + 20, 10, hot ? -5713318 : -6963385);
        context.method_51433(field_22793, label, x + (w - field_22793.method_1727(label)) / 2, y + 6,
            -16049659, false);
        hits.add(new Hit(x, y, w, 20, action));
    }

    // Valet: cars brought to the player

    private void drawValet(class_332 context, float mx, float my) {
        // Lays out two car cards, then a list of parked cars and a send-away button.
        CarsModule cars = DradaNor.getModules().get(CarsModule.class);
        scaled(context, "Valet", 14, 38, 2.0F, -1);
        context.method_51433(field_22793, "Your cars, brought round", 14, 60, -6776673, false);

        int y = 76;
        // valetCard returns the y just below the card it drew. The first card spans 76 to 150;
        // with the 8-pixel gap, the second spans 158 to 232.
        y = valetCard(context, "Maybach",
            "Chauffeur-driven. Get in the back and he'll take you for a drive",
            y, mx, my, () -> {
                cars.summon(CarsModule.Model.SUV);
                say("Your Maybach's on its way");
            }, () -> say(orDone(cars.getInNearest(CarsModule.Model.SUV), "Enjoy the ride")));
        y = valetCard(context, "Jesko",
            "Drive it yourself: W and S, A and D, sneak to get out",
            y + 8, mx, my, () -> {
                cars.summon(CarsModule.Model.JESKO);
                say("Your Jesko's on its way");
            }, () -> say(orDone(cars.getInNearest(CarsModule.Model.JESKO), "Keys are in it")));

        y += 12;
        context.method_51433(field_22793, "Parked", 14, y, -1, false);
        y += 13;
        List<String> parked = cars.parkedSummary();
        if (parked.isEmpty()) {
            context.method_51433(field_22793, "No cars out. Have one brought round.", 14, y, -10263703, false);
        }
        for (String line : parked) {
            // Parked lines stop at y 414 so they cannot run into the button drawn at 418.
            if (y + 12 > 414) {
                break;
            }
            context.method_51433(field_22793, field_22793.method_27523(line, 192), 14, y, -6776673, false);
            y += 12;
        }
        // Send-away is offered only when at least one car is parked.
        if (!parked.isEmpty()) {
            valetButton(context, "Send the last one away", 14, 418, 192, mx, my, () -> {
                cars.sendAway();
                say("Sent back to the garage");
            });
        }
    }

    // TV

    private List<Path> tvFiles = List.of();

    /**
     * Time of the last file scan, in milliseconds; 0 makes the first draw scan at once.
     */
    private long tvFilesAt;
    /**
     * Index of the first video row shown; drawTv clamps it to the valid range on each draw.
     */
    private int tvScroll;

    /**
     * A remote for the TV: a URL bar, now-playing card and transport, mirroring and placement
     * controls, volume, and a scrolling list of playable files.
     */
    private void drawTv(class_332 context, float mx, float my) {
        TvModule tv = DradaNor.getModules().get(TvModule.class);
        scaled(context, "TV", 14, 38, 2.0F, -1);
        context.method_51433(field_22793, field_22793.method_27523(tv.status(), 192), 14, 60, -6776673, false);

        // A browser bar: the TV's own browser, worked from here:
        int y = 74;
        Glass.rounded(context, 12, y, 168, y + 20, 10, tvUrlFocused ? -14013906 : -14935010);
        // The URL is fitted to 144 pixels before drawing, and the caret is placed after the text
        // actually shown.
        String shownUrl = field_22793.method_27524(tvUrl, 144, true);
        if (tvUrl.isEmpty() && !tvUrlFocused) {
            context.method_51433(field_22793, "Search or type a website", 20, y + 6, -10263703, false);
        } else {
            context.method_51433(field_22793, shownUrl, 20, y + 6, -1, false);
        }
        if (tvUrlFocused && System.currentTimeMillis() / 500L % 2 == 0) {
            context.method_25294(20 + field_22793.method_1727(shownUrl), y + 5,
                21 + field_22793.method_1727(shownUrl), y + 15, -2075238);
        }
        // Tapping the bar focuses it; tvGo clears the focus only when browsing starts without a
        // problem.
        hits.add(new Hit(12, y, 156, 20, () -> tvUrlFocused = true));
        tvButton(context, "Go", 174, y, 34, mx, my, true, this::tvGo);
        y += 26;

        // What's on now, with a progress bar under it:
        Glass.rounded(context, 12, y, 208, y + 66, 12, -14935010);
        String name = tv.nowPlaying();
        context.method_51433(field_22793, field_22793.method_27523(name == null ? "Nothing on" : name, 176), 22,
            y + 8, name == null ? -10263703 : -1, false);
        float progress = tv.progress();
        // A negative progress hides the bar. Otherwise the fill is 176 times progress, so 0.5
        // fills 88 pixels.
        if (progress >= 0) {
            context.method_25294(22, y + 22, 198, y + 24, -12961218);
            context.method_25294(22, y + 22, 22 + (int) (176 * progress), y + 24, -2075238);
        }
        // Page buttons while browsing, playback buttons otherwise:
        boolean mirror = tv.mirroring() || tv.watchingTikTok();
        int bw = 54;
        if (tv.browsing()) {
            // Four 39-pixel buttons with three 6-pixel gaps take 174 pixels, from x 22 to 196.
            int qw = 39;
            tvButton(context, "Back", 22, y + 36, qw, mx, my, false, () -> sayIf(TvBrowser.back()));
            tvButton(context, "Up", 22 + qw + 6, y + 36, qw, mx, my, true, () -> tv.remoteScrollPage(-1));
            tvButton(context, "Down", 22 + (qw + 6) * 2, y + 36, qw, mx, my, true, () -> tv.remoteScrollPage(1));
            tvButton(context, "Reload", 22 + (qw + 6) * 3, y + 36, qw, mx, my, false, () -> sayIf(TvBrowser.reload()));
        } else {
            tvButton(context, mirror ? "Prev" : "-10s", 22, y + 36, bw, mx, my, false,
                () -> tv.remoteSkip(-10.0));
            tvButton(context, tv.isPlaying() ? "Pause" : "Play", 22 + bw + 6, y + 36, bw, mx, my, true,
                tv::remoteToggle);
            tvButton(context, mirror ? "Next" : "+10s", 22 + (bw + 6) * 2, y + 36, bw, mx, my, false,
                () -> tv.remoteSkip(10.0));
        }
        y += 74;

        // Mirroring has two sources: TikTok, or the screen itself:
        int half = 95;
        tvButton(context, "TikTok", 12, y, half, mx, my, true, () -> {
            String problem = tv.remoteMirror();
            say(problem == null ? "TikTok's on the TV" : problem);
        });
        tvButton(context, "Mirror screen", 12 + half + 6, y, half, mx, my, true, () -> {
            String problem = tv.remoteMirrorScreen();
            say(problem == null ? "Your screen's on the TV" : problem);
        });
        y += 26;
        tvButton(context, "Turn off", 12, y, 196, mx, my, false, () -> {
            tv.remoteStop();
            say("TV's off");
        });
        y += 26;
        tvButton(context, "TV here", 12, y, half, mx, my, false, () -> {
            tv.remotePlace();
            say("TV's in front of you");
        });
        tvButton(context, "Put away", 12 + half + 6, y, half, mx, my, false, () -> {
            tv.remoteRemove();
            say("TV's put away");
        });
        y += 26;
        // Volume steps by 0.1 per tap; any bounds are left to setVolume.
        tvButton(context, "-", 12, y, 30, mx, my, false, () -> tv.setVolume(tv.volume() - 0.1F));
        // Shown as a rounded percentage, so 0.7 reads "Volume 70%".
        String volume = "Volume " + Math.round(tv.volume() * 100) + "%";
        // Centred in the 136-pixel space between the "-" button, which ends at 42, and the "+"
        // button, which starts at 178.
        context.method_51433(field_22793, volume, 42 + (136 - field_22793.method_1727(volume)) / 2, y + 6,
            -1, false);
        tvButton(context, "+", 178, y, 30, mx, my, false, () -> tv.setVolume(tv.volume() + 0.1F));
        y += 26;
        tvButton(context, "Open TV folder", 12, y, 196, mx, my, false, tv::remoteOpenFolder);

        // The video files it can play, rescanned every few seconds.
        y += 30;
        context.method_51433(field_22793, "Your videos", 14, y, -1, false);
        y += 13;
        long now = System.currentTimeMillis();
        // drawTv runs every frame, so the folder is rescanned at most once every 3000 ms.
        if (now - tvFilesAt > 3000) {
            tvFiles = TvModule.playableFiles();
            tvFilesAt = now;
        }
        // With no files, a wrapped hint is drawn and the method returns before the scroll clamp
        // and clipping.
        if (tvFiles.isEmpty()) {
            for (class_5348 part : field_22793.method_27527()
                .method_27498("Nothing yet. Put MP4s in your TV folder, or in Videos or Downloads.", 192,
                    class_2583.field_24360)) {
                context.method_51433(field_22793, part.getString(), 14, y, -10263703, false);
                y += 10;
            }
            return;
        }
        // The phone's screen only fits part of a library, so the list scrolls, clipped to the panel:
        int rowH = 20;
        int bottom = 444;
        // The number of rows that fit above y 444, with at least 1. If y is 400, 44 / 20 gives 2
        // rows.
        int rows = Math.max(1, (bottom - y) / rowH);
        // Clamps scrolling so the last page is full. With 10 files and 2 rows, tvScroll stays
        // between 0 and 8.
        tvScroll = class_3532.method_15340(tvScroll, 0, Math.max(0, tvFiles.size() - rows));

        // Clipping starts here and is ended after the loop, so rows drawn past the panel are cut
        // off; the two calls must stay paired.
        context.method_44379(0, y, 220, bottom);
        for (int i = tvScroll; i < tvFiles.size() && i < tvScroll + rows; i++) {
            Path file = tvFiles.get(i);
            int ry = y + (i - tvScroll) * rowH;
            boolean hot = mx >= 12 && mx < 208 && my >= ry && my < ry + rowH - 2;
            // A row is highlighted when its file name equals the now-playing name.
            boolean on = file.getFileName().toString().equals(name);
            Glass.rounded(context, 12, ry, 208, ry + rowH - 2, 8,
                on ? -12969428 : (hot ? -14013906 : -14935010));
            context.method_51433(field_22793, field_22793.method_27523(file.getFileName().toString(), 176), 20,
                ry + 5, on ? -1021266 : -1, false);
            hits.add(new Hit(12, ry, 196, rowH - 2, () -> {
                tv.remotePlay(file);
                say("Playing " + file.getFileName());
            }));
        }
        context.method_44380();
    }

    private String tvUrl = "";
    private boolean tvUrlFocused;

    /**
     * remoteBrowse returns null on success. Only then is the host announced and the bar unfocused;
     * on a problem the bar keeps focus so the text can be edited.
     */
    private void tvGo() {
        String problem = DradaNor.getModules().get(TvModule.class).remoteBrowse(tvUrl);
        if (problem != null) {
            say(problem);
        } else {
            say("Opening " + TvBrowser.host(TvBrowser.toUrl(tvUrl)) + " on the TV...");
            tvUrlFocused = false;
        }
    }

    /**
     * Shows a message only when an action returned one; null means it worked.
     */
    private void sayIf(String problem) {
        if (problem != null) {
            say(problem);
        }
    }

    /**
     * Pink or grey TV button. Its Hit plays the tap sound before running the action.
     */
    private void tvButton(class_332 context, String label, int x, int y, int w, float mx, float my, boolean pink,
        Runnable action) {
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + 20;
        Glass.rounded(context, x, y, x + w, y + 20, 10,
            pink ? (hot ? -1021266 : -2075238) : (hot ? -12961216 : -13882320));
        context.method_51433(field_22793, label, x + (w - field_22793.method_1727(label)) / 2, y + 6,
            -1, false);
        hits.add(new Hit(x, y, w, 20, () -> {
            LarpSounds.play(LarpSounds.PHONE_TAP, 1.3F, 0.4F);
            action.run();
        }));
    }

    /**
     * Maps a null problem to the success text and passes any problem text through unchanged.
     */
    private static String orDone(String problem, String done) {
        return problem == null ? done : problem;
    }

    /**
     * The card is always 74 pixels tall. The description wraps to 176 pixels at 10 pixels per
     * line, starting at y+20, with the buttons at y+48.
     */
    private int valetCard(class_332 context, String name, String about, int y, float mx, float my,
        Runnable bring, Runnable getIn) {
        Glass.rounded(context, 12, y, 208, y + 74, 12, -14935010);
        context.method_51433(field_22793, name, 22, y + 8, -1, false);
        int line = y + 20;
        for (class_5348 part : field_22793.method_27527()
            .method_27498(about, 176, class_2583.field_24360)) {
            context.method_51433(field_22793, part.getString(), 22, line, -6776673, false);
            line += 10;
        }
        int bw = 85;
        valetButton(context, "Bring it", 22, y + 48, bw, mx, my, bring);
        valetButton(context, "Get in", 22 + bw + 6, y + 48, bw, mx, my, getIn);
        return y + 74;
    }

    /**
     * Same layout as button() but in the valet colours.
     */
    private void valetButton(class_332 context, String label, int x, int y, int w, float mx, float my, Runnable action) {
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + 20;
        Glass.rounded(context, x, y, x + w, y + 20, 10, hot ? -2048924 : -3563190);
        context.method_51433(field_22793, label, x + (w - field_22793.method_1727(label)) / 2, y + 6,
            -15461872, false);
        hits.add(new Hit(x, y, w, 20, action));
    }

    // Messaging

    private String draft = "";
    private static final int GREEN_DOT = -13577896;
    private boolean wiring;
    private String wireTo;

    /**
     * Switching threads discards any unsent text.
     */
    private void openThread(String contact) {
        thread = contact;
        draft = "";
    }

    // Whether keyboard input goes into the message draft.
    private boolean typing() {
        // && binds tighter than ||, so this is true when a Messages or Telegram thread is open, or
        // when Discord has a channel.
        return (app == App.MESSAGES || app == App.TELEGRAM) && thread != null
            || app == App.DISCORD && discordChannel != null;
    }

    /**
     * Discord and thread sends both clear the draft and play the tap sound only on success, so a
     * failed message is kept for another try.
     */
    private void sendDraft() {
        if (app == App.DISCORD) {
            // A blank Discord draft or a missing channel sends nothing and does not fall through
            // to the thread logic.
            if (discordChannel != null && !draft.isBlank()) {
                String problem = phone.discordSend(discordKey(), draft);
                if (problem != null) {
                    say(problem);
                    return;
                }
                draft = "";
                LarpSounds.play(LarpSounds.PHONE_TAP, 1.3F, 0.5F);
                return;
            }
            return;
        }
        if (thread == null) {
            return;
        }
        // An empty send in a made-up thread asks the contact for a reply.
        if (draft.isBlank()) {
            if (!phone.isReal(thread)) {
                phone.reply(thread);
            }
            return;
        }
        String problem = phone.send(thread, draft);
        if (problem != null) {
            say(problem);
        } else {
            draft = "";
            LarpSounds.play(LarpSounds.PHONE_TAP, 1.3F, 0.5F);
        }
    }

}
