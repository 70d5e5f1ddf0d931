/*
 * Draws a radial emote picker over the running world and turns mouse, scroll and key input into
 * emote, stop or ride commands. Each frame, renderScaled works in a scaled coordinate space,
 * recomputes the hovered slot from the cursor through pick, and records where the paging arrows
 * were drawn. The click, scroll and key handlers then read those fields and the current page to
 * call choose or turn. Page layout comes only from the sizes of the Emote and Ride enums, so
 * emoteIn and rideIn map a slot on the current page to at most one entry. The open timestamp set
 * on init drives both the grow-in animation and the wheel-key guard.
 */
package dev.dradanor.gui;

import dev.dradanor.DradaNor;
import dev.dradanor.module.larp.CarsModule;
import dev.dradanor.module.larp.FbiRaidModule;
import dev.dradanor.module.larp.JetModule;
import dev.dradanor.module.render.EmotesModule;
import dev.dradanor.util.ColorUtil;
import dev.dradanor.util.KeyUtil;

import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * The emote wheel: 8 slots on one ring around the cursor, hovering highlights them. Rides share the last page
 * when they fit, otherwise they get a page of their own. Scroll or click the arrows to flip pages, hold Shift to
 * make your fake players emote instead of you.
 */
public class EmoteWheelScreen extends class_437 {

    private static final int SLOTS = 8;
    private static final int RADIUS = 72;
    private static final int SLOT_SIZE = 44;
    private static final int CENTER_SIZE = 52;
    /**
     * Cursor distances below this many units from the centre count as the stop button, in the same
     * scaled space that pick receives.
     */
    private static final int DEAD_ZONE = 24;
    /**
     * NONE and CENTER are negative so they can never clash with the slot indices 0 to 7 that pick
     * returns.
     */
    private static final int NONE = -1;
    private static final int CENTER = -2;

    private static final class_2960 WATCH = class_2960.method_60655("dradanor", "textures/larp/watch_iced.png");
    private static final class_2960 ITEM_PHONE = class_2960.method_60655("dradanor", "textures/item/phone.png");
    private static final class_2960 ITEM_LEDGER = class_2960.method_60655("dradanor", "textures/item/ledger.png");

    private final EmotesModule module;
    /**
     * Stays NONE until the first frame runs pick, which then only ever yields CENTER or a slot
     * index; with NONE, emoteIn and rideIn both return null, so choose does nothing.
     */
    private int hovered = NONE;
    /**
     * Read by renderScaled for the grow-in animation and by the wheel-key handler to ignore
     * presses right after opening.
     */
    private long opened;

    private int page;
    /**
     * Written by renderScaled on every frame and read by the click handler, so the arrow hit boxes
     * follow the ring as it grows and as the window resizes.
     */
    private int arrowY;
    private int leftArrowX;
    private int rightArrowX;

    public EmoteWheelScreen(EmotesModule module) {
        super(class_2561.method_43470("Emotes"));
        this.module = module;
    }

    @Override
    protected void method_25426() {
        // Marks time zero for the 120 ms ring growth and the 250 ms wheel-key guard.
        opened = System.currentTimeMillis();
    }

    // The world keeps playing behind the wheel.
    @Override
    public boolean method_25421() {
        return false;
    }

