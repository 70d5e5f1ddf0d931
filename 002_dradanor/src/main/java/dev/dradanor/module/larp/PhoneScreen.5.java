package dev.dradanor.module.larp;

import com.mojang.blaze3d.Blaze3D;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.util.FxRender;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;

import org.joml.Vector2f;

/**
 * Phone-style screen whose app draw methods paint into a SCREEN_W by SCREEN_H area and append a
 * Hit for every clickable region as they draw it.
 */
public class PhoneScreen extends Screen {

    /**
     * Every app layout is computed from these two fields, so changing them moves and resizes
     * everything.
     */
    int SCREEN_W = 220, SCREEN_H = 464;
    boolean desktop;

    final PhoneModule phone;

    // hit-testing for clickable areas
    record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open on the right and bottom edges, so touching rectangles never both claim the
         * same point.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    final List<Hit> hits = new ArrayList<>();

    // chat
    String thread;
    boolean searchFocused;

    // camera

    void drawCamera(GuiGraphicsExtractor g, float mx, float my) {
        g.fill(0, 30, SCREEN_W, SCREEN_H - 12, 0xFF000000);

        // The desktop layout gives the viewfinder more height. With SCREEN_H 464, bottom is 368 on
        // desktop and 300 otherwise.
        int top = 40, bottom = SCREEN_H - (desktop ? 96 : 164), left = 10, right = SCREEN_W - 10;
        float night = LarpLight.night();
        int sky = FxRender.mix(0xFF7FB2F0, 0xFF0B1026, night);
        int horizon = FxRender.mix(0xFFC7DDF5, 0xFF1C2340, night);
        Glass.rounded(g, left, top, right, bottom, 12, horizon);
        // The gradient starts 12 below the top, clear of the 12-radius corners drawn above.
        g.fillGradient(left, top + 12, right, (top + bottom) / 2, sky, horizon);
        // This band covers the top strip between the corner insets, so the top edge turns
        // sky-coloured while the corners stay rounded.
        g.fill(left + 12, top, right - 12, top + 12, sky);

        LocalPlayer player = minecraft.player;
        if (player != null && !drawsModels()) {
            String sorry = "The camera works when you open the laptop with its key";
            g.text(font, font.plainSubstrByWidth(sorry, right - left - 20), left + 10, (top + bottom) / 2 - 4, 0xC0FFFFFF, false);
        } else if (player != null) {
            int w = right - left, h = bottom - top;
            // The model size is limited by whichever side is tighter. With w = 200 and h = 260,
            // fit = min(180, 161.2) = 161.2.
            float fit = Math.min(w * 0.9f, h * 0.62f);
            // The entity renderer takes absolute screen coordinates, so the box corners and the
            // mouse go through the current pose first.
            Vector2f a = g.pose().transformPosition(left, top, new Vector2f());
            // The box runs a full viewfinder height below bottom, which places the model lower.
            // The scissor then cuts it off at bottom.
            Vector2f b = g.pose().transformPosition(right, bottom + h, new Vector2f());
            Vector2f m = g.pose().transformPosition(mx, my, new Vector2f());
            // Screen pixels per layout unit, so the model scale follows any pose scaling. Under a
            // 2x pose, w = 200 spans 400 pixels and unit = 2.
            float unit = (b.x - a.x) / w;
            g.enableScissor(left, top, right, bottom);
            InventoryScreen.extractEntityInInventoryFollowsMouse(g, Math.round(a.x), Math.round(a.y),
                    Math.round(b.x), Math.round(b.y), Math.round(fit * unit), 0.0625f, m.x, m.y, player);
            g.disableScissor();
        }

        // rule-of-thirds grid
        g.fill(left + (right - left) / 3, top, left + (right - left) / 3 + 1, bottom, 0x22FFFFFF);
        g.fill(left + (right - left) * 2 / 3, top, left + (right - left) * 2 / 3 + 1, bottom, 0x22FFFFFF);
        g.fill(left, top + (bottom - top) / 3, right, top + (bottom - top) / 3 + 1, 0x22FFFFFF);
        g.fill(left, top + (bottom - top) * 2 / 3, right, top + (bottom - top) * 2 / 3 + 1, 0x22FFFFFF);

        g.text(font, "PHOTO", (SCREEN_W - font.width("PHOTO")) / 2, bottom + 10, 0xFFFFD60A, false);

        int sx = SCREEN_W / 2, sy = bottom + 52;
        // The hover test uses the same 52x52 square as the shutter hit below.
        boolean hot = mx >= sx - 26 && mx < sx + 26 && my >= sy - 26 && my < sy + 26;
        Glass.rounded(g, sx - 26, sy - 26, sx + 26, sy + 26, 26, 0xFFFFFFFF);
        Glass.rounded(g, sx - 22, sy - 22, sx + 22, sy + 22, 22, 0xFF000000);
        Glass.rounded(g, sx - 19, sy - 19, sx + 19, sy + 19, 19, hot ? 0xFFDDDDDD : 0xFFFFFFFF);
        // The photo is taken first and the screen closes after it.
        hits.add(new Hit(sx - 26, sy - 26, 52, 52, () -> {
            phone.takePhoto();
            onClose();
        }));

        // photo count from the screenshots folder, and the paparazzi toggle
        File folder = new File(minecraft.gameDirectory, "screenshots");
        // File.list returns null when the folder is missing or unreadable, which counts as zero
        // shots. The scan runs on every draw.
        String[] files = folder.list((dir, name) -> name.endsWith(".png"));
        int shots = files == null ? 0 : files.length;

        Glass.rounded(g, 24, sy - 18, 60, sy + 18, 8, 0xFF2C2C2E);
        drawCentered(g, font, String.valueOf(shots), 42, sy, 1.2f, 0xFFFFFFFF);
        hits.add(new Hit(24, sy - 18, 36, 36, () -> {
            // The folder is created first so there is always a path to open.
            folder.mkdirs();
            Blaze3D.openPath(folder.toPath());
        }));
        g.text(font, "Photos", 42 - font.width("Photos") / 2, sy + 22, 0xFF98989F, false);

        PaparazziModule paps = DradaNor.getModules().get(PaparazziModule.class);
        int rx = SCREEN_W - 60;
        Glass.rounded(g, rx, sy - 18, rx + 36, sy + 18, 18, paps.isEnabled() ? 0xFFFFD60A : 0xFF2C2C2E);
        drawCentered(g, font, "\u2735", rx + 18, sy, 1.4f, paps.isEnabled() ? 0xFF000000 : 0xFFFFFFFF);
        hits.add(new Hit(rx, sy - 18, 36, 36, () -> {
            paps.toggle();
            say(paps.isEnabled() ? "Paparazzi on" : "Paparazzi off");
        }));
        g.text(font, "Paparazzi", rx + 18 - font.width("Paparazzi") / 2, sy + 22, 0xFF98989F, false);
    }

