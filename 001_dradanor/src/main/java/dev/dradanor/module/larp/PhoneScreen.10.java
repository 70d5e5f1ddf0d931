/*
 * Draws the screens of an in-game phone GUI: a simulated voice call driven by the gv fields, a
 * voice call whose state comes from PhoneModule and VoiceChat, and a tabbed game-platform app with
 * a scrollable page between a top bar and a tab bar. Each draw method paints with the draw context
 * and also appends Hit rectangles to the shared hits list, each carrying the Runnable to run when
 * a point inside it is chosen. Both call screens share callButtons, which receives its toggle
 * states as booleans and its actions as Runnables. The app screen keeps its own tab, scroll and
 * maxScroll state across frames.
 */
package dev.dradanor.module.larp;

import dev.dradanor.DradaNor;
import dev.dradanor.gui.Glass;
import dev.dradanor.module.render.CosmeticsModule;
import dev.dradanor.util.VoiceChat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class PhoneScreen extends class_437 {
    private final PhoneModule phone;

    /**
     * Bounds are half-open, so Hit(10, 20, 5, 5) contains x from 10 up to but not including 15;
     * the left and top edges count and the right and bottom edges do not.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Entries are appended in draw order by every draw method here, and drawRoblox filters only
     * the entries it added itself, from index first onward.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Subtracted from the content start y in drawRoblox, and reset to 0 whenever a tab is chosen.
     */
    private int scroll;

    /**
     * Set false when the simulated call is ended.
     */
    private boolean gvDialing;
    private boolean gvMuted;
    private boolean gvSpeaker;
    /**
     * When true, callButtons draws the twelve-key pad in place of the three round buttons.
     */
    private boolean gvKeypad;
    // the fake Google Voice call: who is being called, and when the call started
    private String gvCalling;
    private long gvCallStart;

    /**
     * Laid out three per row, so index i goes to column i % 3 and row i / 3; "0" at index 10 lands
     * in row 3, column 1.
     */
    private static final String[] DIAL_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    /**
     * Index into RBX_TABS; 1, 2 and 3 pick Discover, Avatar and Profile, and any other value falls
     * to the Home page.
     */
    private int rbxTab;

    private void drawVoiceCall(class_332 context, float mx, float my) {
        roundedGradient(context, 0, 30, 220, 452, 0, -14667704, -15461096);
        avatar(context, gvCalling, 74, 80, 72);
        drawCentered(context, field_22793, gvCalling, 110, 176, 1.6f, -1842205);

        // the first three seconds show "Calling...", then the call timer starts
        long seconds = (System.currentTimeMillis() - gvCallStart) / 1000;
        // Example: 75 s after gvCallStart the timer shows 72 s, which formats as "1:12"; at 2 s it
        // still reads "Calling...".
        String state = seconds < 3 ? "Calling..." : String.format(Locale.US, "%d:%02d", (seconds - 3) / 60, (seconds - 3) % 60);
        context.method_51433(field_22793, state, (220 - field_22793.method_1727(state)) / 2, 194, -6643546, false);
        context.method_51433(field_22793, "Google Voice (415) 555-0142",
                (220 - field_22793.method_1727("Google Voice (415) 555-0142")) / 2, 208, -6643546, false);

        // On this screen the mute and speaker toggles only flip the gv fields.
        callButtons(context, mx, my, gvMuted, () -> gvMuted = !gvMuted, gvSpeaker, () -> gvSpeaker = !gvSpeaker);

        int cx = 110, cy = 360;
        // Matches the 52 by 52 Hit added below, so the highlight and the click area cover the same
        // square.
        boolean hot = mx >= cx - 26 && mx < cx + 26 && my >= cy && my < cy + 52;
        Glass.rounded(context, cx - 26, cy, cx + 26, cy + 52, 26, hot ? -37018 : -1424587);
        context.method_51448().pushMatrix();
        context.method_51448().translate(cx, cy + 26);
        // Rotates by 3π/4 radians about the button centre (cx, cy + 26), on top of the handset's
        // own -0.75 rad turn.
        context.method_51448().rotate(2.3561945f);
        handset(context, 0, 0, 0xFFFFFFFF);
        context.method_51448().popMatrix();
        // Ending clears both the callee and the dialing flag, then announces the end with say.
        hits.add(new Hit(cx - 26, cy, 52, 52, () -> {
            gvCalling = null;
            gvDialing = false;
            say("Call ended");
        }));
    }

    /**
     * Shared by both call screens: the caller supplies the on-states and the toggle actions, so
     * one layout can drive either the gv fields or VoiceChat, while the keypad toggle always uses
     * gvKeypad.
     */
    private void callButtons(class_332 context, float mx, float my, boolean muted, Runnable mute,
            boolean speaker, Runnable toggleSpeaker) {
        if (gvKeypad) {
            int size = 34, gap = 12;
            // This centres the 3-wide keypad. 3 * 34 + 2 * 12 = 126, so x0 = (220 - 126) / 2 = 47.
            // Rows are 36 px apart and columns 46.
            int x0 = (220 - (3 * size + 2 * gap)) / 2;
            int y0 = 218;
            for (int i = 0; i < DIAL_KEYS.length; i++) {
                int kx = x0 + (i % 3) * (size + gap);
                int ky = y0 + (i / 3) * (size + 2);
                boolean hot = mx >= kx && mx < kx + size && my >= ky && my < ky + size;
                Glass.rounded(context, kx, ky, kx + size, ky + size, size / 2, hot ? 0x60FFFFFF : 0x30FFFFFF);
                drawCentered(context, field_22793, DIAL_KEYS[i], kx + size / 2f, ky + size / 2f + 0.5f, 1.3f, -1842205);
                // i is copied because the lambda needs an effectively final value; the pitch rises
                // 0.05 per key, from 0.8 for "1" to 1.35 for "#".
                int tone = i;
                hits.add(new Hit(kx, ky, size, size, () -> LarpSounds.play(LarpSounds.LEDGER_BEEP, 0.8f + tone * 0.05f, 0.5f)));
            }
            context.method_51433(field_22793, "Hide", 180, 214, -7686920, false);
            // The 40 by 16 area starting at (174, 208) surrounds the "Hide" text drawn at (180,
            // 214).
            hits.add(new Hit(174, 208, 40, 16, () -> gvKeypad = false));
            // Returning here makes the keypad replace the three buttons rather than draw beside
            // them.
            return;
        }

        String[] buttons = {"Mute", "Keypad", "Speaker"};
        // The Keypad slot is fixed false, so that button is never drawn in its on style.
        boolean[] on = {muted, false, speaker};
        Runnable[] actions = {mute, () -> gvKeypad = true, toggleSpeaker};
        for (int i = 0; i < 3; i++) {
            int bx = 30 + i * 60;
            // The highlight covers only the 40 px circle, but the Hit below is 52 px tall so the
            // label under it at y 314 is clickable too.
            boolean hot = mx >= bx && mx < bx + 40 && my >= 270 && my < 310;
            Glass.rounded(context, bx, 270, bx + 40, 310, 20, on[i] ? -1512723 : (hot ? 0x60FFFFFF : 0x40FFFFFF));
            drawCentered(context, field_22793, i == 0 ? "\u2716" : (i == 1 ? "#" : "\u266b"), bx + 20, 270 + 20.5f, 1.4f,
                    on[i] ? -14671580 : -1842205);
            context.method_51433(field_22793, buttons[i], bx + 20 - field_22793.method_1727(buttons[i]) / 2, 314,
                    on[i] ? -1842205 : -6643546, false);
            hits.add(new Hit(bx, 270, 40, 52, actions[i]));
        }
    }

    // ---- real in-game voice call ----

    private void drawRealCall(class_332 context, float mx, float my) {
        roundedGradient(context, 0, 30, 220, 452, 0, -14667704, -15461096);
        // Read once, so the status line, the voice line and the button branch below all use the
        // same state for this frame.
        PhoneModule.CallState state = phone.callState();
        // A null partner becomes an empty name, and the avatar then gets "?" so it still has
        // something to draw.
        String who = phone.callWith() == null ? "" : phone.callWith();
        avatar(context, who.isEmpty() ? "?" : who, 74, 80, 72);
        drawCentered(context, field_22793, who, 110, 176, 1.6f, -1842205);

        String line = switch (state) {
            case DIALING -> "Setting up voice chat...";
            case RINGING_OUT -> "Ringing...";
            case RINGING_IN -> "Incoming call";
            case CONNECTED -> {
                long s = (System.currentTimeMillis() - phone.connectedAt()) / 1000;
                yield String.format(Locale.US, "%d:%02d", s / 60, s % 60);
            }
            // Covers NONE and any other state, showing the ending message if one is set and a
            // blank line otherwise.
            default -> phone.callEnded() == null ? "" : phone.callEnded();
        };
        context.method_51433(field_22793, line, (220 - field_22793.method_1727(line)) / 2, 194, -6643546, false);

        String voice;
        int voiceColor = -6643546;
        // Checked in order: the voice mod being present, then its connection, then a connected
        // call that has voice; only that third case gets the highlight colour.
        if (!VoiceChat.available()) {
            voice = "Simple Voice Chat isn't installed";
        } else if (!VoiceChat.connected()) {
            voice = "Voice chat isn't connected here";
        } else if (state == PhoneModule.CallState.CONNECTED && phone.callHasVoice()) {
            voice = "\u25cf On voice chat";
            voiceColor = -13326253;
        } else {
            voice = "dradanor call";
        }
        context.method_51433(field_22793, voice, (220 - field_22793.method_1727(voice)) / 2, 208, voiceColor, false);

        // An incoming call shows Decline and Accept side by side and returns early, so no mute or
        // hang-up controls appear until the state changes.
        if (state == PhoneModule.CallState.RINGING_IN) {
            int dx = 44, ax = 124, cy = 360;
            Glass.rounded(context, dx, cy, dx + 52, cy + 52, 26, -1424587);
            context.method_51448().pushMatrix();
            context.method_51448().translate(dx + 26, cy + 26);
            context.method_51448().rotate(2.3561945f);
            handset(context, 0, 0, 0xFFFFFFFF);
            context.method_51448().popMatrix();
            Glass.rounded(context, ax, cy, ax + 52, cy + 52, 26, -13326253);
            handset(context, ax + 26, cy + 26, 0xFFFFFFFF);
            context.method_51433(field_22793, "Decline", dx + 26 - field_22793.method_1727("Decline") / 2, cy + 58, -6643546, false);
            context.method_51433(field_22793, "Accept", ax + 26 - field_22793.method_1727("Accept") / 2, cy + 58, -6643546, false);
            hits.add(new Hit(dx, cy, 52, 52, phone::decline));
            hits.add(new Hit(ax, cy, 52, 52, phone::answer));
            return;
        }

        // With no call at all, only the header and the ending text remain.
        if (state == PhoneModule.CallState.NONE) return;
        callButtons(context, mx, my, VoiceChat.muted(), () -> VoiceChat.setMuted(!VoiceChat.muted()),
                !VoiceChat.deafened(), () -> VoiceChat.setDeafened(!VoiceChat.deafened()));
        int cx = 110, cy = 360;
        boolean hot = mx >= cx - 26 && mx < cx + 26 && my >= cy && my < cy + 52;
        Glass.rounded(context, cx - 26, cy, cx + 26, cy + 52, 26, hot ? -37018 : -1424587);
        context.method_51448().pushMatrix();
        context.method_51448().translate(cx, cy + 26);
        context.method_51448().rotate(2.3561945f);
        handset(context, 0, 0, 0xFFFFFFFF);
        context.method_51448().popMatrix();
        hits.add(new Hit(cx - 26, cy, 52, 52, phone::hangUp));
    }

    /**
     * Resets every toggle and the keypad for a fresh call and stamps the start time the timer
     * counts from; gvDialing is left as it is.
     */
    private void startCall(String who) {
        gvMuted = false;
        gvSpeaker = false;
        gvKeypad = false;
        gvCalling = who;
        gvCallStart = System.currentTimeMillis();
    }

    /**
     * Only a string of exactly ten digits is grouped, so "1234567890" becomes "(123) 456-7890";
     * anything else comes back unchanged.
     */
    private static String formatNumber(String digits) {
        if (digits.length() == 10 && digits.chars().allMatch(Character::isDigit))
            return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        return digits;
    }

    /**
     * Draws a handset centred on (x, y) and turned -0.75 rad: a 4 by 14 bar with a rounded piece
     * at each end; the push and pop keep the transform from leaking to later drawing.
     */
    private static void handset(class_332 context, int x, int y, int color) {
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        context.method_51448().rotate(-0.75f);
        context.method_25294(-2, -7, 2, 7, color);
        Glass.rounded(context, -4, -9, 3, -4, 2, color);
        Glass.rounded(context, -4, 4, 3, 9, 2, color);
        context.method_51448().popMatrix();
    }

    // green speech bubble with a white handset inside
    private static void voiceIcon(class_332 context, int x, int y, int size) {
        // The body covers the top 85 % of size, and the rectangle below it from 20 % to 45 % of
        // the width reaches the full height to form the tail.
        Glass.rounded(context, x, y, x + size, y + size * 85 / 100, size * 3 / 10, -13326253);
        context.method_25294(x + size / 5, y + size * 75 / 100, x + size * 45 / 100, y + size, -13326253);
        // The handset is scaled by size / 26, so at size 26 it draws at its normal size.
        float s = size / 26f;
        context.method_51448().pushMatrix();
        context.method_51448().translate(x + size / 2f, y + size * 0.42f);
        context.method_51448().scale(s, s);
        handset(context, 0, 0, 0xFFFFFFFF);
        context.method_51448().popMatrix();
    }

    // ---- dynamic limiteds ----

    // limiteds matching the cosmetics that are currently switched on
    private List<PhoneModule.Limited> wearing() {
        CosmeticsModule cosmetics = DradaNor.getModules().get(CosmeticsModule.class);
        List<String> ids = new ArrayList<>();
        // Any other horn style adds no id.
        switch (cosmetics.hornStyle()) {
            case FIERY -> ids.add("fiery_horns");
            case FROZEN -> ids.add("frozen_horns");
            case POISONED -> ids.add("poisoned_horns");
            default -> {
            }
        }
        if (cosmetics.korbloxOn()) ids.add("korblox");
        if (cosmetics.headlessOn()) ids.add("headless");
        List<PhoneModule.Limited> list = new ArrayList<>();
        for (String id : ids) {
            for (PhoneModule.Limited limited : PhoneModule.LIMITEDS) {
                if (limited.id().equals(id)) list.add(limited);
            }
        }
        return list;
    }

    // e.g. "fiery_headless_leg" — identifies the current cosmetics combination
    private static String avatarKey() {
        CosmeticsModule cosmetics = DradaNor.getModules().get(CosmeticsModule.class);
        String horns = switch (cosmetics.hornStyle()) {
            case FIERY -> "fiery";
            case FROZEN -> "frozen";
            case POISONED -> "poisoned";
            default -> "none";
        };
        return horns + "_" + (cosmetics.headlessOn() ? "headless" : "head") + "_"
                + (cosmetics.korbloxOn() ? "korblox" : "leg");
    }

    private static final String[] RBX_TABS = {"Home", "Discover", "Avatar", "Profile"};

    // [name, top gradient, bottom gradient, like %, players, item drawn on the tile]
    private static final Object[][] EXPERIENCES = {
            {"Mansion Tycoon",      -13730469, -15778518, "94%", "38.2K", class_1802.field_8494},
            {"Supercar Simulator",  -2078885,  -11923686, "91%", "52.7K", class_1802.field_8045},
            {"Rich Life RP",        -1851812,  -10864114, "89%", "121K",  class_1802.field_8695},
            {"Yacht Life",          -12939810, -15848870, "92%", "17.4K", class_1802.field_8533},
            {"Private Jet Obby",    -6596144,  -14021046, "87%", "9.8K",  class_1802.field_8833},
            {"Bank Heist",          -10854549, -15329252, "90%", "64.1K", class_1802.field_8687},
    };

    /**
     * Six names, so the friends row steps 196 / 6 = 32 px per friend.
     */
    private static final String[] RBX_FRIENDS = {"lam", "dex", "ghost", "kairo", "vee", "nova"};

    /**
     * Recomputed on every drawRoblox frame from where the current page ended.
     */
    private int maxScroll;

    private void drawRoblox(class_332 context, float mx, float my) {
        context.method_25294(0, 30, 220, 452, -15658474);

        // top bar — tilted robux logo, balance pill, notification bell
        context.method_51448().pushMatrix();
        context.method_51448().translate(20, 44);
        // The logo square is drawn turned 15 degrees about (20, 44).
        context.method_51448().rotate((float) Math.toRadians(15));
        context.method_25294(-6, -6, 6, 6, -854795);
        context.method_25294(-2, -2, 2, 2, -15658474);
        context.method_51448().popMatrix();

        String robux = compact(phone.robux());
        // The pill's right edge is fixed at 186, so a longer balance grows it to the left; text 30
        // px wide gives a 52 px pill.
        int pill = field_22793.method_1727(robux) + 22;
        Glass.rounded(context, 186 - pill, 35, 186, 53, 9, -13947597);
        robuxIcon(context, 190 - pill + 2, 40);
        context.method_51433(field_22793, robux, 186 - pill + 16, 40, -854795, false);
        // Clicking shows the full balance with grouping, e.g. 1234567 becomes "R$ 1,234,567".
        hits.add(new Hit(186 - pill, 35, pill, 18, () -> say("R$ " + String.format(Locale.US, "%,d", phone.robux()))));
        Glass.rounded(context, 194, 37, 206, 49, 4, -854795);
        context.method_25294(197, 49, 203, 51, -854795);
        Glass.rounded(context, 204, 34, 210, 40, 3, -1957094);

        // scrollable page content, clipped between the top bar and the tab bar
        final int top = 58, bottom = 418;
        context.method_44379(0, top, 220, bottom);
        // Content starts 2 px below the top bar and moves up by the current scroll.
        int y = top + 2 - scroll;
        // Remembers where this page's hits begin, so the visibility filter below leaves earlier
        // hits alone.
        int first = hits.size();
        // Each page method returns the y just below its last content, which sets the scroll limit.
        y = switch (rbxTab) {
            case 1 -> robloxDiscover(context, mx, my, y);
            case 2 -> robloxAvatar(context, mx, my, y);
            case 3 -> robloxProfile(context, mx, my, y);
            default -> robloxHome(context, mx, my, y);
        };
        context.method_44380();
        // Converts the page end back to unscrolled space: a page ending at 700 with scroll 0 gives
        // 700 - 418 + 6 = 288; short pages clamp to 0.
        maxScroll = Math.max(0, y + scroll - bottom + 6);
        // drop hit areas of content scrolled out of the visible area
        hits.subList(first, hits.size()).removeIf(h -> h.y() < top - 4 || h.y() + h.h() > bottom + 4);

        // bottom tab bar: Home / Discover / Avatar / Profile
        context.method_25294(0, bottom, 220, 452, -14868700);
        context.method_25294(0, bottom, 220, bottom + 1, -13947597);
        // 220 / 4 = 55 px per tab, with each label and icon centred in its column.
        int tw = 220 / RBX_TABS.length;
        for (int i = 0; i < RBX_TABS.length; i++) {
            int cx = i * tw + tw / 2;
            int color = i == rbxTab ? -854795 : -8617848;
            int gy = bottom + 6;
            switch (i) {
                case 0 -> { // home
                    context.method_25294(cx - 5, gy + 4, cx + 5, gy + 11, color);
                    // Five one-pixel rows widening by 2 px each form the roof above the 10 by 7
                    // house body.
                    for (int k = 0; k < 5; k++) context.method_25294(cx - 1 - k, gy + k, cx + 1 + k, gy + k + 1, color);
                }
                case 1 -> { // discover compass
                    Glass.rounded(context, cx - 6, gy, cx + 6, gy + 12, 6, color);
                    Glass.rounded(context, cx - 4, gy + 2, cx + 4, gy + 10, 4, -14868700);
                    context.method_25294(cx - 1, gy + 3, cx + 2, gy + 9, color);
                }
                case 2 -> { // avatar figure
                    Glass.rounded(context, cx - 3, gy, cx + 3, gy + 6, 3, color);
                    Glass.rounded(context, cx - 6, gy + 7, cx + 6, gy + 13, 3, color);
                }
                default -> { // profile — your face
                    face(context, cx - 6, gy, 12);
                    // The face keeps its own colours, so the selected profile tab is marked with
                    // lines above and below it.
                    if (i == rbxTab) {
                        context.method_25294(cx - 7, gy - 1, cx + 7, gy, color);
                        context.method_25294(cx - 7, gy + 12, cx + 7, gy + 13, color);
                    }
                }
            }
            context.method_51433(field_22793, RBX_TABS[i], cx - field_22793.method_1727(RBX_TABS[i]) / 2, gy + 16, color, false);
            int tab = i;
            // Each tab's hit spans its whole column down to the bottom edge; choosing a tab resets
            // scroll so the new page starts at its top.
            hits.add(new Hit(i * tw, bottom, tw, 452 - bottom, () -> {
                rbxTab = tab;
                scroll = 0;
            }));
        }
    }

    // gradient thumbnail with the experience's item in the middle, optionally with its name on top
    private void experienceTile(class_332 context, Object[] e, int x, int y, int w, int h, boolean name) {
        roundedGradient(context, x, y, x + w, y + h, 8, (Integer) e[1], (Integer) e[2]);
        // Scales the 16 px item: on a 94 px tile, 94 / 16 × 0.45 ≈ 2.64 with a name (about 42 px)
        // and × 0.6 ≈ 3.53 without (about 56 px).
        float s = Math.min(w, h) / 16f * (name ? 0.45f : 0.6f);
        context.method_51448().pushMatrix();
        // Offsetting by 8 × s, half the scaled item, centres it in the tile, and a tile with a
        // name lifts it 8 px to clear the title.
        context.method_51448().translate(x + w / 2f - 8f * s, y + h / 2f - 8f * s - (name ? 8 : 0));
        context.method_51448().scale(s, s);
        context.method_51427(new class_1799((class_1792) e[5]), 0, 0);
        context.method_51448().popMatrix();
        if (name) {
            // dark strip behind the title, rounded at the bottom corners
            context.method_25294(x, y + h - 26, x + w, y + h - 8, 0x40000000);
            Glass.rounded(context, x, y + h - 10, x + w, y + h, 8, 0x40000000);
            List<class_5481> lines = field_22793.method_1728(class_2561.method_43470((String) e[0]), w - 10);
            int n = Math.min(2, lines.size());
            for (int i = 0; i < n; i++) {
                context.method_51430(field_22793, lines.get(i), x + 6, y + h - 12 - (n - 1 - i) * 10, 0xFFFFFFFF, true);
            }
        }
    }

    private int robloxHome(class_332 context, float mx, float my, int y) {
        // header: avatar, hello, name, welcome back
        String name = field_22787.field_1724 != null ? field_22787.field_1724.method_7334().name() : "Player";
        Glass.rounded(context, 12, y, 42, y + 30, 15, -13947597);
        face(context, 17, y + 5, 20);
        scaled(context, "Hello, " + name + "!", 48, y + 4, 1.2f, -854795);
        context.method_51433(field_22793, "Welcome back", 48, y + 18, -5854800, false);
        y += 40;

        // friends row
        context.method_51433(field_22793, "Friends (200)", 12, y, -854795, false);
        context.method_51433(field_22793, "See All >", 208 - field_22793.method_1727("See All >"), y, -5854800, false);
        y += 14;
        int step = 196 / RBX_FRIENDS.length;
        for (int i = 0; i < RBX_FRIENDS.length; i++) {
            int x = 12 + i * step;
            avatar(context, RBX_FRIENDS[i], x + 2, y, 26);
            Glass.rounded(context, x + 20, y + 19, x + 29, y + 28, 4, -15658474);
            // The first four friends get one dot colour and the rest another.
            Glass.rounded(context, x + 22, y + 21, x + 27, y + 26, 3, i < 4 ? -16732049 : -12877066); // online dots
            // Each name is trimmed to step - 2 px and centred on x + 15, the middle of its avatar.
            context.method_51433(field_22793, field_22793.method_27523(RBX_FRIENDS[i], step - 2),
                    x + 15 - Math.min(step - 2, field_22793.method_1727(RBX_FRIENDS[i])) / 2, y + 30, -5854800, false);
        }
        y += 46;

        // continue playing
        context.method_51433(field_22793, "Continue", 12, y, -854795, false);
        y += 14;
        int w = 94;
        // The first two experiences fill one row of 94 px squares at x 12 and 114, 8 px apart.
        for (int i = 0; i < 2; i++) {
            Object[] e = EXPERIENCES[i];
            int x = 12 + i * (w + 8);
            experienceTile(context, e, x, y, w, w, true);
            int index = i;
            hits.add(new Hit(x, y, w, w, () -> join(index)));
        }
        y += w + 12;

        // recommended for you — grid with the name under each tile
        context.method_51433(field_22793, "Recommended For You", 12, y, -854795, false);
        y += 14;
        // The remaining experiences form a two-column grid, each row 94 + 34 = 128 px tall to
        // leave room for the name and stats.
        for (int i = 2; i < EXPERIENCES.length; i++) {
            Object[] e = EXPERIENCES[i];
            int x = 12 + ((i - 2) % 2) * (w + 8);
            int ty = y + ((i - 2) / 2) * (w + 34);
            experienceTile(context, e, x, ty, w, w, false);
            context.method_51433(field_22793, field_22793.method_27523((String) e[0], w), x, ty + w + 4, -854795, false);
            context.method_51433(field_22793, "\u25b2 " + e[3] + "   " + e[4], x, ty + w + 15, -5854800, false);
            int index = i;
            // The hit reaches 24 px below the tile so the name and stats lines are clickable too.
            hits.add(new Hit(x, ty, w, w + 24, () -> join(index)));
        }
        // With six experiences, (6 - 1) / 2 = 2 grid rows of 128 px are added below the grid
        // start, giving the page end.
        return y + ((EXPERIENCES.length - 1) / 2) * (w + 34);
    }
}