    // Bare dim in place of the blur.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, Theme.dim());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // The canvas size and mouse position are divided by the same scale used on the matrix, so
        // layout and pick both work in unscaled wheel units. The click handler divides by
        // UiScale.scale() in the same way.
        float scale = UiScale.scale();
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        UiScale.begin();
        renderScaled(context, (int) (this.field_22789 / scale), (int) (this.field_22790 / scale), mouseX / scale, mouseY / scale);
        UiScale.end();
        context.method_51448().popMatrix();
    }

    // Each page holds 8 emote slots; the rides join the last one when they fit, otherwise they get a page of their own.
    // Counted from the enums, so adding an emote or a ride rebalances the pages itself.
    private static int emotePages() {
        // Ceiling division: for example, 18 emotes give (18 + 7) / 8 = 3 pages, and 16 give
        // exactly 2.
        return (EmotesModule.Emote.values().length + SLOTS - 1) / SLOTS;
    }
    private static int leftover() {
        // The number of emotes on the last emote page, from 1 to 8: 18 emotes leave 18 - 2 * 8 =
        // 2, while 16 leave a full 8.
        return EmotesModule.Emote.values().length - (emotePages() - 1) * SLOTS;
    }
    private static boolean ridesShareLastPage() {
        // With 2 leftover emotes and the 5 rides, 7 <= 8, so the rides share the page; with 4
        // leftover, 9 > 8, so they move to a page of their own.
        return leftover() + Ride.values().length <= SLOTS;
    }
    private static int pages() {
        // For example, 18 emotes give 3 pages and 20 emotes give 3 + 1 = 4.
        return emotePages() + (ridesShareLastPage() ? 0 : 1);
    }
    private boolean ridesPage() {
        // The last page always carries the rides, either shared with emotes or on their own.
        return page == pages() - 1;
    }
    private boolean ridesOnlyPage() {
        return ridesPage() && !ridesShareLastPage();
    }

    // The emote in a slot of the current page, or null for an empty slot or the rides-only page.
    private EmotesModule.Emote emoteIn(int slot) {
        // On the rides-only page the index would point past the emote array anyway; returning
        // early keeps that page free of emotes.
        if (ridesOnlyPage()) {
            return null;
        }
        EmotesModule.Emote[] emotes = EmotesModule.Emote.values();
        int index = page * SLOTS + slot;
        // On a shared last page the ride slots sit past the end of the emote array, so they return
        // null here and no slot holds both an emote and a ride.
        return slot < 0 || slot >= SLOTS || index >= emotes.length ? null : emotes[index];
    }

    private enum Ride {
        MAYBACH("Maybach"), JESKO("Jesko"), JET("Private Jet"), CLEAR("Send Cars Away"), FBI_RAID("FBI Raid");

        final String label;

        Ride(String label) {
            this.label = label;
        }
    }

    // Rides fill the slots after the last page's emotes, and keep the same hover and click glow.
    private Ride rideIn(int slot) {
        Ride[] rides = Ride.values();
        // k is the position among the rides. With 2 leftover emotes, slot 2 gives k = 0 (MAYBACH),
        // slot 6 gives k = 4 (FBI_RAID), and slot 7 gives k = 5, which is out of range and so
        // null.
        int k = slot - (ridesShareLastPage() ? leftover() : 0);
        return ridesPage() && slot >= 0 && slot < SLOTS && k >= 0 && k < rides.length ? rides[k] : null;
    }

    private static JetModule jet() {
        return DradaNor.getModules().get(JetModule.class);
    }

    private static String label(Ride ride) {
        // The jet entry reads as boarding once the jet is parked, matching the fly command that
        // summon sends in that state.
        return ride == Ride.JET && jet().parked() ? "Board Jet" : ride.label;
    }

    private static void summon(Ride ride) {
        CarsModule cars = DradaNor.getModules().get(CarsModule.class);
        switch (ride) {
            case MAYBACH -> cars.command(new String[] {"car", "spawn", "suv"});
            case JESKO -> cars.command(new String[] {"car", "spawn", "jesko"});
            // A parked jet is flown, otherwise a new one is spawned, so the same slot does both
            // steps in turn.
            case JET -> jet().command(new String[] {"jet", jet().parked() ? "fly" : "spawn"});
            case CLEAR -> cars.command(new String[] {"car", "clear"});
            case FBI_RAID -> DradaNor.getModules().get(FbiRaidModule.class).command(new String[] {"fbi", "raid"});
        }
    }

    private void renderScaled(class_332 context, int canvasWidth, int canvasHeight, float mouseX, float mouseY) {
        class_327 font = this.field_22793;
        int cx = canvasWidth / 2;
        int cy = canvasHeight / 2;
        // grow rises from 0 to 1 over the first 120 ms, taking the radius from round(72 * 0.7) =
        // 50 up to 72, after which it stays at 72.
        float grow = Math.min(1.0f, (System.currentTimeMillis() - opened) / 120.0f);
        int radius = Math.round(RADIUS * (0.7f + 0.3f * grow));

        // Recomputed every frame from the cursor, so choose and the key handler act on whatever
        // was last drawn as hovered.
        hovered = pick(mouseX - cx, mouseY - cy);

        // Backdrop disc behind the whole ring.
        Glass.ellipse(context, cx - radius - SLOT_SIZE / 2 - 6, cy - radius - SLOT_SIZE / 2 - 6, cx + radius + SLOT_SIZE / 2 + 6, cy + radius + SLOT_SIZE / 2 + 6, Theme.content());

        for (int slot = 0; slot < SLOTS; slot++) {
            double angle = slotAngle(slot);
            // Sine for x and negative cosine for y put slot 0 straight up and step clockwise, the
            // same convention pick uses to read the cursor back.
            int x = cx + (int) Math.round(Math.sin(angle) * radius);
            int y = cy - (int) Math.round(Math.cos(angle) * radius);
            EmotesModule.Emote emote = emoteIn(slot);
            Ride ride = rideIn(slot);
            // Only filled slots grow and glow on hover; on marks the emote the local player is
            // playing right now.
            boolean hot = slot == hovered && (emote != null || ride != null);
            boolean on = emote != null && emote == module.playing();
            int size = hot ? SLOT_SIZE + 6 : SLOT_SIZE;
            int tint = hot ? ColorUtil.withAlpha(Theme.accent(), 0xa0)
                    : on ? ColorUtil.withAlpha(Theme.accent(), 0x60) : Theme.panel();
            Glass.draw(context, x - size / 2, y - size / 2, x + size / 2, y + size / 2, size / 2, tint, true);
            if (ride != null) {
                rideIcon(context, ride, x, y);
            } else if (emote == null) {
                // An empty slot of the last, partly filled page.
                if (!ridesPage()) {
                    // Empty slots on earlier emote pages show a placeholder, while empty slots on
                    // the rides page stay blank.
                    String soon = "soon";
                    context.method_25303(font, soon, x - font.method_1727(soon) / 2, y - 4, Theme.muted());
                }
            } else {
                icon(context, emote, x, y);
            }
        }

        // The center turns into Stop only when there is something to stop: the fake players' emote while Shift
        // is held and fakes exist, otherwise your own.
        boolean forFakes = shiftHeld() && module.hasFakes();
        // The centre only lights up when a stop would actually happen, matching the checks choose
        // makes before stopping.
        boolean stopHot = hovered == CENTER && (forFakes ? module.fakesEmoting() : module.playing() != null);
        int center = stopHot ? CENTER_SIZE + 4 : CENTER_SIZE;
        Glass.draw(context, cx - center / 2, cy - center / 2, cx + center / 2, cy + center / 2, center / 2, stopHot ? ColorUtil.withAlpha(Theme.accent(), 0xa0) : Theme.panel(), true);

        String title;
        if (hovered == CENTER && forFakes) {
            title = module.fakesEmoting() ? "Stop fakes" : "Fake players";
        } else if (hovered == CENTER) {
            // With nothing to stop, the centre shows the page kind instead: rides only, mixed, or
            // emotes.
            title = module.playing() != null ? "Stop" : ridesOnlyPage() ? "Rides" : ridesPage() ? "Emotes & Rides" : "Emotes";
        } else if (emoteIn(hovered) != null) {
            title = emoteIn(hovered).label;
        } else if (rideIn(hovered) != null) {
            title = label(rideIn(hovered));
        } else {
            title = ridesOnlyPage() ? "Rides" : ridesPage() ? "Emotes & Rides" : "Emotes";
        }
        drawCentered(context, font, title, cx, cy - 4, Theme.text());

        // The arrows sit 14 units below the outer edge of the slots, and the help text and Shift
        // hint follow at 28 and 40.
        arrowY = cy + radius + SLOT_SIZE / 2 + 14;
        leftArrowX = cx - 40;
        rightArrowX = cx + 40;
        drawCentered(context, font, "<", leftArrowX, arrowY, Theme.text());
        drawCentered(context, font, ">", rightArrowX, arrowY, Theme.text());
        for (int i = 0; i < pages(); i++) {
            // The page dots are 10 units apart and centred on cx: 3 pages put them at cx - 10, cx
            // and cx + 10, and the current page is drawn in the accent colour.
            int dx = cx - (pages() - 1) * 5 + i * 10;
            Glass.rounded(context, dx - 2, arrowY + 2, dx + 2, arrowY + 6, 2, i == page ? Theme.accent() | 0xff000000 : Theme.switchOff());
        }

        String help = ridesOnlyPage() ? "Pull up in something" : forFakes ? "Your fake players do it, not you" : ridesPage() ? "Emote, or pull up in something" : "Scroll for more emotes and rides";
        drawCentered(context, font, help, cx, cy + radius + SLOT_SIZE / 2 + 28, forFakes ? Theme.text() : Theme.muted());
        // The Shift hint gets its own row, shown only when there are fake players and Shift isn't held.
        if (!ridesOnlyPage() && module.hasFakes() && !forFakes) {
            drawCentered(context, font, "Hold Shift to make your fake players emote", cx, cy + radius + SLOT_SIZE / 2 + 40, Theme.muted());
        }
    }

    private boolean shiftHeld() {
        class_310.method_1551().method_22683();
        // Either Shift key counts, checked live on each call, so pressing or releasing it changes
        // the wheel on the next frame or click.
        return KeyUtil.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || KeyUtil.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    private static void drawCentered(class_332 context, class_327 font, String text, int x, int y, int color) {
        // Centres text on x by its measured width; callers pass a y that is roughly the top of the
        // text row.
        context.method_25303(font, text, x - font.method_1727(text) / 2, y, color);
    }

    // A small icon per emote, drawn from fills and the bill, coin and item textures.
    private static void icon(class_332 context, EmotesModule.Emote emote, int x, int y) {
        switch (emote) {
            case BAND_SPREAD -> {
                // Three bills, rotated in turn by -0.45, 0 and 0.45 radians off a quarter turn,
                // fan out from a point 9 units below the slot centre. Each push is matched by a
                // pop, so no rotation carries over into later slots.
                for (int i = -1; i <= 1; i++) {
                    context.method_51448().pushMatrix();
                    context.method_51448().translate(x, y + 9);
                    context.method_51448().rotate(i * 0.45f - (float) Math.PI / 2);
                    context.method_25302(class_10799.field_56883, EmotesModule.BILL, 0, -5, 0, 0, 24, 11, 64, 28, 64, 28);
                    context.method_51448().popMatrix();
                }
            }
            case MONEY_RAIN -> {
                // Each row is an x offset, a y offset and a rotation in radians for one bill.
                float[][] bills = {{-9, -9, 0.5f}, {5, -6, -0.4f}, {-4, 4, -0.15f}, {8, 7, 0.7f}};
                for (float[] bill : bills) {
                    context.method_51448().pushMatrix();
                    context.method_51448().translate(x + bill[0], y + bill[1]);
                    context.method_51448().rotate(bill[2]);
                    context.method_25302(class_10799.field_56883, EmotesModule.BILL, -8, -4, 0, 0, 16, 7, 64, 28, 64, 28);
                    context.method_51448().popMatrix();
                }
            }
            case FLEX -> {
                // Five two-unit stripes alternate between two colours to form a stack, with a band
                // over its middle and a bill on top.
                for (int layer = 0; layer < 5; layer++) {
                    context.method_25294(x - 12, y - 1 + layer * 2, x + 12, y + layer * 2, layer % 2 == 0 ? 0xff5e9c58 : 0xffbad6aa);
                }
                context.method_25294(x - 3, y - 1, x + 3, y + 9, 0xffc83c3c);
                context.method_25302(class_10799.field_56883, EmotesModule.BILL, x - 12, y - 12, 0, 0, 24, 11, 64, 28, 64, 28);
            }
            case WATCH_CHECK, WATCH_SHINE -> {
                context.method_25294(x - 4, y - 14, x + 4, y + 14, 0xffd8dce4);
                context.method_25302(class_10799.field_56883, WATCH, x - 9, y - 9, 0, 0, 18, 18, 32, 32, 32, 32);
                if (emote == EmotesModule.Emote.WATCH_SHINE) {
                    context.method_25294(x + 9, y - 13, x + 10, y - 5, 0xffffffff);
                    context.method_25294(x + 6, y - 10, x + 13, y - 9, 0xffffffff);
                }
            }
            case SCOTCH_POUR -> {
                // A glass under a tilted bottle, with the pour between them.
                context.method_25302(class_10799.field_56883, WATCH, x - 12, y - 1, 0, 0, 14, 14, 32, 32, 32, 32);
                context.method_51448().pushMatrix();
                context.method_51448().translate(x + 6, y - 6);
                context.method_51448().rotate(0.9f);
                context.method_25294(-3, -9, 3, 7, 0xff1c3a22); // body
                context.method_25294(-1, -16, 1, -9, 0xff1c3a22); // neck
                context.method_25294(-1, -17, 1, -14, 0xff801022); // cap
                context.method_25294(-3, -3, 3, 2, 0xffede2c4); // label
                context.method_51448().popMatrix();
                context.method_25294(x - 4, y - 4, x - 3, y + 1, 0xff9a1430); // the pour into the glass
            }
            case PHONE_FLEX -> context.method_25302(class_10799.field_56883, ITEM_PHONE, x - 12, y - 12, 0, 0, 24, 24, 32, 32, 32, 32);
            case LEDGER_FLEX -> context.method_25302(class_10799.field_56883, ITEM_LEDGER, x - 12, y - 12, 0, 0, 24, 24, 32, 32, 32, 32);
            case CHAMPAGNE -> {
                context.method_51448().pushMatrix();
                context.method_51448().translate(x - 3, y + 4);
                context.method_51448().rotate(0.6f);
                context.method_25294(-4, -6, 4, 10, 0xff1c3a22);
                context.method_25294(-2, -12, 2, -6, 0xff1c3a22);
                context.method_25294(-2, -14, 2, -10, 0xffdcb648);
                context.method_25294(-4, 0, 4, 4, 0xffdcb648);
                context.method_51448().popMatrix();
                // Six sparks step right by 2 units each and rise by (i % 3) * 3, giving heights 0,
                // 3, 6, 0, 3, 6.
                for (int i = 0; i < 6; i++) {
                    context.method_25294(x + 6 + i * 2, y - 10 - (i % 3) * 3, x + 8 + i * 2, y - 8 - (i % 3) * 3, 0xfffff0c0);
                }
            }
            case MAYBACH_BOUNCE -> maybach(context, x, y);
            case WATCH_FLEX -> {
                context.method_25294(x - 4, y - 14, x + 4, y + 14, 0xffd8dce4);
                context.method_25302(class_10799.field_56883, WATCH, x - 9, y - 9, 0, 0, 18, 18, 32, 32, 32, 32);
            }
            case BITCOIN_RAIN -> {
                // Each row is an x offset, a y offset and a size; half the size is subtracted so
                // every coin is centred on its offset.
                int[][] coins = {{-8, -8, 12}, {6, -5, 10}, {-2, 5, 14}};
                for (int[] coin : coins) {
                    context.method_25302(class_10799.field_56883, EmotesModule.BTC, x + coin[0] - coin[2] / 2, y + coin[1] - coin[2] / 2,
                            0, 0, coin[2], coin[2], 64, 64, 64, 64);
                }
            }
            case MONEY_COUNTER -> {
                context.method_25294(x - 11, y - 3, x + 7, y + 9, 0xff2e3036);
                context.method_25294(x - 8, y - 7, x + 4, y - 3, 0xff4a4d55);
                context.method_25294(x - 6, y - 9, x + 2, y - 6, 0xffa9b898);
                context.method_25294(x - 8, y, x - 1, y + 3, 0xff59f08a);
                context.method_25294(x + 8, y + 3, x + 14, y + 9, 0xffa9b898);
                context.method_25294(x + 10, y + 3, x + 12, y + 9, 0xffc9a14a);
                context.method_51448().pushMatrix();
                context.method_51448().translate(x + 9, y - 6);
                context.method_51448().rotate(-0.5f);
                context.method_25302(class_10799.field_56883, EmotesModule.BILL, -6, -3, 0, 0, 12, 5, 64, 28, 64, 28);
                context.method_51448().popMatrix();
            }
            case BITCOIN_FLIP -> {
                // Five dots trace a half sine arc with peak 8: the offsets for i = 0 to 4 are 0,
                // 5, 8, 5 and 0 after truncation.
                for (int i = 0; i < 5; i++) {
                    context.method_25294(x - 6 + i * 2, y + 6 - (int) (Math.sin(i / 4.0 * Math.PI) * 8), x - 5 + i * 2, y + 7 - (int) (Math.sin(i / 4.0 * Math.PI) * 8), 0x99ffffff);
                }
                context.method_25302(class_10799.field_56883, EmotesModule.BTC, x - 1, y - 14, 0, 0, 14, 14, 64, 64, 64, 64);
                context.method_25294(x - 12, y + 7, x - 3, y + 12, 0xffc68e6a);
            }
            case SUPPORT_DESK -> {
                context.method_25294(x - 12, y - 12, x + 12, y + 4, 0xff0e0f12);
                context.method_25294(x - 10, y - 10, x + 10, y + 2, 0xfff5f7fa);
                context.method_25294(x - 10, y - 10, x + 10, y - 7, 0xff0052ff);
                context.method_25294(x - 8, y - 4, x + 2, y - 3, 0xffc9ced6);
                context.method_25294(x - 4, y - 1, x + 8, y, 0xffd6e2ff);
                context.method_25294(x - 1, y + 4, x + 1, y + 7, 0xff3a3d44);
                context.method_25294(x - 11, y + 8, x + 11, y + 12, 0xff2a2b30);
            }
            case MAYBACH_LAPTOP -> {
                // Reuses the car drawing moved down 4 units to make room for the laptop above it.
                maybach(context, x, y + 4);
                context.method_25294(x - 5, y - 16, x + 7, y - 7, 0xff969aa2);
                context.method_25294(x - 4, y - 15, x + 6, y - 8, 0xff0052ff);
                context.method_25294(x - 7, y - 7, x + 9, y - 5, 0xff969aa2);
            }
            case LEDGER_PLUG -> {
                context.method_25294(x - 13, y - 6, x + 5, y + 5, 0xff969aa2);
                context.method_25294(x - 12, y - 5, x + 4, y + 4, 0xff0052ff);
                context.method_25294(x - 15, y + 5, x + 7, y + 8, 0xff969aa2);
                context.method_25294(x + 7, y + 4, x + 15, y + 7, 0xff1a1a1e);
                context.method_25294(x + 12, y + 4, x + 15, y + 7, 0xffb9bbc2);
                context.method_25302(class_10799.field_56883, EmotesModule.BTC, x - 1, y - 16, 0, 0, 10, 10, 64, 64, 64, 64);
            }
            case HODL -> {
                context.method_25302(class_10799.field_56883, EmotesModule.BTC, x - 10, y - 13, 0, 0, 20, 20, 64, 64, 64, 64);
                context.method_25294(x - 12, y + 3, x - 7, y + 12, 0xffc68e6a);
                context.method_25294(x + 7, y + 3, x + 12, y + 12, 0xffc68e6a);
            }
        }
    }

    // A dark car side-on: body, cabin with two windows, a chrome line and two wheels.
    private static void maybach(class_332 context, int x, int y) {
        context.method_25294(x - 14, y - 2, x + 14, y + 5, 0xff1a1b20);
        context.method_25294(x - 9, y - 8, x + 7, y - 2, 0xff1a1b20);
        context.method_25294(x - 8, y - 7, x - 1, y - 3, 0xff5a6070);
        context.method_25294(x + 1, y - 7, x + 6, y - 3, 0xff5a6070);
        context.method_25294(x - 13, y + 3, x + 13, y + 4, 0xffdadae0);
        // Each wheel is a dark 6 by 6 square with a light 2 by 2 hub, one 8 units to each side of
        // the centre.
        for (int wx : new int[] {x - 8, x + 8}) {
            context.method_25294(wx - 3, y + 3, wx + 3, y + 9, 0xff0c0c0e);
            context.method_25294(wx - 1, y + 5, wx + 1, y + 7, 0xffdadae0);
        }
    }

    private static void rideIcon(class_332 context, Ride ride, int x, int y) {
        switch (ride) {
            case MAYBACH -> maybach(context, x, y);
            case JESKO -> {
                // A low white hypercar with a rear wing and a lime trim line.
                int body = 0xffe6e8ec, lime = 0xff7cf23c;
                context.method_25294(x - 14, y, x + 14, y + 5, body); // body
                context.method_25294(x - 6, y - 4, x + 6, y, body); // cabin
                context.method_25294(x - 4, y - 3, x + 3, y, 0xff22262e); // windows
                context.method_25294(x + 8, y - 2, x + 14, y, body); // hood
                context.method_25294(x - 14, y - 7, x - 7, y - 6, 0xff22262e); // rear wing
                context.method_25294(x - 11, y - 6, x - 10, y, 0xff22262e); // its strut
                context.method_25294(x - 13, y + 4, x + 13, y + 5, lime); // lime trim
                for (int wx : new int[] {x - 8, x + 8}) {
                    context.method_25294(wx - 3, y + 3, wx + 3, y + 9, 0xff0c0c0e);
                    context.method_25294(wx - 1, y + 5, wx + 1, y + 7, lime);
                }
            }
            case JET -> {
                // A swept-wing jet pointed up, with a gold stripe down the middle.
                int c = 0xfff4f5f7, gold = 0xffc9a14a;
                context.method_25294(x - 2, y - 13, x + 2, y + 12, c); // fuselage
                context.method_25294(x - 1, y - 14, x + 1, y - 13, c); // nose tip
                // Row i widens by one unit and drops one unit on every second i through integer
                // division, which sweeps the wings back.
                for (int i = 0; i < 11; i++) { // wings reach out and back
                    context.method_25294(x - 3 - i, y - 1 + i / 2, x - 2, y + 2 + i / 2, c);
                    context.method_25294(x + 2, y - 1 + i / 2, x + 3 + i, y + 2 + i / 2, c);
                }
                for (int i = 0; i < 5; i++) { // tailplanes
                    context.method_25294(x - 3 - i, y + 9 + i / 2, x - 2, y + 11 + i / 2, c);
                    context.method_25294(x + 2, y + 9 + i / 2, x + 3 + i, y + 11 + i / 2, c);
                }
                context.method_25294(x - 1, y - 9, x + 1, y + 8, gold); // gold stripe
            }
            case CLEAR -> {
                // A white X.
                int c = 0xffffffff;
                // Fifteen 2 by 2 squares run along each diagonal, from -7 to +7, to form the X.
                for (int i = -7; i <= 7; i++) {
                    context.method_25294(x + i - 1, y + i - 1, x + i + 1, y + i + 1, c);
                    context.method_25294(x + i - 1, y - i - 1, x + i + 1, y - i + 1, c);
                }
            }
            case FBI_RAID -> {
                // A dark vehicle from above with FBI on it and a red and blue lightbar up top.
                context.method_25294(x - 12, y - 8, x + 12, y + 11, 0xff141a2e); // body
                context.method_25294(x - 14, y - 6, x - 12, y + 6, 0xff141a2e); // left side
                context.method_25294(x + 12, y - 6, x + 14, y + 6, 0xff141a2e); // right side
                // This method is static and has no screen font field to hand, so it takes the
                // client font.
                class_327 font = class_310.method_1551().field_1772;
                context.method_51433(font, "FBI", x - font.method_1727("FBI") / 2, y - 2, 0xfff2d04a, false); // gold letters
                context.method_25294(x - 12, y - 14, x - 2, y - 10, 0xffe53935); // red bar
                context.method_25294(x + 2, y - 14, x + 12, y - 10, 0xff1e5bff); // blue bar
            }
        }
    }

    private static double slotAngle(int slot) {
        // Slot k sits at k / 8 of a full turn, so the slots are 45 degrees apart.
        return Math.TAU * slot / SLOTS;
    }

    // Slot 0 sits straight up, each next one a step clockwise. Inside the dead zone is the stop button.
    private static int pick(float dx, float dy) {
        // Compared as squared distances, so no square root is needed.
        if (dx * dx + dy * dy < DEAD_ZONE * DEAD_ZONE) {
            return CENTER;
        }
        // atan2(dx, -dy) measures clockwise from straight up on a y-down screen: a cursor straight
        // right gives pi / 2, and straight down gives pi.
        double angle = Math.atan2(dx, -dy);
        if (angle < 0) {
            angle += Math.TAU;
        }
        // Rounding gives each slot a 45 degree wedge centred on it: pi / 2 divided by pi / 4 is 2,
        // so slot 2. Angles just under a full turn round to 8, which the modulo folds back to slot
        // 0.
        return (int) Math.round(angle / (Math.TAU / SLOTS)) % SLOTS;
    }

    // Shift with fake players hands emote choices to them, but a ride slot always acts for the local player.
    private boolean choose() {
        // A ride slot under Shift falls through to the local path below. With Shift held and fakes
        // present, the centre button never stops your own emote.
        if (shiftHeld() && module.hasFakes() && rideIn(hovered) == null) {
            if (hovered == CENTER) {
                // Returning false tells callers nothing was picked, so a click passes on to the
                // base screen and the wheel key may close the wheel.
                if (!module.fakesEmoting()) {
                    return false;
                }
                module.stopFakes();
            } else {
                EmotesModule.Emote emote = emoteIn(hovered);
                if (emote == null) {
                    // Empty slot: keep the wheel open.
                    return false;
                }
                module.playFakes(emote);
            }
            // The wheel closes only after a successful pick; every false return leaves it open.
            method_25419();
            return true;
        }
        if (hovered == CENTER) {
            if (module.playing() == null) {
                return false;
            }
            module.stop();
        } else {
            Ride ride = rideIn(hovered);
            if (ride != null) {
                // Close the wheel first, then summon the ride.
                method_25419();
                summon(ride);
                return true;
            }
            EmotesModule.Emote emote = emoteIn(hovered);
            if (emote == null) {
                return false;
            }
            module.play(emote);
        }
        method_25419();
        return true;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // The paging arrows, clicked in wheel space to match where they were drawn.
        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // The click position is divided by the UI scale to reach the same wheel space the
            // arrows were drawn in.
            double mx = click.comp_4798() / UiScale.scale();
            double my = click.comp_4799() / UiScale.scale();
            // The arrow text row starts at arrowY, so its middle is about 4 units lower; hits
            // count within 10 units up or down and 12 units sideways.
            if (Math.abs(my - arrowY - 4) < 10) {
                if (Math.abs(mx - leftArrowX) < 12) {
                    turn(-1);
                    return true;
                }
                if (Math.abs(mx - rightArrowX) < 12) {
                    turn(1);
                    return true;
                }
            }
        }
        // The arrows are tested first, so a click on an arrow only turns the page and never picks
        // a slot.
        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT && choose()) {
            return true;
        }
        return super.method_25402(click, doubled);
    }

    private void turn(int by) {
        // floorMod wraps in both directions: stepping back from page 0 lands on the last page, and
        // stepping past the last page returns to page 0.
        page = Math.floorMod(page + by, pages());
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (vertical != 0) {
            // Scrolling down (negative vertical) goes to the next page and scrolling up goes back;
            // horizontal-only scrolling is passed to the base screen.
            turn(vertical < 0 ? 1 : -1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    // The wheel key picks the hovered slot; with nothing picked it closes the wheel, unless the wheel only just opened.
    @Override
    public boolean method_16803(class_11908 input) {
        if (input.comp_4795() == module.wheelKey()) {
            // A press within 250 ms of opening that picks nothing leaves the wheel open. Either
            // way the key is consumed, so the base screen never sees it.
            if (!choose() && System.currentTimeMillis() - opened > 250) {
                method_25419();
            }
            return true;
        }
        return super.method_16803(input);
    }
}