    // shopify

    String sellPrice = "";
    boolean priceFocused;
    static final int PINK = 0xFFE0559A;
    static final int PINK_HOT = 0xFFF06AAE;
    static final int GREY_BUTTON = 0xFF2C2C30;
    static final int GREY_HOT = 0xFF3A3A40;

    void drawShopify(GuiGraphicsExtractor g, float mx, float my) {
        scaled(g, "Shopify", 14, 38, 2f, 0xFFFFFFFF);
        int y = 64;

        List<PhoneModule.Sale> sales = phone.sales();
        // The window is 86,400,000 ms, or 24 hours. Sale times are compared as epoch milliseconds.
        long dayAgo = System.currentTimeMillis() - 86_400_000L;
        double day = 0, all = 0;
        int dayCount = 0;
        for (PhoneModule.Sale s : sales) {
            all += s.price();
            if (s.time() >= dayAgo) {
                day += s.price();
                dayCount++;
            }
        }

        // earnings
        Glass.rounded(g, 12, y, SCREEN_W - 12, y + 50, 12, 0xFF1C1C1E);
        g.text(font, "Last 24 hours", 22, y + 8, 0xFF98989F, false);
        scaled(g, LedgerModule.usd(day), 22, y + 20, 1.5f, 0xFF95BF47);
        String sold = dayCount + (dayCount == 1 ? " sale" : " sales");
        g.text(font, sold, SCREEN_W - 22 - font.width(sold), y + 8, 0xFF98989F, false);
        String all$ = "All time " + LedgerModule.usd(all);
        g.text(font, font.plainSubstrByWidth(all$, SCREEN_W - 44), 22, y + 38, 0xFF636369, false);
        y += 58;

        // sell what's in the hand
        ItemStackView hand = held();
        Glass.rounded(g, 12, y, SCREEN_W - 12, y + 62, 12, 0xFF1C1C1E);
        g.text(font, "Sell item in hand", 22, y + 7, 0xFFFFFFFF, false);
        g.text(font, font.plainSubstrByWidth(hand.label(), SCREEN_W - 44), 22, y + 18, hand.empty() ? 0xFF636369 : 0xFF98989F, false);

        // The field leaves 58 on the right for a 6 gap plus the 52-wide Sell button. With SCREEN_W
        // 220, fw = 118.
        int fx = 22, fy = y + 32, fw = SCREEN_W - 44 - 58;
        boolean hover = mx >= fx && mx < fx + fw && my >= fy && my < fy + 20;
        Glass.rounded(g, fx, fy, fx + fw, fy + 20, 8, priceFocused ? 0xFF2C2C2E : hover ? 0xFF262628 : 0xFF141416);
        if (sellPrice.isEmpty() && !priceFocused) {
            g.text(font, "Price, like 25k", fx + 7, fy + 6, 0xFF636369, false);
        } else {
            g.text(font, sellPrice, fx + 7, fy + 6, 0xFFFFFFFF, false);
        }
        // The caret blinks, showing for 500 ms and hiding for the next 500 ms.
        if (priceFocused && System.currentTimeMillis() / 500 % 2 == 0) {
            int cx = fx + 7 + font.width(sellPrice);
            g.fill(cx, fy + 5, cx + 1, fy + 15, 0xFF95BF47);
        }
        // Focus is only set here. sell() clears it again.
        hits.add(new Hit(fx, fy, fw, 20, () -> priceFocused = true));
        button(g, "Sell", fx + fw + 6, fy, 52, mx, my, this::sell);
        y += 70;

        // listed
        List<PhoneModule.Listing> listings = phone.listings();
        if (!listings.isEmpty()) {
            g.text(font, "Listed (" + listings.size() + ")", 14, y, 0xFFFFFFFF, false);
            y += 13;
            // At most three listings are shown, but the header still gives the full count.
            for (int i = 0; i < listings.size() && i < 3; i++) {
                PhoneModule.Listing l = listings.get(i);
                String name = (l.count() > 1 ? l.count() + "x " : "") + l.item();
                String his = LedgerModule.usd(l.price());
                // The name width leaves room for the side margins, the price, an 8 gap and 14 for
                // the clear mark.
                int room = SCREEN_W - 28 - font.width(his) - 8 - 14;
                boolean hot = mx >= 14 && mx < SCREEN_W - 14 && my >= y - 2 && my < y + 10;
                g.text(font, font.plainSubstrByWidth(name, room), 14, y, hot ? 0xFFFFFFFF : 0xFF98989F, false);
                g.text(font, his, SCREEN_W - 28 - font.width(his), y, 0xFF98989F, false);
                // clears the listing
                g.text(font, "x", SCREEN_W - 20, y, hot ? 0xFFFF453A : 0xFF636369, false);
                // Only the small mark on the right is clickable. Each hit holds the listing it was
                // drawn for.
                hits.add(new Hit(SCREEN_W - 24, y - 2, 14, 12, () -> {
                    phone.removeListing(l);
                    say("Listing cleared");
                }));
                y += 12;
            }
            y += 6;
        }

        // sales
        g.text(font, "Sales", 14, y, 0xFFFFFFFF, false);
        y += 14;
        if (sales.isEmpty()) {
            g.text(font, "Nothing sold yet. When something you", 14, y, 0xFF636369, false);
            g.text(font, "listed sells, it shows up here.", 14, y + 10, 0xFF636369, false);
        }
        for (PhoneModule.Sale s : sales) {
            // The list stops before a 24-tall row would pass SCREEN_H - 22. Later sales are not
            // drawn.
            if (y + 24 > SCREEN_H - 22) break;
            String name = (s.count() > 1 ? s.count() + "x " : "") + s.item();
            String what = "+" + LedgerModule.usd(s.price());
            int room = SCREEN_W - 28 - font.width(what) - 8;
            g.text(font, font.plainSubstrByWidth(name, room), 14, y, 0xFFFFFFFF, false);
            g.text(font, what, SCREEN_W - 14 - font.width(what), y, 0xFF95BF47, false);
            g.text(font, ago(s.time()) + (s.buyer() != null ? "  \u00b7  to " + s.buyer() : ""), 14, y + 10, 0xFF636369, false);
            g.fill(14, y + 21, SCREEN_W - 14, y + 22, 0xFF2C2C2E);
            y += 26;
        }
    }

    record ItemStackView(String label, boolean empty) {}

    /**
     * A missing player is treated the same as an empty hand.
     */
    ItemStackView held() {
        if (minecraft.player == null || minecraft.player.getMainHandItem().isEmpty()) {
            return new ItemStackView("Hold the item you want to sell", true);
        }
        var stack = minecraft.player.getMainHandItem();
        return new ItemStackView((stack.getCount() > 1 ? stack.getCount() + "x " : "")
                + stack.getHoverName().getString(), false);
    }

    /**
     * The raw price text goes to sellHand, and whatever message it returns is shown.
     */
    void sell() {
        say(phone.sellHand(sellPrice));
        priceFocused = false;
    }

    void button(GuiGraphicsExtractor g, String label, int x, int y, int w, float mx, float my, Runnable action) {
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + 20;
        Glass.rounded(g, x, y, x + w, y + 20, 10, hot ? 0xFFA8D25A : 0xFF95BF47);
        g.text(font, label, x + (w - font.width(label)) / 2, y + 6, 0xFF0B1A05, false);
        hits.add(new Hit(x, y, w, 20, action));
    }

    // valet

    void drawValet(GuiGraphicsExtractor g, float mx, float my) {
        CarsModule cars = DradaNor.getModules().get(CarsModule.class);
        scaled(g, "Valet", 14, 38, 2f, 0xFFFFFFFF);
        g.text(font, "Your cars, brought round", 14, 60, 0xFF98989F, false);

        int y = 76;
        y = valetCard(g, "Maybach", "Chauffeur-driven. Get in the back and he'll take you for a drive",
                y, mx, my, () -> {
            cars.summon(CarsModule.Model.SUV);
            say("Your Maybach's on its way");
        }, () -> say(orDone(cars.getInNearest(CarsModule.Model.SUV), "Enjoy the ride")));
        y = valetCard(g, "Jesko", "Drive it yourself: W and S, A and D, sneak to get out",
                y + 8, mx, my, () -> {
            cars.summon(CarsModule.Model.JESKO);
            say("Your Jesko's on its way");
        }, () -> say(orDone(cars.getInNearest(CarsModule.Model.JESKO), "Keys are in it")));

        y += 12;
        g.text(font, "Parked", 14, y, 0xFFFFFFFF, false);
        y += 13;
        List<String> parked = cars.parkedSummary();
        if (parked.isEmpty()) {
            g.text(font, "No cars out. Have one brought round.", 14, y, 0xFF636369, false);
        }
        for (String line : parked) {
            // The list stops short of the send-away button at SCREEN_H - 46.
            if (y + 12 > SCREEN_H - 50) break;
            g.text(font, font.plainSubstrByWidth(line, SCREEN_W - 28), 14, y, 0xFF98989F, false);
            y += 12;
        }
        if (!parked.isEmpty()) {
            // The button is only offered while something is parked.
            valetButton(g, "Send the last one away", 14, SCREEN_H - 46, SCREEN_W - 28, mx, my, () -> {
                cars.sendAway();
                say("Sent back to the garage");
            });
        }
    }

    // tv

    List<Path> tvFiles = List.of();
    long tvFilesAt;
    int tvScroll;

    void drawTv(GuiGraphicsExtractor g, float mx, float my) {
        TvModule tv = DradaNor.getModules().get(TvModule.class);
        scaled(g, "TV", 14, 38, 2f, 0xFFFFFFFF);
        g.text(font, font.plainSubstrByWidth(tv.status(), SCREEN_W - 28), 14, 60, 0xFF98989F, false);

        // address bar
        int y = 74;
        Glass.rounded(g, 12, y, SCREEN_W - 52, y + 20, 10, tvUrlFocused ? 0xFF2A2A2E : 0xFF1C1C1E);
        // Trimming from the end keeps the tail of a long URL visible, which is where the caret is
        // drawn.
        String shownUrl = font.plainSubstrByWidth(tvUrl, SCREEN_W - 76, true);
        if (tvUrl.isEmpty() && !tvUrlFocused) {
            g.text(font, "Search or type a website", 20, y + 6, 0xFF636369, false);
        } else {
            g.text(font, shownUrl, 20, y + 6, 0xFFFFFFFF, false);
        }
        if (tvUrlFocused && System.currentTimeMillis() / 500 % 2 == 0) {
            g.fill(20 + font.width(shownUrl), y + 5, 21 + font.width(shownUrl), y + 15, PINK);
        }
        // The hit spans from 12 to SCREEN_W - 52, matching the field drawn above.
        hits.add(new Hit(12, y, SCREEN_W - 64, 20, () -> tvUrlFocused = true));
        tvButton(g, "Go", SCREEN_W - 46, y, 34, mx, my, true, this::tvGo);
        y += 26;

        // now playing
        Glass.rounded(g, 12, y, SCREEN_W - 12, y + 66, 12, 0xFF1C1C1E);
        String name = tv.nowPlaying();
        g.text(font, font.plainSubstrByWidth(name == null ? "Nothing on" : name, SCREEN_W - 44), 22, y + 8,
                name == null ? 0xFF636369 : 0xFFFFFFFF, false);
        float progress = tv.progress();
        // A negative progress hides the bar.
        if (progress >= 0) {
            g.fill(22, y + 22, SCREEN_W - 22, y + 24, 0xFF3A3A3E);
            g.fill(22, y + 22, 22 + (int) ((SCREEN_W - 44) * progress), y + 24, PINK);
        }
        // While mirroring, the skip buttons read Prev and Next but still call remoteSkip with plus
        // or minus 10.
        boolean mirror = tv.mirroring() || tv.watchingTikTok();
        // Three buttons share the width with two 6 gaps. With SCREEN_W 220, bw = 54.
        int bw = (SCREEN_W - 44 - 12) / 3;
        if (tv.browsing()) {
            // Four buttons with three 6 gaps. With SCREEN_W 220, qw = 39.
            int qw = (SCREEN_W - 44 - 18) / 4;
            tvButton(g, "Back", 22, y + 36, qw, mx, my, false, () -> sayIf(TvBrowser.back()));
            tvButton(g, "Up", 22 + qw + 6, y + 36, qw, mx, my, true, () -> tv.remoteScrollPage(-1));
            tvButton(g, "Down", 22 + (qw + 6) * 2, y + 36, qw, mx, my, true, () -> tv.remoteScrollPage(1));
            tvButton(g, "Reload", 22 + (qw + 6) * 3, y + 36, qw, mx, my, false, () -> sayIf(TvBrowser.reload()));
        } else {
            tvButton(g, mirror ? "Prev" : "-10s", 22, y + 36, bw, mx, my, false, () -> tv.remoteSkip(-10.0));
            tvButton(g, tv.isPlaying() ? "Pause" : "Play", 22 + bw + 6, y + 36, bw, mx, my, true, tv::remoteToggle);
            tvButton(g, mirror ? "Next" : "+10s", 22 + (bw + 6) * 2, y + 36, bw, mx, my, false, () -> tv.remoteSkip(10.0));
        }
        y += 74;

        // remote controls
        int half = (SCREEN_W - 24 - 6) / 2;
        tvButton(g, "TikTok", 12, y, half, mx, my, true, () -> {
            String problem = tv.remoteMirror();
            say(problem == null ? "TikTok's on the TV" : problem);
        });
        tvButton(g, "Mirror screen", 12 + half + 6, y, half, mx, my, true, () -> {
            String problem = tv.remoteMirrorScreen();
            say(problem == null ? "Your screen's on the TV" : problem);
        });
        y += 26;
        tvButton(g, "Turn off", 12, y, SCREEN_W - 24, mx, my, false, () -> {
            tv.remoteStop();
            say("TV's off");
        });
        y += 26;
        tvButton(g, "TV here", 12, y, half, mx, my, false, () -> {
            tv.remotePlace();
            say("TV's in front of you");
        });
        tvButton(g, "Put away", 12 + half + 6, y, half, mx, my, false, () -> {
            tv.remoteRemove();
            say("TV's put away");
        });
        y += 26;
        // Volume moves in steps of 0.1 and is shown as a rounded percent.
        tvButton(g, "-", 12, y, 30, mx, my, false, () -> tv.setVolume(tv.volume() - 0.1f));
        String volume = "Volume " + Math.round(tv.volume() * 100f) + "%";
        // The label is centred in the SCREEN_W - 84 gap between the two 30-wide buttons.
        g.text(font, volume, 42 + (SCREEN_W - 24 - 60 - font.width(volume)) / 2, y + 6, 0xFFFFFFFF, false);
        tvButton(g, "+", SCREEN_W - 12 - 30, y, 30, mx, my, false, () -> tv.setVolume(tv.volume() + 0.1f));
        y += 26;
        tvButton(g, "Open TV folder", 12, y, SCREEN_W - 24, mx, my, false, tv::remoteOpenFolder);
        y += 30;

        // local videos, rescanned at most every 3 seconds
        g.text(font, "Your videos", 14, y, 0xFFFFFFFF, false);
        y += 13;
        long now = System.currentTimeMillis();
        // tvFilesAt starts at 0, so the first draw always scans, and later scans come at most
        // every 3 seconds.
        if (now - tvFilesAt > 3000L) {
            tvFiles = TvModule.playableFiles();
            tvFilesAt = now;
        }
        if (tvFiles.isEmpty()) {
            for (FormattedText part : font.getSplitter().splitLines(
                    "Nothing yet. Put MP4s in your TV folder, or in Videos or Downloads.", SCREEN_W - 28, Style.EMPTY)) {
                g.text(font, part.getString(), 14, y, 0xFF636369, false);
                y += 10;
            }
            // Nothing else is drawn, and the scissor is never opened in this case.
            return;
        }
        int rowH = 20;
        int bottom = SCREEN_H - 20;
        // At least one row is always shown. The scroll is clamped so the last page is full: with
        // 10 files and 4 rows, tvScroll stays within 0..6.
        int rows = Math.max(1, (bottom - y) / rowH);
        tvScroll = Mth.clamp(tvScroll, 0, Math.max(0, tvFiles.size() - rows));
        g.enableScissor(0, y, SCREEN_W, bottom);
        for (int i = tvScroll; i < tvFiles.size() && i < tvScroll + rows; i++) {
            Path file = tvFiles.get(i);
            int ry = y + (i - tvScroll) * rowH;
            boolean hot = mx >= 12 && mx < SCREEN_W - 12 && my >= ry && my < ry + rowH - 2;
            // Matches are by file name only. With nothing playing, name is null and nothing is
            // highlighted.
            boolean on = file.getFileName().toString().equals(name);
            Glass.rounded(g, 12, ry, SCREEN_W - 12, ry + rowH - 2, 8, on ? 0xFF3A1A2C : hot ? 0xFF2A2A2E : 0xFF1C1C1E);
            g.text(font, font.plainSubstrByWidth(file.getFileName().toString(), SCREEN_W - 44), 20, ry + 5,
                    on ? PINK_HOT : 0xFFFFFFFF, false);
            // Hits are added only for the rows drawn, so scrolled-out files cannot be clicked.
            hits.add(new Hit(12, ry, SCREEN_W - 24, rowH - 2, () -> {
                tv.remotePlay(file);
                say("Playing " + file.getFileName());
            }));
        }
        g.disableScissor();
    }

    String tvUrl = "";
    boolean tvUrlFocused;

    /**
     * On success the field loses focus. On failure it stays focused so the URL can be edited.
     */
    void tvGo() {
        String problem = DradaNor.getModules().get(TvModule.class).remoteBrowse(tvUrl);
        if (problem != null) {
            say(problem);
        } else {
            say("Opening " + TvBrowser.host(TvBrowser.toUrl(tvUrl)) + " on the TV...");
            tvUrlFocused = false;
        }
    }

    void sayIf(String problem) {
        if (problem != null) {
            say(problem);
        }
    }

    void tvButton(GuiGraphicsExtractor g, String label, int x, int y, int w, float mx, float my, boolean pink,
                  Runnable action) {
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + 20;
        Glass.rounded(g, x, y, x + w, y + 20, 10, pink ? hot ? PINK_HOT : PINK : hot ? GREY_HOT : GREY_BUTTON);
        g.text(font, label, x + (w - font.width(label)) / 2, y + 6, 0xFFFFFFFF, false);
        // The tap sound plays before the action runs.
        hits.add(new Hit(x, y, w, 20, () -> {
            LarpSounds.play(LarpSounds.PHONE_TAP, 1.3f, 0.4f);
            action.run();
        }));
    }

    /**
     * A null error means success, so the done message is returned.
     */
    static String orDone(String error, String done) {
        return error == null ? done : error;
    }

    /**
     * Each card is 74 tall and the method returns the y just below it. Description text wrapping
     * past three lines reaches the buttons at y + 48.
     */
    int valetCard(GuiGraphicsExtractor g, String name, String about, int y,
                  float mx, float my, Runnable bring, Runnable getIn) {
        Glass.rounded(g, 12, y, SCREEN_W - 12, y + 74, 12, 0xFF1C1C1E);
        g.text(font, name, 22, y + 8, 0xFFFFFFFF, false);
        int dy = y + 20;
        for (var line : font.getSplitter().splitLines(about, SCREEN_W - 44, Style.EMPTY)) {
            g.text(font, line.getString(), 22, dy, 0xFF98989F, false);
            dy += 10;
        }
        int half = (SCREEN_W - 44 - 6) / 2;
        valetButton(g, "Bring it", 22, y + 48, half, mx, my, bring);
        valetButton(g, "Get in", 22 + half + 6, y + 48, half, mx, my, getIn);
        return y + 74;
    }

    void valetButton(GuiGraphicsExtractor g, String label, int x, int y, int w, float mx, float my, Runnable action) {
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + 20;
        Glass.rounded(g, x, y, x + w, y + 20, 10, hot ? 0xFFE0BC64 : 0xFFC9A14A);
        g.text(font, label, x + (w - font.width(label)) / 2, y + 6, 0xFF141210, false);
        hits.add(new Hit(x, y, w, 20, action));
    }

    // messages

    String draft = "";
    static final int GREEN_DOT = 0xFF30D158;

    boolean wiring;
    String wireTo;

    /**
     * Switching threads discards any unsent draft and leaves the search field.
     */
    void openThread(String contact) {
        thread = contact;
        draft = "";
        searchFocused = false;
    }
}
